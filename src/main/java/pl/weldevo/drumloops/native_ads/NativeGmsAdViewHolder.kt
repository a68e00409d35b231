/*
 * Binds a Google Mobile Ads UnifiedNativeAd to the UnifiedNativeAdView in a recycler item by
 * filling the base class's hooks. initAdsView registers the headline, body, icon and advertiser
 * children with the ad view. Later hooks reach those children through these registrations or by
 * fresh findViewById lookups on the same ids. The casts assume the layout's views have the
 * matching widget types.
 */
package pl.weldevo.drumloops.native_ads

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import pl.weldevo.drumloops.R

class NativeGmsAdViewHolder(view: View) : NativeAdViewHolder<UnifiedNativeAdView, UnifiedNativeAd>(view) {
    /**
     * Must stay lateinit with no initializer: the base constructor assigns it through initAdsView,
     * and an initializer here would run afterwards and replace it.
     */
    override lateinit var adView: UnifiedNativeAdView

    /**
     * Registering the children tells the ad view which view holds each asset; the setters below
     * cast these registered views.
     */
    override fun initAdsView() {
        adView = view.findViewById(R.id.nativeAdView)
        adView.run {
            headlineView = findViewById<TextView>(R.id.adHeadlineTextView)
            bodyView = findViewById<TextView>(R.id.adBodyTextView)
            iconView = findViewById<ImageView>(R.id.adIconImageView)
            advertiserView = findViewById<TextView>(R.id.adAdvertiserTextView)
        }
    }

    /**
     * Used as the body's top anchor when there is no icon.
     */
    override fun getAdHeadlineId(adView: UnifiedNativeAdView) =
        adView.findViewById<TextView>(R.id.adHeadlineTextView).id

    override fun getAdIconId(adView: UnifiedNativeAdView) = adView.iconView.id

    /**
     * Returns the body's live params object, which manageTextSizes edits and passes back to
     * setAdBodyLayoutParams.
     */
    override fun getAdBodyLayoutParams(adView: UnifiedNativeAdView): ConstraintLayout.LayoutParams =
        adView.findViewById<AppCompatTextView>(R.id.adBodyTextView).layoutParams as ConstraintLayout.LayoutParams

    override fun hasIcon(nativeAd: UnifiedNativeAd) = nativeAd.icon != null

    override fun hasAdvertiser(nativeAd: UnifiedNativeAd) = nativeAd.advertiser != null

    /**
     * setTextSize(float) takes scaled pixels, so 9f means 9sp.
     */
    override fun setAdHeadlineTextSize(adView: UnifiedNativeAdView, size: Float) {
        adView.findViewById<TextView>(R.id.adHeadlineTextView).setTextSize(size)
    }

    override fun setAdBodyTextSize(adView: UnifiedNativeAdView, size: Float) {
        adView.findViewById<AppCompatTextView>(R.id.adBodyTextView).setTextSize(size)
    }

    override fun setAdBodyLayoutParams(adView: UnifiedNativeAdView, layoutParams: ConstraintLayout.LayoutParams) {
        adView.findViewById<AppCompatTextView>(R.id.adBodyTextView).layoutParams = layoutParams
    }

    override fun setNativeAd(adView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        adView.setNativeAd(nativeAd)
    }

    override fun setAdHeadline(adView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        (adView.headlineView as TextView).text = nativeAd.headline
    }

    /**
     * Called only when hasIcon is true, so icon is non-null here.
     */
    override fun setAdIcon(adView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
    }

    override fun setAdIconVisibility(adView: UnifiedNativeAdView, visibility: Int) {
        // GONE frees the icon's space, and manageTextSizes then anchors the body to the headline
        // instead.
        adView.iconView.visibility = visibility
    }

    /**
     * Called only when hasAdvertiser is true, so advertiser is non-null here.
     */
    override fun setAdAdvertiser(adView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        (adView.advertiserView as TextView).text = nativeAd.advertiser
    }

    override fun setAdAdvertiserVisibility(adView: UnifiedNativeAdView, visibility: Int) {
        adView.advertiserView.visibility = visibility
    }


    /**
     * Body text is set after manageTextSizes has chosen its size and anchor.
     */
    override fun setAdBody(adView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        (adView.bodyView as TextView).text = nativeAd.body
    }

}
