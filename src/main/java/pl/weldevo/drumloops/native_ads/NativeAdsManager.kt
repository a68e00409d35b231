/*
 * Shared ad-refresh behaviour for implementers that hold the ad list, its LiveData and a refresh
 * job. startRefreshingNativeAds cancels any running loop, then starts one that clears the list and
 * calls loadAds on a fixed interval.
 */
package pl.weldevo.drumloops.native_ads

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.AdRequest

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

interface NativeAdsManager : LifecycleObserver {

    val nativeAds: ArrayList<Any>
    fun getNativeAdsLD(): MutableLiveData<ArrayList<Any>>

    fun setAdsRequest(adsRequest: AdRequest?)
    var job: Job?
    var isNoAdsBought: Boolean

    val nativeAdID: String
        get() = "ca-app-pub-0000000000000000/0000000000"

    fun loadAds()

    private fun clearAdsList() {
        nativeAds.clear()
    }

    private fun reloadNativeAds() {
        clearAdsList()
        loadAds()
    }

    fun startRefreshingNativeAds() {
        // Cancelling and clearing first keeps a single loop alive and drops ads left over from the
        // old one.
        job?.run {
            clearAdsList()
            cancel()
        }

        // Reloads the ads every 35 minutes
        job = GlobalScope.launch {
            // Bounded to 5000 reloads; cancel stops the loop at its next delay, because delay is
            // cancellable.
            repeat(5000) {
                reloadNativeAds()
                delay(2100000)
            }
        }
    }

    companion object {
        const val ADS_COUNT = 5

    }
}
