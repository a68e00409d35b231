package core.library.api.payments

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * SKU details as the store reports them: price is the formatted price (stored as column d),
 * priceMicros the price in millionths of the currency unit, originalJson the store's JSON (needed
 * to buy the SKU), premium whether the SKU is in the no-ads list.
 */
@Entity
open class SkuDetailsModel(
        @PrimaryKey open val sku: String,
        @ColumnInfo(name = "d") open val price: String,
        open val priceMicros: Long,
        open val originalJson: String? = null,
        open val premium: Boolean = false
)
