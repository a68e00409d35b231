/*
 * Maps a parsed giga pack to its Room row, copying the three SKUs as read and replacing mega packs
 * by their ids; isBought starts false.
 */
package pl.weldevo.drumloops.shop.model.transformer

import pl.weldevo.drumloops.shop.model.gson.GigaPackGsonModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel

class GigaPackGsonToRoomModelTransformer {

    fun transform(model: GigaPackGsonModel) = GigaPackRoomModel(
        model.id,
        model.packName,
        model.sku,
        model.skuInfo,
        model.skuFirstOpen,
        model.getMegaPacksList().map { it.id }
    )
}
