/*
 * Fills a native ad layout through a template. Subclasses supply view lookups, ad-field checks and
 * setters for view type T and ad type V, and this class decides the order of the steps and the
 * layout. The constructor calls initAdsView, so subclasses must prepare their views there.
 * populateNativeAdView sets the text, shows or hides the icon and advertiser, picks text sizes and
 * the body's anchor depending on whether an icon exists, and hands the ad to the view last.
 */
package pl.weldevo.drumloops.native_ads

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

abstract class NativeAdViewHolder<T, V>(val view: View) : RecyclerView.ViewHolder(view) {

    abstract var adView: T

    abstract fun initAdsView()
    abstract fun getAdHeadlineId(adView: T): Int
    abstract fun getAdIconId(adView: T): Int
    abstract fun getAdBodyLayoutParams(adView: T): ConstraintLayout.LayoutParams

    abstract fun hasIcon(nativeAd: V): Boolean
    abstract fun hasAdvertiser(nativeAd: V): Boolean

    abstract fun setAdHeadlineTextSize(adView: T, size: Float)
    abstract fun setAdBodyTextSize(adView: T, size: Float)
    abstract fun setAdBodyLayoutParams(adView: T, layoutParams: ConstraintLayout.LayoutParams)

    abstract fun setNativeAd(adView: T, nativeAd: V)
    abstract fun setAdHeadline(adView: T, nativeAd: V)
    abstract fun setAdIcon(adView: T, nativeAd: V)
    abstract fun setAdIconVisibility(adView: T, visibility: Int)
    abstract fun setAdBody(adView: T, nativeAd: V)
    abstract fun setAdAdvertiser(adView: T, nativeAd: V)
    abstract fun setAdAdvertiserVisibility(adView: T, visibility: Int)

    /**
     * Runs during construction, before subclass initializers, so anything initAdsView assigns must
     * not also have a subclass initializer that would run later and overwrite it.
     */
    init {
        val windowManager = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        initAdsView()
        windowManager.defaultDisplay.getSize(point)
    }

    /**
     * With an icon the headline is 9 and the body is 8, and the body sits under the icon. Without
     * one the sizes are 11 and 9.2, and the body sits under the headline, because the icon is
     * GONE.
     */
    private fun manageTextSizes(adView: T, nativeAd: V) {
        val adBodyLayoutParams = getAdBodyLayoutParams(adView)
        if (hasIcon(nativeAd)) {
            setAdHeadlineTextSize(adView, 9f)
            setAdBodyTextSize(adView, 8f)
            adBodyLayoutParams.topToBottom = getAdIconId(adView)

        } else {
            setAdHeadlineTextSize(adView, 11f)
            setAdBodyTextSize(adView, 9.2f)
            adBodyLayoutParams.topToBottom = getAdHeadlineId(adView)

        }
        // Assigning the params back, rather than only mutating them, makes the view apply the new
        // constraint.
        setAdBodyLayoutParams(adView, adBodyLayoutParams)
    }

    private fun setupAdAdvertiser(adView: T, nativeAd: V) {
        if (hasAdvertiser(nativeAd)) {
            setAdAdvertiser(adView, nativeAd)
            setAdAdvertiserVisibility(adView, View.VISIBLE)
        } else {
            setAdAdvertiserVisibility(adView, View.GONE)
        }
    }

    private fun setupAdIcon(adView: T, nativeAd: V) {
        if (hasIcon(nativeAd)) {
            setAdIcon(adView, nativeAd)
            setAdIconVisibility(adView, View.VISIBLE)

        } else {
            setAdIconVisibility(adView, View.GONE)
        }
    }

    /**
     * setupAdIcon runs before manageTextSizes, and setNativeAd comes last so the ad is attached
     * only after the asset views are filled.
     */
    fun populateNativeAdView(adView: T, nativeAd: V) {
        setAdHeadline(adView, nativeAd)
        setupAdIcon(adView, nativeAd)
        manageTextSizes(adView, nativeAd)
        setAdBody(adView, nativeAd)
        setupAdAdvertiser(adView, nativeAd)
        setNativeAd(adView, nativeAd)
    }

}
