/*
 * Contract for the shop's local store of three pack tiers, shop loops, the imported shop JSON
 * version and the shop's first opening. Packs point to their children by id lists, so a caller
 * walks a giga pack down through getMegaPack and getBasicPack. Those two return null for an id
 * with no row, while getGigaPack and getLoop are declared non-null. Reads return plain values,
 * whereas most writes are suspend functions; insertShopFirstOpen is not.
 */
package pl.weldevo.drumloops.shop.model.repo

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel
import pl.weldevo.drumloops.utils.model.shop.ShopVersionRoomModel
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenModel

interface IShopRepository {
    fun getAllShopLoops(): List<LoopModel>
    fun getLoop(id: Int): LoopModel
    fun allGigaPacks(): List<GigaPackRoomModel>
    fun allMegaPacks(): List<MegaPackRoomModel>
    fun allBasicPacks(): List<BasicPackRoomModel>
    fun getAllAvailableGigaPacks(): List<GigaPackRoomModel>
    fun getAllAvailableMegaPacks(): List<MegaPackRoomModel>
    fun getAllAvailableBasicPacks(): List<BasicPackRoomModel>
    fun getAllBasicPackLD(): LiveData<List<BasicPackRoomModel>>
    fun getAllGigaPacksSku(): List<String>
    fun getAllMegaPacksSku(): List<String>
    fun getAllBasicPacksSku(): List<String>
    fun getGigaPack(id: Int): GigaPackRoomModel
    fun getMegaPack(id: Int): MegaPackRoomModel?
    fun getBasicPack(id: Int): BasicPackRoomModel?
    suspend fun insertGigaPack(model: GigaPackRoomModel)
    suspend fun insertMegaPack(model: MegaPackRoomModel)
    suspend fun insertBasicPack(model: BasicPackRoomModel)
    suspend fun insertOrUpdateGigaPack(model: GigaPackRoomModel)
    suspend fun insertOrUpdateMegaPack(model: MegaPackRoomModel)
    suspend fun insertOrUpdateBasicPack(model: BasicPackRoomModel)
    /**
     * null before any shop JSON version has been stored.
     */
    fun getLastShopVersion(): ShopVersionRoomModel?
    suspend fun updateShopJsonVersion(version: Int)
    /**
     * null until the shop's first opening has been recorded.
     */
    fun getShopFirstOpen(): ShopFirstOpenModel?
    fun insertShopFirstOpen(shopFirstOpen: ShopFirstOpenModel)
}
