// Stand-in for Huawei Ads Kit (not served by the registries reachable here).
package com.huawei.hms.ads

import android.content.Context

object HwAds {
    /**
     * Does nothing here, whereas Ads Kit initializes its SDK.
     */
    fun init(context: Context) {}
}
