// Stand-in for Google Mobile Ads (not served by the registries reachable here): a plain
// interstitial that loads in process and closes as soon as it is shown; it counts the ads shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String = ""
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { isLoaded = true }
    }

    /**
     * Closes at once, loaded or not, and counts the call, whereas the library shows only a loaded
     * ad and reports onAdClosed when the user dismisses it.
     */
    fun show() {
        isLoaded = false
        shown++
        adListener?.onAdClosed()
    }

    companion object {
        var shown = 0
            private set
    }
}
