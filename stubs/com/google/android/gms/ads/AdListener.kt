// Stand-in for Google Mobile Ads (not served by the registries reachable here).
package com.google.android.gms.ads

abstract class AdListener {

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}
