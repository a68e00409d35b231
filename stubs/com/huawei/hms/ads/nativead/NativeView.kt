// Stand-in for Huawei Ads Kit (not served by the registries reachable here): the container of a
// native ad's asset views.
package com.huawei.hms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    lateinit var titleView: View
        private set
    lateinit var imageView: View
        private set
    lateinit var adSourceView: View
        private set

    fun setTitleView(view: View) {
        titleView = view
    }

    fun setImageView(view: View) {
        imageView = view
    }

    fun setAdSourceView(view: View) {
        adSourceView = view
    }

    /**
     * Does nothing here, whereas Ads Kit binds the ad to the registered views and tracks its
     * clicks and impressions.
     */
    fun setNativeAd(nativeAd: NativeAd) {}
}
