/*
 * The storage contract for the shop filters row, both live and one-shot, plus the genre colors.
 */
package pl.weldevo.drumloops.shop.filters.repo

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.filters.model.GenreColor

interface IShopFiltersRepository {
    fun getShopLiveFiltersModel(): LiveData<ShopFiltersModel>
    suspend fun getShopFiltersModel(): ShopFiltersModel?
    suspend fun updateShopFilters(block: ShopFiltersModel.() -> Unit)
    suspend fun insertShopFilters(model: ShopFiltersModel)
    suspend fun resetShopFilters()
    suspend fun getShopGenreColors(): List<GenreColor>
}
