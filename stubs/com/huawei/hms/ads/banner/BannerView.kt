// Stand-in for Huawei Ads Kit (not served by the registries reachable here): a banner that shows a
// plain text ad once loaded.
package com.huawei.hms.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.huawei.hms.ads.AdParam

class BannerView(context: Context) : FrameLayout(context) {

    var adId: String = ""

    /**
     * Each call adds another TextView over earlier ones, whereas Ads Kit's banner shows one ad at
     * a time.
     */
    fun loadAd(param: AdParam) {
        Handler(Looper.getMainLooper()).post {
            addView(TextView(context).apply { text = "Ad headline" })
        }
    }
}
