// Stand-in for Huawei Ads Kit (not served by the registries reachable here): loads succeed in
// process, each delivering plain native ads on the main thread.
package com.huawei.hms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam

class NativeAdLoader private constructor(private val onAdLoaded: (NativeAd) -> Unit) {

    /**
     * Always delivers exactly count ads and never fails, and the listener given to setAdListener
     * is dropped, so onAdFailed never fires.
     */
    fun loadAds(param: AdParam, count: Int) {
        Handler(Looper.getMainLooper()).post {
            repeat(count) {
                onAdLoaded(NativeAd("Ad headline", "Advertiser", listOf(NativeAd.Image(ColorDrawable(Color.GRAY)))))
            }
        }
    }

    class Builder(context: Context, adId: String) {
        private var onAdLoaded: (NativeAd) -> Unit = {}

        fun setNativeAdLoadedListener(onAdLoaded: (NativeAd) -> Unit) = apply { this.onAdLoaded = onAdLoaded }

        fun setAdListener(listener: AdListener) = this

        fun build() = NativeAdLoader(onAdLoaded)
    }
}
