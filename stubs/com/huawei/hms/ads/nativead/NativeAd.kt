// Stand-in for Huawei Ads Kit (not served by the registries reachable here): a plain native ad.
package com.huawei.hms.ads.nativead

import android.graphics.drawable.Drawable

class NativeAd(val title: String, val adSource: String?, val images: List<Image>) {

    class Image(val drawable: Drawable)
}
