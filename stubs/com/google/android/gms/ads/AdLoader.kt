// Stand-in for Google Mobile Ads (not served by the registries reachable here): loads succeed in
// process, each delivering plain native ads on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(private val onAdLoaded: (UnifiedNativeAd) -> Unit) {

    /**
     * Always delivers exactly count ads and never fails, whereas Google Mobile Ads may deliver
     * fewer or report a failure through the AdListener.
     */
    fun loadAds(request: AdRequest, count: Int) {
        Handler(Looper.getMainLooper()).post {
            repeat(count) {
                onAdLoaded(UnifiedNativeAd("Ad headline", "Ad body", UnifiedNativeAd.Image(ColorDrawable(Color.GRAY)), "Advertiser"))
            }
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var onAdLoaded: (UnifiedNativeAd) -> Unit = {}

        fun forUnifiedNativeAd(onAdLoaded: (UnifiedNativeAd) -> Unit) = apply { this.onAdLoaded = onAdLoaded }

        /**
         * The listener is dropped here, so onAdFailedToLoad is never called, and the options below
         * are ignored too.
         */
        fun withAdListener(listener: AdListener) = this

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(onAdLoaded)
    }
}
