/*
 * What a filter screen reads and calls: LiveData for each filter part, for genre colours and for
 * the sort, plus the edits. A chip tap comes back with its StringFilterType so the right list
 * changes. The bpm bounds and flags are set through updateFilters, and a sort tap goes both to
 * updateSortModel and to analytics.
 */
package pl.weldevo.drumloops.filters.viewmodel

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.loops.sort.model.SortModel

interface IFiltersViewModel {
    val genreColors: LiveData<List<GenreColor>>
    val minBpm: LiveData<Int>
    val maxBpm: LiveData<Int>
    val isFavouriteOnlySelected: LiveData<Boolean>
    val isNewOnlySelected: LiveData<Boolean>
    val measureSelectableStringList: LiveData<List<SelectableString>>
    val genreSelectableStringList: LiveData<List<SelectableString>>
    val tempoSelectableStringList: LiveData<List<SelectableString>>
    val sortModel: LiveData<SortModel>
    fun changeSelectableStringState(selectableString: SelectableString, filterType: StringFilterType)
    fun sendOnSortClickToAnalytics(selectableString: SelectableString)
    /**
     * The block runs with a FiltersModel as its receiver, for example { minBpm = 80 }.
     */
    fun updateFilters(function: FiltersModel.() -> Unit)
    fun updateSortModel(selectableString: SelectableString)
}
