/*
 * Room row of a mega pack; its basic packs are an id list that can be resolved one by one with the
 * repository's getBasicPack.
 */
package pl.weldevo.drumloops.shop.model.room

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class MegaPackRoomModel(
    @PrimaryKey
    val id: Int,
    val packName: String,
    val sku: String,
    @JvmField val basicPackIds: List<Int>,
    val isBought: Boolean = false
) {
    fun getBasicPackIds() = basicPackIds
}
