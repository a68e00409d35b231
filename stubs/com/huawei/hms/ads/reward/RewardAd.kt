// Stand-in for Huawei Ads Kit (not served by the registries reachable here): a plain rewarded ad
// that loads in process; showing it grants the reward and closes.
package com.huawei.hms.ads.reward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.huawei.hms.ads.AdParam

class RewardAd(context: Context, adId: String) {

    var isLoaded = false
        private set

    fun loadAd(param: AdParam, listener: RewardAdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            listener.onRewardedLoaded()
        }
    }

    /**
     * Rewards and closes at once, loaded or not, whereas Ads Kit rewards only after the user has
     * watched the ad.
     */
    fun show(activity: Activity, listener: RewardAdStatusListener) {
        isLoaded = false
        listener.onRewarded(object : Reward {})
        listener.onRewardAdClosed()
    }
}

abstract class RewardAdLoadListener {
    open fun onRewardedLoaded() {}
}

abstract class RewardAdStatusListener {
    open fun onRewardAdClosed() {}
    open fun onRewarded(reward: Reward) {}
}

interface Reward
