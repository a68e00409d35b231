// Stand-in for Google Mobile Ads (not served by the registries reachable here): a plain rewarded
// ad that loads in process; showing it grants the reward and closes.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context, adUnitId: String) {

    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            callback.onRewardedAdLoaded()
        }
    }

    /**
     * Rewards and closes at once, loaded or not, whereas the library rewards only after the user
     * has watched the ad.
     */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        isLoaded = false
        callback.onUserEarnedReward(object : RewardItem {})
        callback.onRewardedAdClosed()
    }
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
}

abstract class RewardedAdCallback {
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdClosed() {}
}

interface RewardItem
