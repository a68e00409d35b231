/*
 * Feeds the core library's view model factory with this app's dependencies. Ads, ad requests, GDPR
 * consent and payments all come from FlavoursConst, built from the activity and one shared
 * AppConfig.
 */
package pl.weldevo.drumloops.activity

import core.library.api.ads.Ads
import core.library.api.app.Store
import core.library.api.consent.GdprConsent
import core.library.api.payments.Payments
import core.library.base.config.AppConfig
import core.library.base.main.CoreMainActivity
import core.library.base.main.CoreViewModelFactory

import com.google.android.gms.ads.AdRequest

import pl.weldevo.drumloops.flavour.FlavoursConst

/**
 * Here you can find optional settings for Payments, Ads, Consent and more.
 */
class ViewModelFactory(override val coreMainActivity: CoreMainActivity) : CoreViewModelFactory(coreMainActivity) {

    /**
     * This is a getter, so each read calls getAdsImpl again, and the first read also initializes
     * appConfig.
     */
    override val ads: Ads
        get() = FlavoursConst.getAdsImpl(coreMainActivity, appConfig)

    /**
     * This is derived from the ads getter, so each read triggers another getAdsImpl call.
     */
    val adsRequest: AdRequest
        get() = FlavoursConst.getAdsRequest(ads)

    override val gdprConsent: GdprConsent
        get() = FlavoursConst.getGDPRConsentImpl(coreMainActivity.application, appConfig)

    override val payments: Payments
        get() = FlavoursConst.getPaymentsImpl(coreMainActivity, appConfig)

    companion object {

        fun store() = Store.GOOGLE_PLAY
    }

    /**
     * Built once on first access and then reused. The store is always Google Play, the test device
     * list is empty and test mode is off.
     */
    override val appConfig: AppConfig by lazy {
        AppConfig(
                "ca-app-pub-0000000000000000/0000000001",
                "ca-app-pub-0000000000000000/0000000002",
                "ca-app-pub-0000000000000000/0000000003",
                ViewModelFactory.store(),
                testDevices = ArrayList(),
                testVersion = false
        )
    }

}
