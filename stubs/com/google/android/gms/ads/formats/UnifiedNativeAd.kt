// Stand-in for Google Mobile Ads (not served by the registries reachable here): a plain native ad.
package com.google.android.gms.ads.formats

import android.graphics.drawable.Drawable

class UnifiedNativeAd(val headline: String, val body: String, val icon: Image, val advertiser: String?) {

    class Image(val drawable: Drawable)
}
