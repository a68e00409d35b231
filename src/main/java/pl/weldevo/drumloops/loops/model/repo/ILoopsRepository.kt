/*
 * Declares the loop data operations the view model relies on: observable loop lists and single
 * loops, distinct genre, measure and tempo values for the filters, writes for edited, current, new
 * and bought loops, and the stored filters.
 */
package pl.weldevo.drumloops.loops.model.repo

import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.loops.model.LoopModel

interface ILoopsRepository {
    fun getAllLoopsList(): Flow<List<LoopModel>>
    suspend fun getDistinctGenre(): List<String>
    suspend fun getDistinctMeasures(): List<String>
    suspend fun getDistinctTempos(): List<String>
    fun getAllLoops(): LiveData<List<LoopModel>>
    fun getLoopWithId(id: Int): LiveData<LoopModel?>
    suspend fun updateCopy(loop: LoopModel)
    fun getLastPlayingLoopModel(): LiveData<LoopModel?>
    suspend fun saveCurrentLoop(loop: LoopModel)
    suspend fun getCurrentLoop(): LoopModel?
    suspend fun insertNewLoops(list: List<LoopModel>)
    suspend fun setLoopsBought(bought: Boolean)
    val liveFiltersModel: LiveData<FiltersModel>
    suspend fun resetFilters()
}
