// Stand-in for Huawei Ads Kit (not served by the registries reachable here): an ad request.
package com.huawei.hms.ads

class AdParam private constructor() {

    class Builder {
        fun build() = AdParam()
    }
}
