/*
 * Exposes the shop's filter state to the UI as LiveData and writes user edits back through the
 * repository. Each filter field is a separate map over the repository's live filters model, so one
 * model update can refresh every field. Toggles and free-form edits run in viewModelScope through
 * updateShopFilters. Genre colours load once when the ViewModel is built, and filter use is logged
 * to FirebaseAnalytics.
 */
package pl.weldevo.drumloops.shop.filters.viewmodel

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.filters.adapter.StringFilterType
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.shop.filters.repo.IShopFiltersRepository
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel

class ShopFiltersViewModel(
    val shopFiltersRepo: IShopFiltersRepository,
    private val firebaseAnalytics: FirebaseAnalytics
) : ViewModel(),
    IShopFiltersViewModel {

    /**
     * Map-derived LiveData observes its source only while it has active observers, so these fields
     * update only while the UI watches them.
     */
    override val minBpm: LiveData<Int> = shopFiltersRepo.getShopLiveFiltersModel().map { it.minBpm }
    override val maxBpm: LiveData<Int> = shopFiltersRepo.getShopLiveFiltersModel().map { it.maxBpm }
    override val measureSelectableStringList: LiveData<List<SelectableString>> =
        shopFiltersRepo.getShopLiveFiltersModel().map { it.measure }
    override val genreSelectableStringList: LiveData<List<SelectableString>> =
        shopFiltersRepo.getShopLiveFiltersModel().map { it.genre }
    override val tempoSelectableStringList: LiveData<List<SelectableString>> =
        shopFiltersRepo.getShopLiveFiltersModel().map { it.tempo }

    /**
     * This has no value until the repository call launched in init returns.
     */
    private val _genreColors = MutableLiveData<List<GenreColor>>()
    override val genreColors: LiveData<List<GenreColor>> get() = _genreColors

    /**
     * Entries are matched by their string, not by instance, so the passed object need not come
     * from the model. Tapping "4/4" under MEASURE flips the first measure entry whose string is
     * "4/4". If nothing matches, find returns null and the update changes nothing.
     */
    override fun changeSelectableStringState(selectableString: SelectableString, filterType: StringFilterType) {
        viewModelScope.launch {
            when (filterType) {
                StringFilterType.MEASURE -> shopFiltersRepo.updateShopFilters {
                    measure.find { measure -> measure.string == selectableString.string }?.apply {
                        isSelected = !isSelected
                    }
                }
                StringFilterType.TEMPO -> shopFiltersRepo.updateShopFilters {
                    tempo.find { tempo -> tempo.string == selectableString.string }?.apply {
                        isSelected = !isSelected
                    }
                }
                StringFilterType.GENRE -> shopFiltersRepo.updateShopFilters {
                    genre.find { genre -> genre.string == selectableString.string }?.apply {
                        isSelected = !isSelected
                    }
                }
            }
        }
    }

    /**
     * viewModelScope runs on the main dispatcher, which makes the direct value assignment legal.
     * The load is cancelled if the ViewModel is cleared first.
     */
    init {
        viewModelScope.launch {
            val shopGenreColors = shopFiltersRepo.getShopGenreColors()
            _genreColors.value = shopGenreColors
        }
    }

    override fun sendOnFiltersUsedEventToAnalytics() {
        // The QUANTITY parameter carries a fixed text message rather than a number.
        val bundle = bundleOf(FirebaseAnalytics.Param.QUANTITY to "Shop filters was used")
        firebaseAnalytics.logEvent("shop_item", bundle)
    }

    /**
     * Returns at once, before the edit is applied. The edit is dropped if the ViewModel is cleared
     * first.
     */
    override fun updateFilters(function: (ShopFiltersModel) -> Unit) {
        viewModelScope.launch { shopFiltersRepo.updateShopFilters(function) }
    }
}
