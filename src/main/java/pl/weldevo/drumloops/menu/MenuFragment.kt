/*
 * Menu screen that follows the premium status and the premium product price. Icon clicks open
 * external pages, and the premium button starts payment in MainActivity. onViewCreated starts the
 * observers before setting the click handlers. Each premium-status emission rebuilds the child
 * preferences fragment and shows or hides the purchase views. Observers use viewLifecycleOwner, so
 * they stop when the view is destroyed.
 */
package pl.weldevo.drumloops.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.asLiveData
import core.library.base.main.BaseFragment
import core.library.base.main.CoreMainViewModel
import kotlinx.android.synthetic.main.fragment_menu.*
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity

class MenuFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observePaymentStatus()
        setOnButtonClicks()
        setupGetPremiumButton()
    }

    /**
     * The premium flow is turned into LiveData so it can be observed with the view lifecycle.
     */
    private fun observePaymentStatus() =
            viewModel.getPremiumFlow().asLiveData().observe(viewLifecycleOwner) { isPremium ->
                onNoAdsChange(isPremium)
            }

    private fun setupGetPremiumButton() {
        viewModel.getProductLiveData(CoreMainViewModel.SKU_PREMIUM).observe(viewLifecycleOwner) {
            // "--,--" is shown while the product or its price is null.
            getPremiumVersionTextView.text = getString(R.string.get_premium_version_for, it?.price ?: "--,--")
            getPremiumVersionTextView.isSelected = true
        }
    }

    private fun onNoAdsChange(isPremium: Boolean) {
        // This runs on every premium-status emission, so the preferences fragment is replaced by one
        // with the latest status.
        setPrefFragment(isPremium)
        // INVISIBLE keeps the space of useWithoutRestrictMenu in the layout, while GONE takes the
        // other two views out of it.
        if (isPremium) {
            useWithoutRestrictMenu.visibility = View.INVISIBLE
            getPremiumVersionTextView.visibility = View.GONE
            premiumShopInfo.visibility = View.GONE
        } else {
            useWithoutRestrictMenu.visibility = View.VISIBLE
            getPremiumVersionTextView.visibility = View.VISIBLE
            premiumShopInfo.visibility = View.VISIBLE
        }
    }

    /**
     * The child fragment manager replaces whatever is in the preferencesFragment container with a
     * new instance for the given status; commit schedules the change rather than running it at
     * once.
     */
    private fun setPrefFragment(premiumOn: Boolean) {
        val mPreferenceFragment = PreferencesFragment.newInstance(premiumOn)
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(preferencesFragment.id, mPreferenceFragment)
        transaction.commit()
    }

    private fun setOnButtonClicks() {
        onFacebookIconClick()
        onYoutubeIconClick()
        onTwitterIconClick()
        onWeldevoIconClick()
        onGetPremiumButtonClick()
    }

    /**
     * The message string is passed to initiateNoAdsPayment; nothing happens when the fragment has
     * no activity.
     */
    private fun onGetPremiumButtonClick() {
        getPremiumVersionTextView.setOnClickListener {
            getMainActivity()
                    ?.initiateNoAdsPayment("Payment was called from Menu")

        }
    }

    private fun onWeldevoIconClick() {
        weldevoMenuImageView.setOnClickListener {
            openWebPage(getMainActivity(), getString(R.string.url_weldevo_webpage))
        }
    }

    private fun onTwitterIconClick() {
        twitterMenuImageView.setOnClickListener {
            openWebPage(getMainActivity(), getString(R.string.twitter_url_weldevo))
        }
    }

    private fun onYoutubeIconClick() {
        youtubeMenuImageView.setOnClickListener {
            openWebPage(getMainActivity(), getString(R.string.youtube_weldevo))
        }
    }

    private fun onFacebookIconClick() {
        facebookMenuImageView.setOnClickListener {
            openWebPage(getMainActivity(), getString(R.string.facebook_url_weldevo))
        }
    }

    /**
     * Null when the fragment is not attached; an attached activity that is not a MainActivity
     * makes the cast throw.
     */
    private fun getMainActivity(): MainActivity? {
        return if (activity == null) null else activity as MainActivity
    }
}
