/*
 * Room row of a giga pack, holding its three SKUs and its mega packs as ids.
 */
package pl.weldevo.drumloops.shop.model.room

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * skuInfo is the product showing the regular price, sku the one sold now; skuFirstOpen is sold
 * while the first-open sale lasts.
 */
@Keep
@Entity
data class GigaPackRoomModel(
    @PrimaryKey
    val id: Int,
    val packName: String,
    val sku: String,
    val skuInfo: String,
    @JvmField val skuFirstOpen: String,
    @JvmField val megaPackIds: List<Int>,
    val isBought: Boolean = false
) {
    fun getSkuFirstOpen() = skuFirstOpen

    fun getMegaPackIds() = megaPackIds
}
