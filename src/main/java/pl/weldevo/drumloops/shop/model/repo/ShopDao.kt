/*
 * Room access to the three pack tables and the loop table. Every insert uses REPLACE, so a row
 * with the same id is deleted and written again from the model passed. The insert and
 * insertOrUpdate pairs therefore act the same. A model carrying the default isBought false stores
 * that value over a row that was bought.
 */
package pl.weldevo.drumloops.shop.model.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel

@Dao
interface ShopDao {

    @Query("select * from BasicPackRoomModel")
    fun getAllBasicPacks(): List<BasicPackRoomModel>

    @Query("select * from GigaPackRoomModel")
    fun getAllGigaPacks(): List<GigaPackRoomModel>

    @Query("select * from MegaPackRoomModel")
    fun getAllMegaPacks(): List<MegaPackRoomModel>

    /**
     * Available means not bought yet.
     */
    @Query("select * from BasicPackRoomModel where isBought = :isBought")
    fun getAllAvailableBasicPacks(isBought: Boolean = false): List<BasicPackRoomModel>

    /**
     * Callers using the default false get packs not yet bought; passing true would list the bought
     * ones instead.
     */
    @Query("select * from GigaPackRoomModel where isBought = :isBought")
    fun getAllAvailableGigaPacks(isBought: Boolean = false): List<GigaPackRoomModel>

    @Query("select * from MegaPackRoomModel where isBought = :isBought")
    fun getAllAvailableMegaPacks(isBought: Boolean = false): List<MegaPackRoomModel>

    /**
     * Room re-runs this query and emits a fresh list each time the table changes, for as long as
     * the LiveData is observed.
     */
    @Query("select * from BasicPackRoomModel")
    fun getAllBasicPacksLD(): LiveData<List<BasicPackRoomModel>>

    /**
     * One sku per row; a SKU shared by two packs appears twice.
     */
    @Query("select sku from BasicPackRoomModel")
    fun getAllBasicPacksSku(): List<String>

    @Query("select sku from GigaPackRoomModel")
    fun getAllGigaPacksSku(): List<String>

    @Query("select sku from MegaPackRoomModel")
    fun getAllMegaPacksSku(): List<String>

    /**
     * Shop loops live in the shared loop table and are told apart by isFromShop; the default picks
     * them.
     */
    @Query("select * from LoopModel where isFromShop = :isFromShop")
    fun getAllShopLoop(isFromShop: Boolean = true): List<LoopModel>

    /**
     * null when no row has this id.
     */
    @Query("select * from BasicPackRoomModel where id = :id")
    fun getBasicPack(id: Int): BasicPackRoomModel?

    @Query("select * from GigaPackRoomModel where id = :id")
    fun getGigaPack(id: Int): GigaPackRoomModel

    @Query("select * from MegaPackRoomModel where id = :id")
    fun getMegaPack(id: Int): MegaPackRoomModel?

    @Query("select * from LoopModel where id = :id")
    fun getLoop(id: Int): LoopModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBasicPack(model: BasicPackRoomModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGigaPack(model: GigaPackRoomModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMegaPack(model: MegaPackRoomModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateBasicPack(model: BasicPackRoomModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateGigaPack(model: GigaPackRoomModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateMegaPack(model: MegaPackRoomModel)
}
