/*
 * Maps a parsed basic pack to its Room row; for example, loops with ids 4 and 7 give loopIds [4,
 * 7] and isBought false.
 */
package pl.weldevo.drumloops.shop.model.transformer

import pl.weldevo.drumloops.shop.model.gson.BasicPackGsonModel
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel

class BasicPackGsonToRoomModeTransformer {

    fun transform(model: BasicPackGsonModel) = BasicPackRoomModel(
        model.id,
        model.packName,
        model.sku,
        model.getLoopsList().map { it.id }
    )
}
