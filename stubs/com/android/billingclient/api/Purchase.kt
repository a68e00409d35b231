// Stand-in for Play Billing's Purchase (Play Billing is not served by the registries reachable
// here): c is the purchase JSON parsed.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {

    val c = JSONObject(originalJson)

    val purchaseToken: String
        get() = c.optString("purchaseToken")

    val sku: String
        get() = c.optString("productId")

    /**
     * Passes on the JSON's raw number, PURCHASED when absent, whereas Play Billing maps the JSON's
     * state onto these constants.
     */
    val purchaseState: Int
        get() = c.optInt("purchaseState", PurchaseState.PURCHASED)

    override fun equals(other: Any?) =
        other is Purchase && originalJson == other.originalJson && signature == other.signature

    override fun hashCode() = originalJson.hashCode()

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val a: List<Purchase>?)
}
