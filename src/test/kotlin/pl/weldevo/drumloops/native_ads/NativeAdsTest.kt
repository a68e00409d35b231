/*
 * Robolectric tests of the native ad path: NativeGmsAdsManager loads ads into a LiveData, and
 * NativeGmsAdViewHolder fills its layout from one loaded ad. loadAds idles the main looper once so
 * the load callbacks run before the LiveData value is read.
 */
package pl.weldevo.drumloops.native_ads

import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.R

@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun loadAds(): ArrayList<Any>? {
        val manager = NativeGmsAdsManager(context)
        manager.setAdsRequest(AdRequest.Builder().build())
        manager.loadAds()
        shadowOf(Looper.getMainLooper()).idle()
        return manager.getNativeAdsLD().value
    }

    @Test
    fun gmsManagerLoadsFiveNativeAds() {
        assertEquals(5, loadAds()?.size)
    }

    @Test
    fun gmsViewHolderShowsTheAd() {
        val ad = loadAds()!!.first() as UnifiedNativeAd
        val view = LayoutInflater.from(context).inflate(R.layout.item_recycler_native_gms_ad, FrameLayout(context), false)
        val holder = NativeGmsAdViewHolder(view)
        // The holder fills its own adView, so the headline ends up in the inflated layout that is
        // checked below.
        holder.populateNativeAdView(holder.adView, ad)
        assertEquals(ad.headline, view.findViewById<TextView>(R.id.adHeadlineTextView).text.toString())
    }
}
