/*
 * Room type converters that store a Purchase as its original JSON and signature joined by a pipe,
 * and split that text back on the pipe.
 */
package app.billing

import com.android.billingclient.api.Purchase
import androidx.room.TypeConverter
import org.json.JSONException

class PurchaseSerializer {

    @TypeConverter
    @Throws(JSONException::class)
    fun parsePurchase(data: String) = data
        .split("|")
        .run {
            Purchase(get(0), get(1))
        }

    @TypeConverter
    fun serialize(purchase: Purchase) = "${purchase.originalJson}|${purchase.signature}"
}
