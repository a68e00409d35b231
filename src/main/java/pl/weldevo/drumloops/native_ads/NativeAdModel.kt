/*
 * Wraps one loaded ad object of any type as a recycler item tagged NativeAd.
 */
package pl.weldevo.drumloops.native_ads

class NativeAdModel(var nativeAd: Any) : ViewTypeRecycler {
    override var nativeViewType: NativeViewType = NativeViewType.NativeAd
}
