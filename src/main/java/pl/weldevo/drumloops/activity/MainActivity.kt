/*
 * Runs the app's main screen: a NavController switches fragment screens, and this activity
 * restyles the shared toolbar, bottom navigator, banner area, blurred background and promoted-apps
 * pager to match whichever destination becomes current. While the activity is resumed,
 * navigationListener maps each destination id to an onX handler. Most handlers pair a setViewFor
 * step, which sets visibility, background and navigator tint, with a setButtonsFor step, which
 * sets toolbar icons and click listeners. LiveData streams from the view models fill fields such
 * as isNoAdsBought, isSaleTime and currentPlayingLoop, and later handlers read them. onCreate
 * starts and binds PlayerService and wires the observers; onDestroy unbinds the service and
 * unregisters the volume observer.
 */
package pl.weldevo.drumloops.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.navigation.NavController
import androidx.navigation.findNavController

import core.library.base.main.CoreMainActivity
import core.library.base.main.CoreViewModelFactory

import com.app.core.rateus.RateUsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_main.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.viewmodel.IMainViewModel
import pl.weldevo.drumloops.activity.viewmodel.MainViewModel
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.loops.LoopsFragment
import pl.weldevo.drumloops.loops.SharedNativeAdsViewModel
import pl.weldevo.drumloops.loops.loopInfo.ChangeItemName
import pl.weldevo.drumloops.loops.loopInfo.CurrentLoopSharedViewModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.payment.PickerLoopFragmentPayment
import pl.weldevo.drumloops.payment.UnlockForeverAdFragmentPayment
import pl.weldevo.drumloops.player.PlayerService
import pl.weldevo.drumloops.promotedads.PromoteAdDialog
import pl.weldevo.drumloops.promotedads.PromoteAdsPagerAdapter
import pl.weldevo.drumloops.shop.ShopFragment
import pl.weldevo.drumloops.utils.JsonProvider
import pl.weldevo.drumloops.utils.moreapps.MoreAppsLoader
import pl.weldevo.drumloops.volume.SettingsContentObserver
import pl.weldevo.drumloops.volume.VolumeSharedViewModel

class MainActivity : CoreMainActivity() {

    companion object {
        /**
         * Used in getIntent both as the extra's key and as the intent action. manageGoToShop looks
         * only at the extra.
         */
        const val KEY_GO_TO_SHOP = "showShopFragment"
        /**
         * Compared with the extra's string form, so only this exact text counts as a sale request.
         */
        const val TRUE = "true"

        /**
         * Any value of goToShop opens the shop, because manageGoToShop checks only that the key is
         * present. Only the exact string "true" also sets goToSaleKey.
         */
        fun getIntent(context: Context, goToShop: String): Intent {
            val intent = Intent(context, MainActivity::class.java)
            val bundle = Bundle()
            bundle.putString(KEY_GO_TO_SHOP, goToShop)
            intent.putExtras(bundle)
            // With CLEAR_TOP plus SINGLE_TOP, an instance that is already running receives the
            // intent in onNewIntent instead of being recreated. For that reason onNewIntent also
            // runs manageGoToShop.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = KEY_GO_TO_SHOP
            return intent
        }
    }

