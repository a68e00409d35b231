package app.billing

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.android.billingclient.api.Purchase

@Entity
class CachedPurchase(
    val data: Purchase
) {

    /**
     * Zero lets Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * Not a table column; it is taken from data each time the object is constructed.
     */
    @Ignore
    val purchaseToken: String = data.purchaseToken

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is CachedPurchase -> this.data == other.data
            is Purchase -> this.data == other
            else -> false
        }
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "CachedPurchase(data=$data)"
    }
}
