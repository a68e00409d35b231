// Stand-in for Google Mobile Ads (not served by the registries reachable here): the container of
// a native ad's asset views.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class UnifiedNativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    lateinit var headlineView: View
    lateinit var bodyView: View
    lateinit var iconView: View
    lateinit var advertiserView: View

    /**
     * Does nothing here, whereas the library binds the ad to the asset views and records its
     * clicks and impressions.
     */
    fun setNativeAd(nativeAd: UnifiedNativeAd) {}
}
