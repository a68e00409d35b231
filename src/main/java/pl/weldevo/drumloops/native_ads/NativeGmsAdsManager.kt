/*
 * Loads native ads through the Google Mobile Ads AdLoader and publishes them as one shared list
 * through LiveData. The loader is built once during construction. Each unified ad it returns is
 * appended to nativeAds, and the list is then reposted, unless isNoAdsBought is set. loadAds only
 * requests ads once setAdsRequest has supplied a non-null request.
 */
package pl.weldevo.drumloops.native_ads

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions

import kotlinx.coroutines.Job

class NativeGmsAdsManager(context: Context) : NativeAdsManager {

    override var isNoAdsBought: Boolean = false
    private var adsRequest: AdRequest? = null
    override fun setAdsRequest(adsRequest: AdRequest?) { this.adsRequest = adsRequest }
    override val nativeAds = ArrayList<Any>()
    private val nativeAdsLD = MutableLiveData<ArrayList<Any>>()
    override fun getNativeAdsLD() = nativeAdsLD
    override var job: Job? = null

    /**
     * Built during construction; its callbacks read isNoAdsBought, nativeAds and nativeAdsLD when
     * they fire, not when the loader is built.
     */
    private var adLoader: AdLoader? = prepareAdsLoader(context)


    private fun prepareAdsLoader(context: Context): AdLoader? {
        val builder = AdLoader.Builder(context, nativeAdID)
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            if(isNoAdsBought.not()){
                nativeAds.add(unifiedNativeAd)
                // Reposts the same growing ArrayList instance, so observers always receive the
                // full set of ads loaded so far.
                nativeAdsLD.value = nativeAds
            }
        }

        return builder.withAdListener(object: AdListener(){
            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load reposts the current list only when isNoAdsBought is true;
                // otherwise a failure leaves the LiveData unchanged.
                if(isNoAdsBought){
                    nativeAdsLD.value = nativeAds
                }
            }

        })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    }

    override fun loadAds() {
        val request = adsRequest
        if (request != null) {
            // Asks for up to ADS_COUNT ads per call. The call is skipped while adsRequest is null.
            adLoader?.loadAds(request, NativeAdsManager.ADS_COUNT)
        }
    }
}
