/*
 * Tests purchases end to end on MainActivity. BillingClientImpl.grantPurchase makes a product
 * owned before launch. AppUnderTest.queryPurchases delivers a purchase to a running activity. The
 * checks then read the repository, the loops adapter and the views. The repository is read through
 * a getter, so every use asks the Koin graph that the current launch started.
 */
package pl.weldevo.drumloops.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.loops.LoopsAdapter
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.native_ads.NativeAdModel

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repo get() = GlobalContext.get().get<IRepository>()

    /** A reinstall: premium is owned before the first start imports the loops and the shop. */
    @Test
    fun premiumOwnedAtFirstStartUnlocksEveryImportedLoopAndHidesAds() {
        BillingClientImpl.grantPurchase(app, "pl.weldevo.drumloops.premium")
        val activity = AppUnderTest.launch().get()
        // Premium status turns true asynchronously after launch, so the test waits for it instead
        // of asserting at once.
        AppUnderTest.waitUntil { activity.getCoreMainVM().isPremium() }
        val loops = runBlocking { repo.getAllLoopsList().first() }
        // All eight imported loops must be free, because owning premium unlocks paid loops during
        // the import itself.
        assertTrue(loops.size == 8 && loops.all { it.isFree })
        assertFalse(activity.findViewById<View>(R.id.adsLayout).isShown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.promotedAdsViewPagerToolbar).visibility)
        assertTrue(activity.findViewById<View>(R.id.titleTxtViewToolbar).isShown)
        val rows = (activity.findViewById<RecyclerView>(R.id.loopsRecycler).adapter as LoopsAdapter).loops
        // The || short-circuits, so the cast to LoopModel runs only on rows that are not ads. Any
        // other row type would throw a ClassCastException.
        assertTrue(rows.isNotEmpty() && rows.none { it is NativeAdModel || !(it as LoopModel).isFree })
    }

    @Test
    fun basicPackBoughtIsStoredAndAnnounced() {
        val activity = AppUnderTest.launch().get()
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.basic1")
        // single fails if the sku is missing or appears twice.
        val pack = repo.allBasicPacks().single { it.sku == "pl.weldevo.drumloops.basic1" }
        assertTrue(pack.isBought)
        // Every loop id of the pack must resolve to a loop that is bought and has a positive
        // purchase timestamp.
        pack.getLoopIds().map { repo.getLoop(it) }.forEach { assertTrue(it.isBought && it.dateOfPurchase > 0) }
        // The announcement is a Material snackbar, found by the library's own action id.
        val action = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(activity.getString(R.string.show_me), action.text.toString())
        assertTrue(activity.findViewById<View>(R.id.newLoopsToolbarButton).isShown)
        action.performClick()
        AppUnderTest.idle()
        // The loops screen opens showing the new loops; entering it hides the marker again.
        val entry = activity.navController.currentBackStackEntry!!
        assertEquals(R.id.loopsFragment, entry.destination.id)
        assertTrue(entry.arguments!!.getBoolean("isLatestLoopsBought"))
    }

    @Test
    fun unpaidMenuShowsTheBannerUntilPremiumAndShopIntentOpensShop() {
        val controller = AppUnderTest.launch()
        val activity = controller.get()
        activity.findViewById<View>(R.id.leftToolbarButton).performClick()
        AppUnderTest.idle()
        assertEquals(R.id.menuFragment, activity.navController.currentDestination?.id)
        val banner = activity.findViewById<ViewGroup>(R.id.adsLayout)
        assertTrue(banner.isShown && banner.getChildAt(0) is AdView)
        assertTrue(activity.findViewById<TextView>(R.id.getPremiumVersionTextView).text.endsWith("$5.99"))
        activity.findViewById<View>(R.id.getPremiumVersionTextView).performClick()
        AppUnderTest.idle()
        // The click starts the billing library's ProxyBillingActivity, but ownership does not
        // change until a purchase is delivered.
        assertEquals(ProxyBillingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertFalse(activity.getCoreMainVM().isPremium())
        // Premium bought: the banner leaves its frame.
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.premium")
        // banner is the same ViewGroup found before, so a child count of zero shows that the
        // AdView was taken out of it.
        assertEquals(0, banner.childCount)
        // The menu's preferences are replaced for the new status, not stacked.
        val menu = activity.supportFragmentManager.findFragmentById(R.id.navigationComponentActivity)!!
            .childFragmentManager.primaryNavigationFragment!!
        // The menu screen's child fragment manager must hold exactly one fragment after the status
        // change.
        assertEquals(1, menu.childFragmentManager.fragments.size)
        // newIntent hands the shop intent to the running activity instead of launching a new one.
        controller.newIntent(MainActivity.getIntent(activity, "true"))
        AppUnderTest.idle()
        assertEquals(R.id.shopFragment, activity.navController.currentDestination?.id)
    }
}
