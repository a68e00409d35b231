// Stand-in for Play Billing's BillingClient (Play Billing is not served by the registries reachable
// here). The one implementation is the in-process BillingClientImpl.
package com.android.billingclient.api

abstract class BillingClient {

    /**
     * Only OK is defined here, while Play Billing also defines error codes.
     */
    object BillingResponseCode {
        const val OK = 0
    }

    abstract fun isReady(): Boolean

    abstract fun startConnection(listener: BillingClientStateListener)

    abstract fun queryPurchases(skuType: String): Purchase.PurchasesResult
}
