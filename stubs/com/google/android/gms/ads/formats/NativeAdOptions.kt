// Stand-in for Google Mobile Ads (not served by the registries reachable here).
package com.google.android.gms.ads.formats

class NativeAdOptions private constructor() {

    class Builder {
        fun build() = NativeAdOptions()
    }
}
