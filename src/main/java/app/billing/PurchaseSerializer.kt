package app.billing

import com.android.billingclient.api.Purchase
import org.json.JSONException

class PurchaseSerializer {

    @Throws(JSONException::class)
    fun parsePurchase(data: String) = data
        .split("|")
        .run {
            Purchase(get(0), get(1))
        }

    fun serialize(purchase: Purchase) = "${purchase.originalJson}|${purchase.signature}"
}
