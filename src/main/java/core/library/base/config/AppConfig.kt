package core.library.base.config

import core.library.api.app.Store

/**
 * Ad unit ids of the banner, interstitial and rewarded ads, the store the build is for, and the
 * test set-up of the ad network.
 */
class AppConfig(
        val bannerAdId: String,
        val interstitialAdId: String,
        val rewardedAdId: String,
        val store: Store,
        val testDevices: ArrayList<String>,
        val testVersion: Boolean
)
