/*
 * State and actions of the shop filters screen: the bpm bounds, the three chip lists and the genre
 * colors as LiveData.
 */
package pl.weldevo.drumloops.shop.filters.viewmodel

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel

interface IShopFiltersViewModel {
    val minBpm: LiveData<Int>
    val maxBpm: LiveData<Int>
    val measureSelectableStringList: LiveData<List<SelectableString>>
    val genreSelectableStringList: LiveData<List<SelectableString>>
    val tempoSelectableStringList: LiveData<List<SelectableString>>
    val genreColors: LiveData<List<GenreColor>>
    /**
     * The filter type says which of the three lists the chip belongs to.
     */
    fun changeSelectableStringState(selectableString: SelectableString, filterType: StringFilterType)
    fun sendOnFiltersUsedEventToAnalytics()
    /**
     * Takes a function that changes the stored model; BpmTrackingChangeListener passes its bpm
     * update through here.
     */
    fun updateFilters(function: (ShopFiltersModel) -> Unit)
}
