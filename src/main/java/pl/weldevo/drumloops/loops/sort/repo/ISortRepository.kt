/*
 * Exposes the stored sort model for observation and a suspend write that replaces it.
 */
package pl.weldevo.drumloops.loops.sort.repo

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.loops.sort.model.SortModel

interface ISortRepository {

    fun getSortModel(): LiveData<SortModel>

    suspend fun updateSortModel(sortModel: SortModel)
}
