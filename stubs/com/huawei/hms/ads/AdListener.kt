// Stand-in for Huawei Ads Kit (not served by the registries reachable here).
package com.huawei.hms.ads

open class AdListener {

    open fun onAdFailed(errorCode: Int) {}

    open fun onAdClosed() {}
}
