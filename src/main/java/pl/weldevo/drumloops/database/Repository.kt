/*
 * Gathers the app's data access behind one repository by taking each DAO from a single
 * LoopsDatabase and mostly forwarding calls to it unchanged. Several LiveData and Flow streams are
 * built once at construction, so every caller of their getters shares the same instance. The one
 * piece of in-memory state, loopsBought, is set by setLoopsBought and stamped onto every loop
 * later passed to insertNewLoops. Arrangement inserts and updates also log an analytics event.
 * Filter updates read the stored row, let the caller mutate it and write it back.
 */
package pl.weldevo.drumloops.database

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.Flow
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.arrangement.model.CurrentSetArrangementModel
import pl.weldevo.drumloops.arrangement.model.repo.ArrDao
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.repo.FiltersDao
import pl.weldevo.drumloops.loops.model.CurrentSetLoopModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.model.repo.LoopModelDao
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.loops.sort.repo.SortDao
import pl.weldevo.drumloops.menu.settings.SettingsDao
import pl.weldevo.drumloops.menu.settings.SettingsModel
import pl.weldevo.drumloops.payment.IRewardAdRepository
import pl.weldevo.drumloops.payment.RewardAdDao
import pl.weldevo.drumloops.payment.RewardAdModel
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersDao
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel
import pl.weldevo.drumloops.shop.model.repo.ShopDao
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenDao
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenModel
import pl.weldevo.drumloops.utils.model.loop.LoopsJsonVersionDao
import pl.weldevo.drumloops.utils.model.loop.LoopsJsonVersionModel
import pl.weldevo.drumloops.utils.model.shop.ShopVersionDao
import pl.weldevo.drumloops.utils.model.shop.ShopVersionRoomModel
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenDao
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenModel

/**
 * The IRewardAdRepository members are implemented by class delegation, so rewardsDao() is called
 * once while the object is built and every reward-ad call forwards to that one DAO instance.
 */
