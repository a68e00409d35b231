// Stand-in for Huawei Ads Kit (not served by the registries reachable here): a plain interstitial
// that loads in process and closes as soon as it is shown.
package com.huawei.hms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adId: String = ""
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(param: AdParam) {
        Handler(Looper.getMainLooper()).post { isLoaded = true }
    }

    /**
     * Closes at once, loaded or not, whereas Ads Kit shows a loaded ad and reports the close on
     * dismissal.
     */
    fun show(activity: Activity) {
        isLoaded = false
        adListener?.onAdClosed()
    }
}
