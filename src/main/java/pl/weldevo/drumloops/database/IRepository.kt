/*
 * The whole storage contract in one interface: the inherited feature interfaces plus arrangement
 * and first-open access. Reads that return LiveData are observed. getCurrent, getFirstOpen and
 * insertFirstOpen are plain calls that run on the calling thread, and the two suspend functions
 * must run in a coroutine.
 */
package pl.weldevo.drumloops.database

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.filters.model.repo.IFiltersRepo
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.model.repo.ILoopsRepository
import pl.weldevo.drumloops.loops.sort.repo.ISortRepository
import pl.weldevo.drumloops.menu.settings.ISettingsRepo
import pl.weldevo.drumloops.payment.IRewardAdRepository
import pl.weldevo.drumloops.shop.filters.repo.IShopFiltersRepository
import pl.weldevo.drumloops.shop.model.repo.IShopRepository
import pl.weldevo.drumloops.utils.ILoopsJsonVersion
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenModel

/**
 * Everything the app stores, in one place; the view models take the narrower interfaces.
 */
interface IRepository : ILoopsRepository, IFiltersRepo, ISortRepository, IShopFiltersRepository,
    IShopRepository, ISettingsRepo, ILoopsJsonVersion, IRewardAdRepository {

    /**
     * Loops for the given ids, delivered as LiveData.
     */
    fun getListOfLoops(ids: List<Int>): LiveData<List<LoopModel>>

    fun getAll(): LiveData<List<ArrangementModel>>
    fun getArrModelById(id: Int): LiveData<ArrangementModel>
    /**
     * Blocking counterpart of getCurrentSet, returning a single value instead of LiveData.
     */
    fun getCurrent(): ArrangementModel
    fun getCurrentSet(): LiveData<ArrangementModel>
    /**
     * Returns the stored row id, which for a new arrangement is its generated arrId.
     */
    suspend fun insert(model: ArrangementModel): Long
    suspend fun saveCurrent(model: ArrangementModel)
    /**
     * Non-suspending, so it runs on the caller's thread, as the rename dialog's callback does.
     */
    fun update(arr: ArrangementModel)
    fun delete(arr: ArrangementModel)

    /**
     * Nullable because the first-open record may not exist yet.
     */
    fun getFirstOpen(): FirstOpenModel?
    fun insertFirstOpen(firstOpen: FirstOpenModel)
}
