/*
 * Exposes filter and sort state from two repositories as LiveData for the UI and sends user edits
 * back to them. Each filter field is mapped from the repository's single live FiltersModel, so all
 * of them re-emit together whenever that model changes. Every write runs in a viewModelScope
 * coroutine, which is cancelled when the ViewModel is cleared. Sort clicks are also logged to
 * Firebase Analytics under one label per sort category.
 */
package pl.weldevo.drumloops.filters.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.filters.model.repo.IFiltersRepo
import pl.weldevo.drumloops.loops.sort.model.Sort
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.loops.sort.repo.ISortRepository

class FiltersViewModel(
    private val filtersRepo: IFiltersRepo,
    private val sortRepo: ISortRepository,
    private val firebaseAnalytics: FirebaseAnalytics
) : ViewModel(), IFiltersViewModel {

    override val genreColors: LiveData<List<GenreColor>> =
        filtersRepo.liveGenreColors

    /**
     * Each map re-runs on every FiltersModel emission, even when only an unrelated field changed.
     */
    override val minBpm: LiveData<Int> =
        filtersRepo.liveFiltersModel.map { it.minBpm }

    override val maxBpm: LiveData<Int> =
        filtersRepo.liveFiltersModel.map { it.maxBpm }

    override val isFavouriteOnlySelected: LiveData<Boolean> =
        filtersRepo.liveFiltersModel.map { it.isFavourite }

    override val isNewOnlySelected: LiveData<Boolean> =
        filtersRepo.liveFiltersModel.map { it.isNew }

    override val measureSelectableStringList: LiveData<List<SelectableString>> =
        filtersRepo.liveFiltersModel.map { it.measure }

    override val genreSelectableStringList: LiveData<List<SelectableString>> =
        filtersRepo.liveFiltersModel.map { it.genre }

    override val tempoSelectableStringList: LiveData<List<SelectableString>> =
        filtersRepo.liveFiltersModel.map { it.tempo }

    override val sortModel: LiveData<SortModel> =
        sortRepo.getSortModel()

    override fun changeSelectableStringState(
        selectableString: SelectableString,
        filterType: StringFilterType
    ) {
        // Matching is by string within the list the filter type picks, and the matched entry's
        // isSelected is flipped in place inside the repository's update lambda. If no entry
        // matches, nothing is flipped, but updateFilters is still called.
        viewModelScope.launch {
            when (filterType) {
                StringFilterType.MEASURE -> {
                    filtersRepo.updateFilters {
                        measure.find {
                            it.string == selectableString.string
                        }?.let { it.isSelected = !it.isSelected }
                    }
                }
                StringFilterType.TEMPO -> {
                    filtersRepo.updateFilters {
                        tempo.find {
                            it.string == selectableString.string
                        }?.let { it.isSelected = !it.isSelected }
                    }
                }
                StringFilterType.GENRE -> {
                    filtersRepo.updateFilters {
                        genre.find {
                            it.string == selectableString.string
                        }?.let { it.isSelected = !it.isSelected }
                    }
                }
            }
        }
    }

    override fun sendOnSortClickToAnalytics(selectableString: SelectableString) {
        viewModelScope.launch {
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.QUANTITY,
                when (Sort.valueOf(selectableString.string)) {
                    Sort.DEFAULT -> "Sort by default"
                    // Ascending and descending share one label, so the logged event does not
                    // record direction.
                    Sort.NAME_ASCENDING, Sort.NAME_DESCENDING -> "Sort by name"
                    Sort.BPM_ASCENDING, Sort.BPM_DESCENDING -> "Sort by bpm"
                    Sort.RATING_ASCENDING, Sort.RATING_DESCENDING -> "Sort by rating"
                }
            )
            firebaseAnalytics.logEvent("sort_item", bundle)
        }
    }

    /**
     * The lambda is handed to the repository unchanged, and the repository decides how it is
     * applied.
     */
    override fun updateFilters(function: (FiltersModel) -> Unit) {
        viewModelScope.launch {
            filtersRepo.updateFilters(function)
        }
    }

    override fun updateSortModel(selectableString: SelectableString) {
        viewModelScope.launch {
            val newSortModel = SortModel(sortBy = Sort.valueOf(selectableString.string))
            // Tapping an entry that is already selected clears the sort. For example, a selected
            // NAME_ASCENDING stores DEFAULT, while an unselected one stores NAME_ASCENDING.
            if (selectableString.isSelected) newSortModel.sortBy = Sort.DEFAULT
            sortRepo.updateSortModel(newSortModel)
        }
    }
}
