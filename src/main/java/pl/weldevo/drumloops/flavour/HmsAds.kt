/*
 * The Huawei Ads Kit version of Ads, mirroring GmsAds. The SDK is initialised before anything
 * loads. Rewarded and interstitial ads load at construction and reload on close, and each load
 * builds a new AdParam. Callbacks always fire, either at once when no ad is ready or due, or when
 * the ad is closed.
 */
package pl.weldevo.drumloops.flavour

import android.app.Activity
import android.view.ViewGroup

import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.banner.BannerView
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener

import core.library.api.ads.Ads
import core.library.api.ads.InterstitialAds
import core.library.api.ads.RewardedAds
import core.library.base.config.AppConfig

/**
 * Banner, interstitial and rewarded ads of Huawei Ads Kit.
 */
class HmsAds(private val activity: Activity, private val appConfig: AppConfig) : Ads {

    /**
     * Declared before the properties below, so HwAds.init runs before those helpers start loading
     * ads.
     */
    init {
        HwAds.init(activity)
    }

    private val rewardedAds = HmsRewardedAds()
    private val interstitialAds = HmsInterstitialAds()

    override fun rewarded(): RewardedAds = rewardedAds

    override fun interstitial(): InterstitialAds = interstitialAds

    override fun showBanner(container: ViewGroup) {
        // Clearing first keeps one banner per container across repeated calls.
        container.removeAllViews()
        container.addView(BannerView(activity).apply {
            adId = appConfig.bannerAdId
            loadAd(AdParam.Builder().build())
        })
    }

    override fun hideBanner(container: ViewGroup) {
        container.removeAllViews()
    }

    private inner class HmsRewardedAds : RewardedAds {
        /**
         * Starts loading at construction, after HwAds.init has run.
         */
        private var rewardAd = loadRewardAd()

        private fun loadRewardAd() = RewardAd(activity, appConfig.rewardedAdId).apply {
            loadAd(AdParam.Builder().build(), object : RewardAdLoadListener() {})
        }

        override fun isLoaded() = rewardAd.isLoaded

        /**
         * The next ad starts loading once this one is closed.
         */
        override fun show(onClosed: (Boolean) -> Unit) {
            // Reports false at once when nothing is loaded.
            if (!rewardAd.isLoaded) return onClosed(false)
            // Only onRewarded sets this, so closing early leaves it false.
            var rewarded = false
            rewardAd.show(activity, object : RewardAdStatusListener() {
                override fun onRewarded(reward: Reward) {
                    rewarded = true
                }

                override fun onRewardAdClosed() {
                    // A new RewardAd is loaded for the next show once this one has been closed.
                    rewardAd = loadRewardAd()
                    onClosed(rewarded)
                }
            })
        }
    }

    private inner class HmsInterstitialAds : InterstitialAds {
        private val interstitialAd = InterstitialAd(activity)
        /**
         * Zero makes the first loaded interstitial due at once.
         */
        private var lastShownAt = 0L
        /**
         * Replaced on each show; the close listener calls whichever callback was set last.
         */
        private var onClosed: () -> Unit = {}

        init {
            interstitialAd.adId = appConfig.interstitialAdId
            interstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // Reloads before calling back, so the next request can find an ad ready.
                    interstitialAd.loadAd(AdParam.Builder().build())
                    onClosed()
                }
            }
            interstitialAd.loadAd(AdParam.Builder().build())
        }

        override fun showIfDue(force: Boolean, onClosed: () -> Unit) {
            val now = System.currentTimeMillis()
            // Uses the 60,000 ms interval from GmsAds, with its own lastShownAt per instance.
            if (interstitialAd.isLoaded && (force || now - lastShownAt >= GmsAds.INTERSTITIAL_INTERVAL)) {
                lastShownAt = now
                this.onClosed = onClosed
                // This SDK's show takes the activity, unlike the Google call.
                interstitialAd.show(activity)
            } else {
                // Not due or not loaded: the caller continues at once.
                onClosed()
            }
        }
    }
}
