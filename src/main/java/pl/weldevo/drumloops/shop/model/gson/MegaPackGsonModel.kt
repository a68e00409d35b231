/*
 * Middle tier of the shop JSON tree; on import only the ids of its basic packs survive.
 */
package pl.weldevo.drumloops.shop.model.gson

import androidx.annotation.Keep

/**
 * A mega pack of the shop JSON; it holds basic packs.
 */
@Keep
class MegaPackGsonModel(
    val id: Int,
    val packName: String,
    val sku: String,
    private val basicPacks: List<BasicPackGsonModel>
) {
    fun getBasicPacksList() = basicPacks
}
