/*
 * Filter storage: observed filters and genre colours, an edit through a receiver block, and a full
 * insert.
 */
package pl.weldevo.drumloops.filters.model.repo

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor

interface IFiltersRepo {
    val liveFiltersModel: LiveData<FiltersModel>
    val liveGenreColors: LiveData<List<GenreColor>>
    /**
     * The block runs with a FiltersModel as its receiver, for example { isNew = true }.
     */
    suspend fun updateFilters(block: FiltersModel.() -> Unit)
    suspend fun insertFilters(model: FiltersModel)
}
