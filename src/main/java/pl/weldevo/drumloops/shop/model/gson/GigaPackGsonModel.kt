/*
 * Root of the shop JSON tree; the transformer copies its three SKUs unchanged and keeps only its
 * mega packs' ids.
 */
package pl.weldevo.drumloops.shop.model.gson

import androidx.annotation.Keep

/**
 * A giga pack of the shop JSON; it holds mega packs.
 */
@Keep
class GigaPackGsonModel(
    val id: Int,
    val packName: String,
    val sku: String,
    val skuInfo: String,
    val skuFirstOpen: String,
    private val megaPacks: List<MegaPackGsonModel>
) {
    fun getMegaPacksList() = megaPacks
}