class Repository(
    private val loopsDatabase: LoopsDatabase,
    private val firebaseAnalytics: FirebaseAnalytics
) : IRepository, IRewardAdRepository by loopsDatabase.rewardsDao() {

    /**
     * Each DAO is fetched once here and reused for the repository's lifetime rather than requested
     * per call.
     */
    private val loopModelDao = loopsDatabase.loopModelDao()
    private val filtersDao = loopsDatabase.filtersDao()
    private val settingsDao = loopsDatabase.settingsDao()
    private val sortDao = loopsDatabase.sortDao()
    private val arrDao = loopsDatabase.arrDao()
    private val loopJsonDao = loopsDatabase.loopsJsonVersionDao()
    private val shopDao = loopsDatabase.shopDao()
    private val shopFiltersDao = loopsDatabase.shopFiltersDao()
    private val shopJsonVersionDao = loopsDatabase.shopJsonVersionDao()
    private val shopFirstOpenDao = loopsDatabase.shopFirstOpenDao()
    private val firstOpenDao = loopsDatabase.firstOpenDao()
    /**
     * These two streams are created once, so getAllLoops and getAllLoopsList hand every observer
     * the same query result source instead of opening a new one per call.
     */
    private val allLoops = loopModelDao.getAllLoops()
    private val allLoopsList = loopModelDao.getAllLoopsList()
    /**
     * When no filters row is stored the DAO emits null, and a default FiltersModel is substituted
     * so observers always receive a non-null model.
     */
    override val liveFiltersModel = filtersDao.getLiveFilters().map {
        it ?: FiltersModel()
    }
    private val lastPlayingLoopModel = loopModelDao.getLastLoopLd()
    /**
     * This calls getAllLoops() again instead of reusing allLoops, so it observes its own source.
     * It emits one GenreColor per loop without removing repeats, e.g. three loops of one genre
     * give three entries for that genre.
     */
    override val liveGenreColors = loopModelDao.getAllLoops().map {
        it.map {
            GenreColor(it.genre, it.genreColor)
        }
    }
    private val allBasicPackLD =  shopDao.getAllBasicPacksLD()
    // Loops that an import stores after premium was reported come unlocked as well.
    private var loopsBought = false

    /**
     * The bundle carries only the loop count, e.g. an arrangement of 4 loops logs "arr_item" with
     * the value 4.
     */
    private fun sendInfoToAnalytics(model: ArrangementModel) {
        val bundle = Bundle()
        bundle.putInt("Arr components size", model.loops.size)
        firebaseAnalytics.logEvent("arr_item", bundle)
    }


    override fun allBasicPacks() = shopDao.getAllBasicPacks()

    override fun allGigaPacks() = shopDao.getAllGigaPacks()

    override fun allMegaPacks() = shopDao.getAllMegaPacks()

    override fun delete(arr: ArrangementModel) = arrDao.deleteArrModel(arr)

    /**
     * Not part of IRepository; it returns null when no filters row exists, which makes
     * updateFilters skip its block.
     */
    suspend fun filtersModel(): FiltersModel? = filtersDao.filtersModel()

    override fun getAll(): LiveData<List<ArrangementModel>> =
        arrDao.getArrModelList()


    override fun getAllAvailableBasicPacks() = shopDao.getAllAvailableBasicPacks()

    override fun getAllAvailableGigaPacks() = shopDao.getAllAvailableGigaPacks()

    override fun getAllAvailableMegaPacks() = shopDao.getAllAvailableMegaPacks()

    override fun getAllBasicPackLD(): LiveData<List<BasicPackRoomModel>> = allBasicPackLD

    override fun getAllBasicPacksSku() = shopDao.getAllBasicPacksSku()

    override fun getAllGigaPacksSku() = shopDao.getAllGigaPacksSku()

    override fun getAllLoops() = allLoops

    override fun getAllLoopsList(): Flow<List<LoopModel>> = allLoopsList

    override fun getAllMegaPacksSku() = shopDao.getAllMegaPacksSku()

    override fun getAllShopLoops() = shopDao.getAllShopLoop()

    override fun getArrModelById(id: Int): LiveData<ArrangementModel> =
        arrDao.getArrModelById(id)

    override fun getBasicPack(id: Int) = shopDao.getBasicPack(id)

    override fun getCurrent(): ArrangementModel = arrDao.getLastPlayedArr()

    override suspend fun getCurrentLoop() = loopModelDao.getCurrentLoop()

    override fun getCurrentSet(): LiveData<ArrangementModel> =
        arrDao.getLastPlayedArrLD()

    override suspend fun getDistinctGenre(): List<String> = loopModelDao.getDistinctGenre()

    override suspend fun getDistinctMeasures(): List<String> = loopModelDao.getDistinctMeasures()

    override suspend fun getDistinctTempos(): List<String> = loopModelDao.getDistinctTempos()

    override fun getFirstOpen(): FirstOpenModel? = firstOpenDao.getFirstOpenModel()

    override fun getGigaPack(id: Int) = shopDao.getGigaPack(id)

    override fun getLastPlayingLoopModel() = lastPlayingLoopModel

    override fun getLastShopVersion() = shopJsonVersionDao.getLastShopJsonVersion()

    override fun getLastVersion(): LoopsJsonVersionModel? = loopJsonDao.getLastJsonVersion()

    override fun getListOfLoops(ids: List<Int>) =
        loopModelDao.getArrLoopsList(ids)

    override fun getLoop(id: Int) = shopDao.getLoop(id)

    override fun getLoopWithId(id: Int): LiveData<LoopModel?> =
        loopModelDao.getLoopWithId(id)

    override fun getMegaPack(id: Int) = shopDao.getMegaPack(id)

    override fun getSettings(): LiveData<SettingsModel> = settingsDao.getSettings()

    override suspend fun getShopFiltersModel(): ShopFiltersModel? = shopFiltersDao.getShopFiltersModel()

    override fun getShopFirstOpen() = shopFirstOpenDao.getShopFirstOpenModel()

    /**
     * Unlike liveGenreColors, this maps a one-time shop loop read, so the result does not follow
     * later changes.
     */
    override suspend fun getShopGenreColors(): List<GenreColor> =
        shopDao.getAllShopLoop().map {
            GenreColor(it.genre, it.genreColor)
        }

    override fun getShopLiveFiltersModel(): LiveData<ShopFiltersModel> =
        shopFiltersDao.getLiveShopFiltersModel()

    /**
     * As with the filters stream, a missing sort row is replaced by a default SortModel.
     */
    override fun getSortModel(): LiveData<SortModel> = sortDao.getSortModel().map { it ?: SortModel() }

    /**
     * The analytics event is sent before the insert, so it is logged even if the insert then
     * throws.
     */
    override suspend fun insert(model: ArrangementModel): Long {
        sendInfoToAnalytics(model)
        return arrDao.insert(model)
    }

    override suspend fun insertBasicPack(model: BasicPackRoomModel) =
        shopDao.insertBasicPack(model)

    override suspend fun insertFilters(model: FiltersModel) = filtersDao.insertFilters(model)

    override fun insertFirstOpen(firstOpen: FirstOpenModel) = firstOpenDao.insertFirstOpen(firstOpen)

    override suspend fun insertGigaPack(model: GigaPackRoomModel) =
        shopDao.insertGigaPack(model)

    override suspend fun insertMegaPack(model: MegaPackRoomModel) =
        shopDao.insertMegaPack(model)

    /**
     * onEach sets the flag on each passed model in place and returns the same list, so the
     * caller's objects are changed too. With loopsBought true, every inserted loop is stored with
     * allLoopsBought true.
     */
    override suspend fun insertNewLoops(list: List<LoopModel>) =
        loopModelDao.insert(list.onEach { it.allLoopsBought = loopsBought })

    override suspend fun insertOrUpdateBasicPack(model: BasicPackRoomModel) {
        shopDao.insertOrUpdateBasicPack(model)
    }


    override suspend fun insertOrUpdateGigaPack(model: GigaPackRoomModel) {
        shopDao.insertOrUpdateGigaPack(model)
    }

    override suspend fun insertOrUpdateMegaPack(model: MegaPackRoomModel) {
        shopDao.insertOrUpdateMegaPack(model)
    }

    override suspend fun insertShopFilters(model: ShopFiltersModel) =
        shopFiltersDao.insertShopFilters(model)

    override fun insertShopFirstOpen(shopFirstOpen: ShopFirstOpenModel) = shopFirstOpenDao.insertShopFirstOpen(shopFirstOpen)

    override suspend fun resetFilters() = loopsDatabase.resetFilters()

    override suspend fun resetShopFilters() = loopsDatabase.resetShopFilters()

    /**
     * Only the arrangement's id is stored as the current set; getCurrent and getCurrentSet then
     * resolve the full arrangement through arrDao.
     */
    override suspend fun saveCurrent(model: ArrangementModel) =
        arrDao.saveCurrentArr(CurrentSetArrangementModel(model.arrId))

    override suspend fun saveCurrentLoop(model: LoopModel) =
        loopModelDao.saveCurrentLoop(CurrentSetLoopModel(model.id))

    /**
     * The in-memory flag is set before the stored loops are updated, so loops imported afterwards
     * match rows that already exist.
     */
    override suspend fun setLoopsBought(loopsBought: Boolean) {
        this.loopsBought = loopsBought
        loopModelDao.updateLoopsBought(loopsBought)
    }

    /**
     * Here analytics is logged after the DAO update, the reverse of the order in insert.
     */
    override fun update(arr: ArrangementModel) {
        arrDao.updateArr(arr)
        sendInfoToAnalytics(arr)
    }

    /**
     * The DAO receives a shallow copy made by the data class copy() rather than the caller's
     * instance.
     */
    override suspend fun updateCopy(model: LoopModel) = loopModelDao.update(model.copy())

    /**
     * This is a read-modify-write. The current row is loaded, the block mutates that object, and
     * the result is saved through insertFilters. If no row exists, the block never runs and
     * nothing is written.
     */
    override suspend fun updateFilters(block: FiltersModel.() -> Unit) {
        filtersModel()?.run {
            block()
            insertFilters(this)
        }
    }

    /**
     * Each call wraps the number in a new LoopsJsonVersionModel. getLastVersion later reads the
     * last stored version back through the same DAO.
     */
    override suspend fun updateLoopJsonVersion(version: Int) =
        loopJsonDao.insertJsonVersion(LoopsJsonVersionModel(lastJsonVersion = version))

    override suspend fun updateSettings(model: SettingsModel) =
        settingsDao.insertOrUpdateSettings(model)

    /**
     * This is the same read-mutate-save pattern as updateFilters, applied to the shop filters row.
     * A missing row means the block is skipped.
     */
    override suspend fun updateShopFilters(block: ShopFiltersModel.() -> Unit) {
        getShopFiltersModel()?.run {
            block()
            insertShopFilters(this)
        }
    }

    /**
     * This mirrors updateLoopJsonVersion for the shop catalogue, and getLastShopVersion reads the
     * value back.
     */
    override suspend fun updateShopJsonVersion(version: Int) =
        shopJsonVersionDao.insertShopJsonVersion(ShopVersionRoomModel(lastJsonVersion = version))


    override suspend fun updateSortModel(model: SortModel) =
        sortDao.insertOrUpdateSortModel(model)

}