    /**
     * Declared as the IMainViewModel interface, while Koin builds the MainViewModel
     * implementation. It is public, unlike the other view models.
     */
    val mainViewModel: IMainViewModel by viewModel<MainViewModel>()
    private val volumeSharedVM: VolumeSharedViewModel by viewModel()
    private val currentLoopSharedViewModel: CurrentLoopSharedViewModel by viewModel()
    private val arrSharedViewModel: ArrSharedViewModel by viewModel()
    private val sharedNativeAdsViewModel: SharedNativeAdsViewModel by viewModel()
    /**
     * Cleared by the first showRateUsIfNecessary call, so RateUsManager runs at most once for each
     * activity instance.
     */
    private var shouldShowRateUs: Boolean = true
    /**
     * Cached from the premium flow by observeNoAdsStatus. Until the first emission it stays false,
     * so showBanner and setViewForLoopsFragment treat the user as not premium.
     */
    private var isNoAdsBought: Boolean = false
    /**
     * Written only by the connection callbacks below and read by startServiceIfNeeded.
     */
    private var serviceBound = false
    /**
     * Set by observeSaleTime. It gates the sale icon animation and the sale flag put into
     * getShopBundle.
     */
    private var isSaleTime = false
    lateinit var navController: NavController
    /**
     * Last loop published by currentLoopSharedViewModel. The rename and favourite actions do
     * nothing while it is null.
     */
    private var currentPlayingLoop: LoopModel? = null
    /**
     * Kept so that onDestroy can unregister the same observer instance that observeVolume
     * registered.
     */
    private var volumeObserver: ContentObserver? = null
    // One LiveData each for the pager and the shop, so a return to the screen replaces its observer.
    private val noAdsForPager by lazy { getCoreMainVM().getPremiumFlow().asLiveData() }
    private val noAdsForShop by lazy { getCoreMainVM().getPremiumFlow().asLiveData() }
    /**
     * Created on first access, which happens in observeVolume during onCreate.
     */
    private val activityAudioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    /**
     * Tracks only whether the service is bound; the binder passed to onServiceConnected is not
     * used.
     */
    private val connection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            serviceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
        }
    }

    /**
     * Each call builds a new ViewModelFactory. manageNativeAds casts the result back to read its
     * adsRequest.
     */
    override fun getViewModelFactory(): CoreViewModelFactory {
        return ViewModelFactory(this)
    }

    /**
     * Left empty; banner visibility is handled instead by showBanner, showBannerWithTopBorder and
     * hideBannerAndNavigator.
     */
    override fun showAds() {
    }

    override fun hideAds() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in startServiceIfNeeded.
        unbindService(connection)
        volumeObserver?.let { applicationContext.contentResolver.unregisterContentObserver(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainViewModel.sendOnAppOpenEventToAnalytics()
        setContentView(R.layout.activity_main)
        // These flags let the layout extend under the status bar, so the blurred background also
        // fills that area.
        this.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Must be assigned before the calls below, because observers such as observeNoAdsStatus
        // and showNavigator read navController.currentDestination.
        navController = findNavController(R.id.navigationComponentActivity)
        startServiceIfNeeded()
        observeAllComponents()
        setupTopViewPager()
        checkOwnedPurchases()
        manageNewLoopsBoughtSnackbar()
        setupInfoToolbarButtons()
        // The bundled shop version, shop data and colors are handed to the view model, which
        // decides whether the shop database needs updating.
        val jsonProvider = JsonProvider()
        mainViewModel.checkForShopDBUpdates(
                jsonProvider.getShopJsonVersion(this),
                jsonProvider.getShop(this),
                jsonProvider.getColors(this)
        )
        subscribeToShopSaleFCM()
        observeSaleTime()
    }

    /**
     * Sets the typeface in both the draw pass and the measure pass, so the width the text is
     * measured at matches the font it is drawn in.
     */
    class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }

    /**
     * Switches to splash mode: splash background, full screen, no toolbar. It then passes the
     * current premium status to the view model.
     */
    fun onSplashFragment() {
        setActivityBackground(R.drawable.bg_splash)
        hideStatusBar()
        hideToolbar()
        mainViewModel.onSplashFragment(getCoreMainVM().isPremium())
    }

    /**
     * Brings back the status bar and toolbar and moves to the loops screen.
     */
    fun onCloseSplash() {
        showStatusBar()
        showToolbar()
        navController.navigateSafety(
                R.id.action_splashFragment_to_loopsFragment,
                null,
                null
        )
        // Runs after the loops navigation, so a shop request in the launch intent opens the shop
        // on top of the loops screen.
        manageGoToShop(intent)
    }

    private fun hideToolbar() {
        toolbarActivity.visibility = View.GONE
    }

    private fun showToolbar() {
        toolbarActivity.visibility = View.VISIBLE
    }

    private fun hideStatusBar() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun showStatusBar() {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The flags set in getIntent deliver repeat shop requests here while the activity is
        // running.
        manageGoToShop(intent)
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so destination changes restyle the chrome only
        // while the activity is resumed.
        navController.addOnDestinationChangedListener(navigationListener)
        // re-enter the current destination, then go back to it
        navController.navigate(
                navController.currentDestination?.id ?: navController.graph.startDestination,
                null,
                null
        )
        onBackPressed()
    }

    /**
     * Does nothing when there are no extras or the key is absent. Examples: a value of "true"
     * opens the shop with GO_TO_SALE_KEY true; "false" or "yes" still opens the shop, with the
     * flag false.
     */
    private fun manageGoToShop(newIntent: Intent?) {
        newIntent?.extras?.let {
            if (it.containsKey(KEY_GO_TO_SHOP)) {
                val bundle = Bundle()
                bundle.putBoolean(
                        ShopFragment.GO_TO_SALE_KEY,
                        it[KEY_GO_TO_SHOP].toString() == TRUE
                )
                // Navigates by destination id rather than by an action, so the request works from
                // whatever screen is current.
                navController.navigate(
                        R.id.shopFragment,
                        bundle,
                        null
                )
            }
        }
    }

    override fun onPause() {
        navController.removeOnDestinationChangedListener(navigationListener)
        super.onPause()
    }

    fun onPaidLoopClicked() {
        // The dialog is shown only while canCommitFragments is true; otherwise the click has no
        // effect.
        if (canCommitFragments) {
            PickerLoopFragmentPayment()
                .show(supportFragmentManager, null)
        }
    }

    fun initiateNoAdsPayment(whereWasCalled: String) {
        // Starts the purchase flow first, then logs ADD_PAYMENT_INFO with the caller's label as
        // PAYMENT_TYPE.
        getCoreMainVM().initiateNoAdsPayment(this)
        logFirebaseEvent(whereWasCalled)
    }

    fun logFirebaseEvent(whereWasCalled: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, whereWasCalled)
        mainViewModel.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle)
    }

    private fun navigateToShopPremium() {
        // Removing earlier observers first means repeated visits to the shop leave only one
        // observer. Each premium emission then picks the bought or not-bought premium screen.
        noAdsForShop.removeObservers(this)
        noAdsForShop.observe(this) {
            navController.navigateSafety(
                    if (it) R.id.action_shopFragment_to_shopPremiumBoughtFragment
                    else R.id.action_shopFragment_to_shopPremiumFragment,
                    null)
        }

    }

    private fun setActivityBackground(bg: Int) {
        Glide.with(this)
                .load(bg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .into(backgroundActivityImageView)
    }

    /**
     * Destinations not listed here, such as the splash screen, leave the toolbar and navigator as
     * the previous screen set them.
     */
    private val navigationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        when (destination.id) {
            R.id.loopsFragment -> {
                onLoopsFragment()
            }
            R.id.arrListFragment -> {
                onListArrFragment()
            }
            R.id.arrComponentsFragment -> {
                onArrComponentsFragment()
            }
            R.id.loopInfoFragment -> {
                onLoopInfoFragment()
            }
            R.id.filtersFragment -> {
                onFiltersFragment()
            }
            R.id.menuFragment -> {
                onMenuFragment()
            }
            R.id.shopFragment -> {
                onShopFragment()
            }
            R.id.shopFiltersFragment -> {
                onShopFiltersFragment()
            }
            R.id.shopPremiumFragment -> {
                onShopPremiumFragment()
            }
            R.id.shopPremiumBoughtFragment -> {
                onShopPremiumBoughtFragment()
            }
            R.id.shopLoopsListFragment -> {
                onShopLoopsListFragment()
            }
            R.id.arrLoopPickerFragment -> {
                onArrangementCreatorFragment()
            }
            R.id.creditsFragment -> {
                onCreditsFragment()
            }
            R.id.aboutUsFragment -> {
                onAboutUsFragment()
            }
        }
    }

    private fun onAboutUsFragment() {
        hideBannerAndNavigator()
        showTitleBar(R.string.about_us)
        promotedAdsViewPagerToolbar.visibility = View.GONE
    }

    /**
     * Only the title changes, so the buttons and navigator stay as the previous screen left them.
     */
    private fun onCreditsFragment() {
        showTitleBar(R.string.credits)
    }

    private fun onShopLoopsListFragment() {
        setViewForShopListFragment()
        setButtonsForShopListFragment()
    }

    private fun onShopPremiumFragment() {
        setViewForShopPremiumFragment()
        setButtonsForShopPremiumFragment()
    }

    private fun onShopPremiumBoughtFragment() {
        setViewForShopPremiumBoughtFragment()
        setButtonsForShopPremiumBoughtFragment()
    }

    private fun onLoopInfoFragment() {
        setViewsForLoopInfoFragment()
        setButtonsForLoopInfoFragment()
    }

    private fun onArrComponentsFragment() {
        hideBannerAndNavigator()
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener {
            // Clears the selected arrangement id before returning to the previous screen.
            arrSharedViewModel.resetArrId()
            popBackStack()
        }
        rightToolbarButton.setImageResource(R.drawable.icn_info)
        rightToolbarButton.setOnClickListener {
            showAnnotationDialog()
        }
        // The name comes from the shared view model, so it shows the arrangement picked before
        // navigation.
        titleTxtViewToolbar.text = createArrComponentToolbarTitle(arrSharedViewModel.getArrNameForToolbar())
        titleTxtViewToolbar.isSelected = true
        changeCurrentScreenForAnalytics("ArrComponentFragment")
    }

    private fun onArrangementCreatorFragment() {
        hideBannerAndNavigator()
        showTitleBar(R.string.select_loops)
        rightToolbarButton.setImageResource(R.drawable.icn_done)
        rightToolbarButton.setOnClickListener(null)
        // The done button looks disabled and has no listener until observeArrToSave sees at least
        // one loop.
        rightToolbarButton.alpha = 0.5f
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener {
            arrSharedViewModel.clearArrToSave()
            popBackStack()
        }
        observeArrToSave()
        changeCurrentScreenForAnalytics("LoopPicker")
    }

    private fun observeArrToSave() {
        // Drops the previous observer so that repeat visits do not stack handlers on the same
        // LiveData.
        arrSharedViewModel.getArrToSave().removeObservers(this)
        arrSharedViewModel.getArrToSave().observe(this) {
            // A null arrangement is ignored, so the title and button keep their last state.
            it?.let { arr ->
                titleTxtViewToolbar.text =
                        if (!arr.loops.isNullOrEmpty()) {
                            if (arr.loops.size == 1) "1 loop selected"
                            else "${arr.loops.size} loops selected"
                        } else {
                            getString(R.string.select_loops)
                        }
                if (arr.loops.isNullOrEmpty()) {
                    rightToolbarButton.setOnClickListener(null)
                    rightToolbarButton.alpha = 0.5f
                } else {
                    // Each emission with loops installs a new listener that captures the
                    // arrangement from that emission.
                    onRightToolbarClickForArrangementCreator(arr)
                }
            }
        }
    }

    private fun onRightToolbarClickForArrangementCreator(arr: ArrangementModel) {
        rightToolbarButton.setImageResource(R.drawable.icn_done)
        rightToolbarButton.alpha = 1f
        rightToolbarButton.setOnClickListener {
            // Saves the captured arrangement, then sets the arrangement title and info icon at
            // once, without waiting for navigationListener.
            mainViewModel.saveArr(arr, arrSharedViewModel)
            navController.navigateSafety(
                    R.id.action_arrLoopPickerFragment_to_arrComponentsFragment,
                    null
            )
            titleTxtViewToolbar.text = createArrComponentToolbarTitle(arr.name)
            titleTxtViewToolbar.visibility = View.VISIBLE
            promotedAdsViewPagerToolbar.visibility = View.GONE
            addAnnotationIcon()
        }
    }

    /**
     * Example: if R.string.arrangement is "Arrangement" and name is "Drums", the title is
     * "Arrangement • Drums". The span covers indices 0 to 11, so only the prefix gets
     * rubik_regular.
     */
    private fun createArrComponentToolbarTitle(name: String): SpannableString {
        val arrangementTxt = getString(R.string.arrangement)
        val titleTxt = "$arrangementTxt • $name"
        val font = ResourcesCompat.getFont(this, R.font.rubik_regular)
        val titleTxtSpannable = SpannableString(titleTxt)
        titleTxtSpannable.setSpan(
                CustomTypefaceSpan(font),
                0,
                arrangementTxt.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return titleTxtSpannable
    }

    private fun onShopFiltersFragment() {
        setViewForShopFiltersFragment()
        setButtonsForShopFiltersFragment()
        changeCurrentScreenForAnalytics("Shop Filters Fragment")
    }

    private fun onShopFragment() {
        // Observed by the shop's back stack entry, so it stops once the shop is left; a return
        // replaces it.
        val shopEntry = navController.currentBackStackEntry!!
        mainViewModel.isAllShopPackBought().removeObservers(shopEntry)
        mainViewModel.isAllShopPackBought().observe(shopEntry) {
            // True sends the user on to a premium shop screen; false styles the normal shop
            // toolbar and navigator.
            if (it) {
                navigateToShopPremium()
            } else {
                setViewForShopFragment()
                setButtonsForShopFragment()
            }
        }
        changeCurrentScreenForAnalytics("ShopFragment")
    }

    private fun onMenuFragment() {
        setViewForMenuFragment()
        setButtonsForMenuFragment()
        setVisibilityToolbarButtons(
                leftButtonVisible = true
        )
    }

    private fun onFiltersFragment() {
        setViewForFilterFragment()
        setButtonForFilterFragment()
        changeCurrentScreenForAnalytics("Filters Fragment")
    }

    private fun onListArrFragment() {
        setViewForListArrFragment()
        setButtonsForListArrFragment()
        changeCurrentScreenForAnalytics("ArrListFragment")
    }

    private fun onLoopsFragment() {
        // Hides the new-loops button on every entry to the loops screen. The rate-us check is
        // limited to one run by shouldShowRateUs.
        showShopDialog()
        setupNewLoopsInfoVisibility(false)
        setViewForLoopsFragment()
        setButtonsForLoopsFragment()
        showViewPagerForLoopFragment()
        showRateUsIfNecessary()
        changeCurrentScreenForAnalytics("LoopsFragment")
    }

    fun addAnnotationIcon() {
        // Restores the info icon and its dialog listener; clearAnnotationIcon below undoes both.
        rightToolbarButton.setImageResource(R.drawable.icn_info)
        rightToolbarButton.setOnClickListener { showAnnotationDialog() }
    }

    fun clearAnnotationIcon() {
        // An empty listener replaces the previous action, so taps on the blank button do nothing.
        rightToolbarButton.setImageDrawable(null)
        rightToolbarButton.setOnClickListener { }
    }

    /**
     * A value that arrives after the loops screen was left keeps the pager hidden.
     */
    private fun showViewPagerForLoopFragment() {
        // Replaces the previous observer. Premium true hides the pager; otherwise it is visible
        // only while loopsFragment is current.
        noAdsForPager.removeObservers(this)
        noAdsForPager.observe(this) {
            val isLoopsFragment = navController.currentDestination?.id == R.id.loopsFragment
            promotedAdsViewPagerToolbar.visibility = if (it || !isLoopsFragment) View.GONE else View.VISIBLE
        }
    }


    private fun setViewForLoopsFragment() {
        // Hides the navigator and banner first and then shows the navigator, so the banner stays
        // hidden on this screen.
        hideBannerAndNavigator()
        showNavigator()
        // Premium users get a plain title; everyone else gets the promoted-apps pager unless
        // isPremium() reports otherwise.
        if (isNoAdsBought) showTitleBar(R.string.loops)
        else showMoreAppsViewPager()
        setActivityBackground(R.drawable.bg_main)
        resetBackgroundAlpha()
        clearNavigatorButtonsTint()
        loopIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        loopTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    /**
     * When isPremium() is true this returns early, and the title and pager keep the visibility the
     * previous screen left.
     */
    private fun showMoreAppsViewPager() {
        if (getCoreMainVM().isPremium()) return
        titleTxtViewToolbar.visibility = View.GONE
        promotedAdsViewPagerToolbar.visibility = View.VISIBLE
    }

    private fun resetBackgroundAlpha() {
        // Removes the tint that setBackgroundAlpha or setViewsForLoopInfoFragment applied.
        backgroundActivityImageView.clearColorFilter()
    }

    /**
     * Every flag defaults to false, so a call with no arguments hides all four toolbar buttons.
     */
    private fun setVisibilityToolbarButtons(
            middleRightVisible: Boolean = false,
            leftButtonVisible: Boolean = false,
            rightButtonVisible: Boolean = false,
            filterVisible: Boolean = false
    ) {
        middleRightToolbarButton.visibility =
                if (middleRightVisible) View.VISIBLE else View.GONE
        leftToolbarButton.visibility = if (leftButtonVisible) View.VISIBLE else View.GONE
        rightToolbarButton.visibility = if (rightButtonVisible) View.VISIBLE else View.GONE
        filterOnToolbarButton.visibility = if (filterVisible) View.VISIBLE else View.GONE
    }

    private fun setViewForShopFiltersFragment() {
        setActivityBackground(R.drawable.bg_shop)
        hideBannerAndNavigator()
        showBanner()
        showTitleBar(R.string.filters)
        resetBackgroundAlpha()
        clearNavigatorButtonsTint()
    }

    private fun setViewForFilterFragment() {
        hideBannerAndNavigator()
        showBanner()
        showTitleBar(R.string.filters)
        setBackgroundAlpha()
        clearNavigatorButtonsTint()
    }

    private fun setBackgroundAlpha() {
        // Tints the background image with filtersBackgroundColor; resetBackgroundAlpha clears the
        // tint.
        backgroundActivityImageView.setColorFilter(
                ContextCompat.getColor(
                        this,
                        R.color.filtersBackgroundColor
                )
        )
    }

    private fun setViewForListArrFragment() {
        setActivityBackground(R.drawable.bg_main)
        // Stops the picker's title and done-button updates once the arrangement list is shown.
        arrSharedViewModel.getArrToSave().removeObservers(this)
        hideBannerAndNavigator()
        showTitleBar(R.string.arrangements)
        resetBackgroundAlpha()
        showNavigator()
        clearNavigatorButtonsTint()
        arrangementIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        arrangementTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    /**
     * The banner is shown without the bottom border that showBanner adds.
     */
    private fun setViewForMenuFragment() {
        hideBannerAndNavigator()
        showTitleBar(R.string.menu)
        setBackgroundAlpha()
        showBannerWithTopBorder()
    }

    /**
     * The shop screens share this styling: shop background, navigator shown, shop tab in accent
     * color.
     */
    private fun setViewForShopFragment() {
        setActivityBackground(R.drawable.bg_shop)
        hideBannerAndNavigator()
        showNavigator()
        showTitleBar(R.string.shop)
        resetBackgroundAlpha()
        clearNavigatorButtonsTint()
        shopIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        shopTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    private fun setViewForShopPremiumFragment() {
        setActivityBackground(R.drawable.bg_shop)
        hideBannerAndNavigator()
        showNavigator()
        showTitleBar(R.string.shop)
        resetBackgroundAlpha()
        clearNavigatorButtonsTint()
        shopIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        shopTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    private fun setViewForShopPremiumBoughtFragment() {
        setActivityBackground(R.drawable.bg_shop)
        hideBannerAndNavigator()
        showNavigator()
        showTitleBar(R.string.shop)
        resetBackgroundAlpha()
        clearNavigatorButtonsTint()
        shopIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        shopTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    private fun setViewForShopListFragment() {
        setActivityBackground(R.drawable.bg_shop)
        hideBannerAndNavigator()
        showNavigator()
        showTitleBar(R.string.shop)
        resetBackgroundAlpha()
        changeCurrentScreenForAnalytics("ShopLoopsListFragment")
        shopIconNavigator.setColorAndTint(
                R.color.dialog_accent,
                PorterDuff.Mode.MULTIPLY
        )
        shopTxtViewNavigator.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.dialog_accent
                )
        )
    }

    private fun setViewsForLoopInfoFragment() {
        hideBannerAndNavigator()
        // Sets an empty title so the previous screen's title does not remain.
        showTitleBar(R.string.empty)
        backgroundActivityImageView.setColorFilter(
                ContextCompat.getColor(
                        this,
                        R.color.filtersBackgroundColor
                )
        )
    }

    /**
     * Resets all three navigator tabs to white, so the tab that is tinted afterward is the only
     * one in the accent color.
     */
    private fun clearNavigatorButtonsTint() {
        loopIconNavigator.clearColorFilter()
        loopTxtViewNavigator.setTextColor(Color.WHITE)
        arrangementIconNavigator.clearColorFilter()
        arrangementTxtViewNavigator.setTextColor(Color.WHITE)
        shopIconNavigator.clearColorFilter()
        shopTxtViewNavigator.setTextColor(Color.WHITE)
    }

    private fun setButtonsForLoopsFragment() {
        // The filter indicator shows when either the filter model or the sort model of the pair
        // differs from its default.
        mainViewModel.getFiltersAndSortModels().observe(this) {
            setVisibilityToolbarButtons(
                    leftButtonVisible = true,
                    rightButtonVisible = true,
                    filterVisible = !it.first.isDefault() || !it.second.isDefault()
            )
        }
        leftToolbarButton.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_loopsFragment_to_menuFragment,
                    null
            )
        }
        rightToolbarButton.setImageResource(R.drawable.icn_filters)
        rightToolbarButton.alpha = 1f
        rightToolbarButton.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_loopsFragment_to_filtersFragment,
                    null
            )
        }
        leftToolbarButton.setImageResource(R.drawable.icn_menu)
        // Playback stops before leaving for the arrangement list. The same applies to the shop
        // below.
        arrangementClickThiefNavigator.setOnClickListener {
            mainViewModel.stopPlaying()
            navController.navigateSafety(
                    R.id.action_loopsFragment_to_arrListFragment,
                    null
            )
        }
        shopClickThiefNavigator.setOnClickListener {
            mainViewModel.stopPlaying()
            navController.navigateSafety(
                    R.id.action_loopsFragment_to_shopFragment,
                    getShopBundle()
            )
        }
    }

    private fun setButtonsForListArrFragment() {
        setVisibilityToolbarButtons(
                leftButtonVisible = true,
                rightButtonVisible = true
        )
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_arrListFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
        shopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_arrListFragment_to_shopFragment,
                    getShopBundle()
            )
        }
        leftToolbarButton.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_arrListFragment_to_menuFragment,
                    null
            )
        }
        leftToolbarButton.setImageResource(R.drawable.icn_menu)
        // The right button stays visible but has no image and no listener on this screen.
        rightToolbarButton.alpha = 1f
        rightToolbarButton.setImageDrawable(null)
        rightToolbarButton.setOnClickListener(null)
    }

    private fun setButtonsForLoopInfoFragment() {
        setVisibilityToolbarButtons(
                rightButtonVisible = true,
                middleRightVisible = true,
                leftButtonVisible = true
        )
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener { popBackStack() }
        rightToolbarButton.setImageResource(R.drawable.icn_edit)
        // The middle-right button toggles the favourite status of currentPlayingLoop. Its tint is
        // kept current by observeCurrentPlayingLoop.
        middleRightToolbarButton.setOnClickListener { changeLoopFavouriteStatus() }
        rightToolbarButton.setOnClickListener {
            // Opens the rename dialog only when a current loop exists.
            showChangeLoopNameDialogFragment()
        }
        middleRightToolbarButton.visibility = View.VISIBLE
    }

    private fun setButtonForFilterFragment() {
        setVisibilityToolbarButtons(
                rightButtonVisible = true,
                leftButtonVisible = true
        )
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_filtersFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
        arrangementClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_filtersFragment_to_arrListFragment, null
            )
        }
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener {
            popBackStack()
        }
        // The reset action itself is attached by MainActivityFilterButtonObserver, which receives
        // each filter model emission.
        rightToolbarButton.setImageResource(R.drawable.icn_reset)
        // removeObservers(this) drops every observer this activity holds on that LiveData,
        // including the filter indicator added on the loops screen. Only MainActivityFilterButtonObserver
        // reacts while filters are shown.
        mainViewModel.getFiltersAndSortModels().removeObservers(this)
        mainViewModel.getFiltersAndSortModels().observe(this, MainActivityFilterButtonObserver(this))
    }

    private fun setupTopViewPager() {
        // The pager starts visible. Its adapter calls openPromoteDialog with an icon path and app
        // URL when an item is chosen.
        promotedAdsViewPagerToolbar.visibility = View.VISIBLE
        // The promoted apps list is read from JSON by MoreAppsLoader once, in onCreate.
        val appsList = MoreAppsLoader().getMoreAppsFromJson(this)
        promotedAdsViewPagerToolbar.adapter =
                PromoteAdsPagerAdapter(this, appsList, ::openPromoteDialog)
    }

    private fun setButtonsForMenuFragment() {
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener { popBackStack() }
        // Clears the right button's image and replaces its listener with one that does nothing.
        // onMenuFragment then hides that button.
        rightToolbarButton.setImageBitmap(null)
        rightToolbarButton.setOnClickListener { }
    }

    private fun setButtonsForShopListFragment() {
        // Replaces the previous observer, so the filter indicator follows the shop filter model
        // only while this screen set it up.
        mainViewModel.getShopFiltersModel().removeObservers(this)
        mainViewModel.getShopFiltersModel().observe(this) {
            setVisibilityToolbarButtons(
                    leftButtonVisible = true,
                    rightButtonVisible = true,
                    filterVisible = !it.isDefault()
            )
        }
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener { popBackStack() }
        rightToolbarButton.setImageResource(R.drawable.icn_filters)
        rightToolbarButton.alpha = 1f
        rightToolbarButton.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopLoopsListFragment_to_shopFiltersFragment,
                    null
            )
        }
        arrangementClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopLoopsListFragment_to_arrListFragment,
                    null
            )
        }
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopLoopsListFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
    }

    private fun setButtonsForShopFiltersFragment() {
        setVisibilityToolbarButtons(
                rightButtonVisible = true,
                leftButtonVisible = true
        )
        leftToolbarButton.setImageResource(R.drawable.icn_back)
        leftToolbarButton.setOnClickListener {
            popBackStack()
            // The analytics event is sent after the pop, whenever the user leaves filters with the
            // back button.
            mainViewModel.sendOnShopFiltersUsedEventToAnalytics()
        }
        rightToolbarButton.setImageResource(R.drawable.icn_reset)
        mainViewModel.getShopFiltersModel().removeObservers(this)
        // MainActivitySetButtonsForShopFiltersObserver handles the reset button for each shop
        // filter emission.
        mainViewModel.getShopFiltersModel().observe(this, MainActivitySetButtonsForShopFiltersObserver(this))
    }

    private fun setButtonsForShopFragment() {
        // Drops both filter observers this activity added, so neither indicator updates while the
        // shop is shown.
        mainViewModel.getFiltersAndSortModels().removeObservers(this)
        mainViewModel.getShopFiltersModel().removeObservers(this)
        // Called with no arguments, so all toolbar buttons are hidden on the shop screen.
        setVisibilityToolbarButtons()
        arrangementClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopFragment_to_arrListFragment, null
            )
        }
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
    }

    private fun setButtonsForShopPremiumFragment() {
        mainViewModel.getShopFiltersModel().removeObservers(this)
        setVisibilityToolbarButtons()
        arrangementClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopPremiumFragment_to_arrListFragment, null
            )
        }
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopPremiumFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
    }

    private fun setButtonsForShopPremiumBoughtFragment() {
        mainViewModel.getShopFiltersModel().removeObservers(this)
        setVisibilityToolbarButtons()
        arrangementClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopPremiumBoughtFragment_to_arrListFragment, null
            )
        }
        loopClickThiefNavigator.setOnClickListener {
            navController.navigateSafety(
                    R.id.action_shopPremiumBoughtFragment_to_loopsFragment,
                    LoopsFragment.getBundle(checkIsLatestLoopsBought())
            )
        }
    }

    /**
     * The sale icon animates only on loopsFragment or arrListFragment, and nothing changes outside
     * sale time.
     */
    private fun showNavigator() {
        navigatorLayoutActivity.visibility = View.VISIBLE
        // Reads the destination that is current at call time, which is the new screen when called
        // from navigationListener.
        val isLoopsFragment =
                navController.currentDestination?.id == R.id.loopsFragment
        var isArrListFragment =
                navController.currentDestination?.id == R.id.arrListFragment
        setSaleIconAnimation(isLoopsFragment || isArrListFragment)
    }

    private fun setSaleIconAnimation(start: Boolean) {
        // Outside sale time the icon is neither started nor stopped. Within sale time it animates
        // only when start is true and is cleared otherwise.
        if (isSaleTime) {
            if (start) {
                promoToolbarButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sale_icon_anim))
            } else promoToolbarButton.clearAnimation()
        }
    }

    private fun showBanner() {
        // Premium users never get the bottom border or banner.
        if (!isNoAdsBought) {
            bottomAdsBorder.visibility = View.VISIBLE
            showBannerWithTopBorder()
        }
    }

    private fun showBannerWithTopBorder() {
        if (!isNoAdsBought) {
            adsBorder.visibility = View.VISIBLE
            adsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Used first by most screens as a reset, before they turn on what they need.
     */
    private fun hideBannerAndNavigator() {
        navigatorLayoutActivity.visibility = View.GONE
        adsBorder.visibility = View.GONE
        adsLayout.visibility = View.GONE
        bottomAdsBorder.visibility = View.GONE
    }

    private fun showNavigatorWithBanner() {
        showBanner()
        showNavigator()
    }

    private fun popBackStack() {
        navController.popBackStack()
    }

    /**
     * The title and the promoted-apps pager share the same spot, so showing one hides the other.
     */
    private fun showTitleBar(titleCode: Int) {
        titleTxtViewToolbar.visibility = View.VISIBLE
        titleTxtViewToolbar.setText(titleCode)
        promotedAdsViewPagerToolbar.visibility = View.GONE
    }

    /**
     * Owned purchases from getOwnedSkus() are written to the database on each emission.
     */
    private fun checkOwnedPurchases() {
        // Each emission of owned SKUs is written into the database through the view model.
        getCoreMainVM().getOwnedSkus().observe(this, Observer {
            mainViewModel.updatePurchasesInDB(it)
        })
    }

    private fun manageNewLoopsBoughtSnackbar() {
        // Payment events are handled by ManageNewLoopsBoughtSnackbarObserver, which receives this
        // activity.
        getCoreMainVM().getPaymentEvents().observe(this, ManageNewLoopsBoughtSnackbarObserver(this))
    }

    /**
     * This uses the same key manageGoToShop writes, carrying the sale flag cached at click time.
     */
    private fun getShopBundle(): Bundle {
        val bundle = Bundle()
        // Uses the value of isSaleTime when the bundle is built, not a fresh sale check.
        bundle.putBoolean(ShopFragment.GO_TO_SALE_KEY, isSaleTime)
        return bundle
    }

    private fun setupInfoToolbarButtons() {
        promoToolbarButton.setOnClickListener {
            // Navigates by destination id, so the sale icon opens the shop from any screen.
            navController.navigate(R.id.shopFragment, getShopBundle(), null)
        }
        newLoopsToolbarButton.setOnClickListener {
            // Passes true directly, unlike the navigator tabs, which pass the button's current
            // visibility.
            navController.navigate(R.id.loopsFragment, LoopsFragment.getBundle(true), null)
        }
    }

    fun setupNewLoopsInfoVisibility(visible: Boolean) {
        newLoopsToolbarButton.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The visibility of the new-loops button stands in for the new-loops state, so
     * setupNewLoopsInfoVisibility also controls this value.
     */
    private fun checkIsLatestLoopsBought(): Boolean = newLoopsToolbarButton.visibility == View.VISIBLE

    private fun observeAllComponents() {
        observeNoAdsStatus()
        // The label passed here is logged as the PAYMENT_TYPE analytics parameter.
        mainViewModel.getPremiumClickLiveEvent().observe(this, Observer {
            initiateNoAdsPayment("Payment was called from payment/ads popup")
        })
        // Each click event carries the LoopModel to be unlocked through a rewarded ad.
        mainViewModel.getBuyLoopForAdClickLiveEvent().observe(this, Observer(::showRewardAd))
        mainViewModel.getShowUnlockLoopForeverForAdEvent().observe(this, Observer {
            showForeverLoopAd()
        })
        observeVolume()
        observeCurrentPlayingLoop()
        manageKeepOnScreen()
    }

    /**
     * Keeps the middle-right favourite button tinted to the latest loop's status. A null loop
     * counts as not favourite.
     */
    private fun observeCurrentPlayingLoop() {
        currentLoopSharedViewModel.loop.observe(this, Observer {
            currentPlayingLoop = it
            setFavouriteColorFilter(
                    middleRightToolbarButton,
                    currentPlayingLoop?.isFavourite ?: false,
                    false
            )
        })
    }

    private fun observeNoAdsStatus() {
        // A separate LiveData is built from the premium flow here, apart from the lazy pager and
        // shop ones. Every emission updates the cached flag and the native ads request.
        getCoreMainVM().getPremiumFlow().asLiveData().observe(this) {
            isNoAdsBought = it
            mainViewModel.setLoopsBought(isNoAdsBought)
            manageNativeAds(it)
            // If premium arrives while the loops screen is showing, the pager is swapped for the
            // title at once.
            if (isNoAdsBought && navController.currentDestination?.id == R.id.loopsFragment) showTitleBar(R.string.loops)
        }
    }
    private fun observeSaleTime() {
        // The view model combines SKU details with premium status; the result sets isSaleTime and
        // shows or hides the sale icon.
        mainViewModel.isSaleTime(getCoreMainVM().getSkuDetails(), getCoreMainVM().getPremiumFlow().asLiveData())
                .observe(this) {
                    isSaleTime = it
                    promoToolbarButton.visibility = if (it) View.VISIBLE else View.GONE
                }
    }

    private fun manageNativeAds(noAdsBought: Boolean) {
        // Passes the factory's adsRequest and the premium flag to the native ads manager.
        mainViewModel.setAdsRequestForNativeAdsManager((getViewModelFactory() as ViewModelFactory).adsRequest, noAdsBought)
        mainViewModel.getNativeAdsList().observe(this, Observer {
            // Forwards each native ads list into the shared view model so that fragments can read
            // it.
            sharedNativeAdsViewModel.getNativeAdsLD().value = it
        })
    }

    private fun manageKeepOnScreen() {
        mainViewModel.shouldKeepOnScreen().observe(this, Observer {
            // The flag is always added first and cleared only when keepOnScreen is exactly false.
            // Examples: a null value or true keeps the screen on; false lets it turn off.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (it?.keepOnScreen == false) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        })
    }

    private fun observeVolume() {
        // Seeds the volume before registering, so the shared view model has a value before any
        // change is observed.
        updateVolumeSeekBarProgress()
        SettingsContentObserver(this, Handler()) {
            updateVolumeSeekBarProgress()
        }.let { audioListener ->
            volumeObserver = audioListener
            // Watches all of Settings.System and its descendants. Any change there re-reads the
            // music stream volume through updateVolumeSeekBarProgress.
            applicationContext.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI,
                    true,
                    audioListener
            )
            // The maximum music volume is read once, here; only the current volume is refreshed on
            // changes.
            volumeSharedVM.max = activityAudioManager.getStreamMaxVolume(STREAM_MUSIC)
            volumeSharedVM.audioManager = activityAudioManager
        }
    }

    private fun showForeverLoopAd() {
        if (canCommitFragments) UnlockForeverAdFragmentPayment()
            .show(supportFragmentManager, null)
    }

    /**
     * On every entry to the loops screen, another observer of isFirstOpen is attached with
     * MainActivityShowShopDialogObserver.
     */
    private fun showShopDialog() {
        mainViewModel.isFirstOpen().observe(this, MainActivityShowShopDialogObserver(this))
    }

    /**
     * Playback pauses only when getRewardedAds().isLoaded() is true; otherwise a connectivity toast
     * is shown. The loop unlocks only when the callback reports rewardEarned as true.
     */
    private fun showRewardAd(loopModel: LoopModel) {
        // The ad-loaded check runs before show, so playback pauses only when an ad can actually
        // appear.
        ifRewardedVideoIsLoadedStopMusic(loopModel)
        getCoreMainVM().getRewardedAds().show { rewardEarned ->
            if (rewardEarned) {
                mainViewModel.unlockForAd(loopModel)
            }
        }
    }

    private fun showRateUsIfNecessary() {
        if (shouldShowRateUs) {
            // RateUsManager counts this opening and shows its prompt when due.
            RateUsManager(this).countOpeningAndShowIfDue()
        }
        shouldShowRateUs = false
    }

    private fun subscribeToShopSaleFCM() {
        // Subscribes to the sale topic on every onCreate, so sale push messages can reach this
        // device.
        FirebaseMessaging.getInstance()
                .subscribeToTopic("discount-offers")
    }

    private fun ifRewardedVideoIsLoadedStopMusic(loopModel: LoopModel) {
        if (getCoreMainVM().getRewardedAds().isLoaded()) {
            mainViewModel.pauseLoop(loopModel)
        } else {
            showToast(getString(R.string.check_internet_connection))
        }
    }

    private fun showChangeLoopNameDialogFragment() {
        currentPlayingLoop?.run {
            // The dialog is filled in with the loop's user-given name and its original name, and
            // calls changeLoopName with the result.
            ChangeItemName.newInstance(
                    ::changeLoopName,
                    nameGivenByUser,
                    name
            ).show(supportFragmentManager, "changeName")
        }
    }

    private fun showAnnotationDialog() {
        AnnotationDialog().show(supportFragmentManager, "anootation")
    }

    private fun changeLoopName(newName: String) {
        currentPlayingLoop?.let {
            // Renames through the view model, then logs a VIEW_ITEM analytics event.
            mainViewModel.changeLoopName(it, newName)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Loop name was changed")
            mainViewModel.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }
    }

    private fun changeLoopFavouriteStatus() {
        currentPlayingLoop?.let {
            mainViewModel.changeFavorite(it)
        }
    }

    private fun openPromoteDialog(iconPath: String, appUrl: String) {
        // Playback stops before the dialog opens. The dialog gets callbacks to play the promotion
        // loop for this icon and to stop playback.
        stopPlayer()
        PromoteAdDialog(
                iconPath,
                appUrl,
                { playPromoteLoop(iconPath) },
                ::stopPlayer
        ).show(supportFragmentManager, "promoteAds")
    }

    private fun stopPlayer() {
        mainViewModel.stopPlaying()
    }

    private fun playPromoteLoop(iconPath: String) {
        mainViewModel.playPromotionLoop(iconPath)
    }

    private fun changeCurrentScreenForAnalytics(screenName: String) {
        mainViewModel.getFirebaseAnalytics().setCurrentScreen(this, screenName, null)
    }

    private fun startServiceIfNeeded() {
        if (!serviceBound) {
            val serviceIntent = Intent(this, PlayerService::class.java)
            // startService comes before bindService, so the service keeps running once started,
            // even after onDestroy unbinds it.
            startService(serviceIntent)
            bindService(serviceIntent, connection, BIND_AUTO_CREATE)
        }
    }

    /**
     * Publishes the current music stream volume into the shared LiveData that the volume seek bar
     * reads.
     */
    private fun updateVolumeSeekBarProgress() {
        volumeSharedVM.currentVolume.value =
                activityAudioManager.getStreamVolume(STREAM_MUSIC)
    }
}
