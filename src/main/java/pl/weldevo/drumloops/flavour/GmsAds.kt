/*
 * The Google Mobile Ads version of Ads. One AdRequest is built and reused for banners,
 * interstitials and rewarded ads. The rewarded and interstitial helpers start loading when
 * constructed, and each reloads after its ad is closed. Callers always get their callback: at once
 * when no ad is ready or none is due, otherwise when the ad is closed.
 */
package pl.weldevo.drumloops.flavour

import android.app.Activity
import android.view.ViewGroup

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import core.library.api.ads.Ads
import core.library.api.ads.InterstitialAds
import core.library.api.ads.RewardedAds
import core.library.base.config.AppConfig

/**
 * Banner, interstitial and rewarded ads of Google Mobile Ads, all loaded with adRequest.
 */
class GmsAds(private val activity: Activity, private val appConfig: AppConfig) : Ads {

    /**
     * Also read by FlavoursConst.getAdsRequest, so native ads load with this same request.
     */
    val adRequest: AdRequest = AdRequest.Builder().build()

    /**
     * Declared after adRequest on purpose: property initializers run in order, and these helpers
     * call loadAd(adRequest) while being built.
     */
    private val rewardedAds = GmsRewardedAds()
    private val interstitialAds = GmsInterstitialAds()

    override fun rewarded(): RewardedAds = rewardedAds

    override fun interstitial(): InterstitialAds = interstitialAds

    override fun showBanner(container: ViewGroup) {
        // Clearing first keeps a single banner when showBanner is called again.
        container.removeAllViews()
        container.addView(AdView(activity).apply {
            adUnitId = appConfig.bannerAdId
            loadAd(adRequest)
        })
    }

    override fun hideBanner(container: ViewGroup) {
        container.removeAllViews()
    }

    private inner class GmsRewardedAds : RewardedAds {
        /**
         * Loading starts at construction, so an ad may be ready by the first show.
         */
        private var rewardedAd = loadRewardedAd()

        private fun loadRewardedAd() = RewardedAd(activity, appConfig.rewardedAdId).apply {
            loadAd(adRequest, object : RewardedAdLoadCallback() {})
        }

        override fun isLoaded() = rewardedAd.isLoaded

        /**
         * The next ad starts loading once this one is closed.
         */
        override fun show(onClosed: (Boolean) -> Unit) {
            // With nothing loaded, reports false at once and does not wait for a load.
            if (!rewardedAd.isLoaded) return onClosed(false)
            // Set only by onUserEarnedReward, so closing before the reward leaves it false.
            var rewarded = false
            rewardedAd.show(activity, object : RewardedAdCallback() {
                override fun onUserEarnedReward(reward: RewardItem) {
                    rewarded = true
                }

                override fun onRewardedAdClosed() {
                    // A fresh RewardedAd is created because the one just shown cannot be shown
                    // again.
                    rewardedAd = loadRewardedAd()
                    onClosed(rewarded)
                }
            })
        }
    }

    private inner class GmsInterstitialAds : InterstitialAds {
        private val interstitialAd = InterstitialAd(activity)
        /**
         * Zero makes the first loaded interstitial due at once.
         */
        private var lastShownAt = 0L
        /**
         * Replaced on each show, so the listener always runs the latest caller's callback.
         */
        private var onClosed: () -> Unit = {}

        init {
            interstitialAd.adUnitId = appConfig.interstitialAdId
            interstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // The next load starts before the callback, so a following showIfDue can find
                    // an ad sooner.
                    interstitialAd.loadAd(adRequest)
                    onClosed()
                }
            }
            interstitialAd.loadAd(adRequest)
        }

        override fun showIfDue(force: Boolean, onClosed: () -> Unit) {
            val now = System.currentTimeMillis()
            // For example, after a show at 0 ms, an unforced call at 45,000 ms is skipped and one
            // at 60,000 ms shows; force only skips the time check, and the ad must still be
            // loaded.
            if (interstitialAd.isLoaded && (force || now - lastShownAt >= INTERSTITIAL_INTERVAL)) {
                lastShownAt = now
                this.onClosed = onClosed
                interstitialAd.show()
            } else {
                // A skipped show still runs onClosed at once, so callers continue the same way
                // either way.
                onClosed()
            }
        }
    }

    companion object {
        // Least time between two interstitials that are not forced
        const val INTERSTITIAL_INTERVAL = 60_000L
    }
}
