/*
 * Deserialised basic pack; the transformer keeps only its loops' ids, read through getLoopsList
 * because the list is private.
 */
package pl.weldevo.drumloops.shop.model.gson

import androidx.annotation.Keep
import pl.weldevo.drumloops.loops.model.LoopModel

/**
 * A basic pack of the shop JSON; it holds loops.
 */
@Keep
class BasicPackGsonModel(
    val id: Int,
    val packName: String,
    val sku: String,
    private val loops: List<LoopModel>
) {
    fun getLoopsList() = loops
}
