// Stand-in for Google Mobile Ads (not served by the registries reachable here): a banner that
// shows a plain text ad once loaded.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context) : FrameLayout(context) {

    var adUnitId: String = ""

    /**
     * Each call adds another TextView over earlier ones, whereas the library's banner shows one ad
     * at a time.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            addView(TextView(context).apply { text = "Ad headline" })
        }
    }
}
