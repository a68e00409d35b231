/*
 * Binds a Huawei native ad into a NativeView for the shared NativeAdViewHolder base. initAdsView
 * registers the headline, icon and advertiser views with the NativeView. The setters and getters
 * then reach those views through titleView, imageView and adSourceView, so initAdsView has to run
 * before any of them. setNativeAd finally hands the ad to the NativeView.
 */
package pl.weldevo.drumloops.native_ads

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeView

import pl.weldevo.drumloops.R

class NativeHmsAdViewHolder(view: View): NativeAdViewHolder<NativeView, NativeAd>(view) {
    /**
     * Looked up once at construction and looked up again the same way in initAdsView.
     */
    override var adView: NativeView = view.findViewById(R.id.nativeAdView)

    override fun initAdsView() {
        adView = view.findViewById(R.id.nativeAdView)
        // Registering these child views is what makes titleView, imageView and adSourceView return
        // them later; before this they are not set.
        adView.setTitleView(adView.findViewById(R.id.adHeadlineTextView))
        adView.setImageView(adView.findViewById(R.id.adIconImageView))
        adView.setAdSourceView(adView.findViewById(R.id.adAdvertiserTextView))
    }

    override fun getAdBodyLayoutParams(adView: NativeView): ConstraintLayout.LayoutParams =
        adView.findViewById<TextView>(R.id.adHeadlineTextView).layoutParams as ConstraintLayout.LayoutParams


    override fun getAdHeadlineId(adView: NativeView): Int =
        adView.findViewById<TextView>(R.id.adHeadlineTextView).id


    /**
     * Reads the view registered as the image view in initAdsView, rather than looking it up by id.
     */
    override fun getAdIconId(adView: NativeView): Int =
        adView.imageView.id


    /**
     * True whenever the ad carries any advertiser source text.
     */
    override fun hasAdvertiser(nativeAd: NativeAd): Boolean  =
        nativeAd.adSource != null

    /**
     * Only checks that the images list is present.
     */
    override fun hasIcon(nativeAd: NativeAd): Boolean =
        nativeAd.images != null


    /**
     * The cast holds because initAdsView registered a TextView as the ad source view.
     */
    override fun setAdAdvertiser(adView: NativeView, nativeAd: NativeAd) {
        (adView.adSourceView as TextView).text = nativeAd.adSource
    }

    override fun setAdAdvertiserVisibility(adView: NativeView, visibility: Int) {
        adView.adSourceView.visibility = visibility
    }

    override fun setAdBody(adView: NativeView, nativeAd: NativeAd) {
    }

    override fun setAdBodyLayoutParams(adView: NativeView, layoutParams: ConstraintLayout.LayoutParams) {
        adView.findViewById<TextView>(R.id.adHeadlineTextView).layoutParams = layoutParams
    }

    override fun setAdBodyTextSize(adView: NativeView, size: Float) {
        adView.findViewById<TextView>(R.id.adHeadlineTextView).setTextSize(size)
    }

    override fun setAdHeadline(adView: NativeView, nativeAd: NativeAd){
        (adView.titleView as TextView).text = nativeAd.title
    }

    override fun setAdHeadlineTextSize(adView: NativeView, size: Float) {
    }

    /**
     * Shows the drawable of the ad's first image.
     */
    override fun setAdIcon(adView: NativeView, nativeAd: NativeAd) {
        (adView.imageView as ImageView).setImageDrawable(nativeAd.images.first().drawable)
    }

    override fun setAdIconVisibility(adView: NativeView, visibility: Int) {
        adView.imageView.visibility = visibility
    }

    /**
     * Passes the ad to the NativeView after the individual views have been filled.
     */
    override fun setNativeAd(adView: NativeView, nativeAd: NativeAd) {
        adView.setNativeAd(nativeAd)
    }
}
