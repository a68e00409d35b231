// Stand-in for Play Billing's SkuDetails (Play Billing is not served by the registries reachable
// here): a is the JSON the store gave, b the same JSON parsed.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val a: String) {

    val b = JSONObject(a)

    val originalJson: String
        get() = a

    val sku: String
        get() = b.optString("productId")

    val type: String
        get() = b.optString("type")

    val price: String
        get() = b.optString("price")

    val priceAmountMicros: Long
        get() = b.optLong("price_amount_micros")

    /** Package name of the SKU, empty when the store gives none. */
    fun c(): String = b.optString("packageName")
}
