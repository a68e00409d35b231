/*
 * Loads native ads through the Huawei Ads SDK and publishes them as one shared list through
 * LiveData. Construction initializes HwAds, builds the NativeAdLoader and immediately starts a
 * first load. Each loaded ad goes through addAd, which appends it and reposts the list unless
 * isNoAdsBought is set. A failed load reposts the list only when isNoAdsBought is true.
 */
package pl.weldevo.drumloops.native_ads

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.AdRequest
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdLoader

import kotlinx.coroutines.Job

class NativeHmsAdsManager(context: Context) : NativeAdsManager {

    override val nativeAds = ArrayList<Any>()
    private val nativeAdsLD = MutableLiveData<ArrayList<Any>>()
    override fun getNativeAdsLD() = nativeAdsLD
    override var isNoAdsBought: Boolean = false
    private var adsRequest: AdRequest? = null
    override fun setAdsRequest(adsRequest: AdRequest?) { this.adsRequest = adsRequest }
    override var job: Job? = null

    private var adLoader: NativeAdLoader

    init {
        // Initializes the SDK before the loader is built and before the first request is sent.
        HwAds.init(context)
        adLoader = NativeAdLoader.Builder(context, nativeAdID)
                .setNativeAdLoadedListener { nativeAd ->
                    addAd(nativeAd)
                }
                .setAdListener(object : AdListener() {
                    override fun onAdFailed(errorCode: Int) {
                        super.onAdFailed(errorCode)
                        if (isNoAdsBought) {
                            nativeAdsLD.value = nativeAds
                        }
                    }
                })
                .build()
        // Runs last in init, so adLoader is already assigned when the first load starts.
        loadAds()
    }

    private fun addAd(ad: NativeAd) {
        // Once isNoAdsBought is set, newly loaded ads are dropped and the list stops growing.
        if (!isNoAdsBought) {
            nativeAds.add(ad)
            nativeAdsLD.value = nativeAds
        }
    }

    override fun loadAds() {
        // Each call builds a fresh default AdParam and asks for up to ADS_COUNT ads.
        adLoader.loadAds(AdParam.Builder().build(), NativeAdsManager.ADS_COUNT)
    }

}
