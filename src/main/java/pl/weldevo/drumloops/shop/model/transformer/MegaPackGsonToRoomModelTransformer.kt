/*
 * Maps a parsed mega pack to its Room row; basic packs 1 and 2 give basicPackIds [1, 2] and
 * isBought false.
 */
package pl.weldevo.drumloops.shop.model.transformer

import pl.weldevo.drumloops.shop.model.gson.MegaPackGsonModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel

class MegaPackGsonToRoomModelTransformer {

    fun transform(model: MegaPackGsonModel) = MegaPackRoomModel(
        model.id,
        model.packName,
        model.sku,
        model.getBasicPacksList().map { it.id }
    )
}
