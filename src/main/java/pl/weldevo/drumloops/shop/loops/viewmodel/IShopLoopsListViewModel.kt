/*
 * The contract of the shop's pack screen: pack headers with prices, the pack's filtered loops, the
 * filter state and preview playback.
 */
package pl.weldevo.drumloops.shop.loops.viewmodel

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel

interface IShopLoopsListViewModel {

    /**
     * Passed through from the loop player so rows can show what is previewing.
     */
    val loopPlayerStateEvents: LiveData<LoopPlayerStateModel>
    val playerProgress: LiveData<Float>
    /** Loops left by the shop filters and loops of the pack. */
    val filtersResult: LiveData<Pair<Int, Int>>
    val isFiltersOn: LiveData<Boolean>
    val liveShopFilters: LiveData<ShopFiltersModel>
    /**
     * In ShopLoopsListViewModel, this is fixed when the view model is built.
     */
    val isFirstOpenSaleTime: LiveData<Boolean>
    val liveGenreColors: LiveData<List<GenreColor>>

    fun stopPlayer()
    fun playStopClick(loop: LoopModel)
    fun resetFilters()
    /**
     * Each getter takes a pack id; the loops getters return the loops left by the stored filters.
     */
    fun getBasicPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel>
    fun getMegaPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel>
    fun getGigaPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel>
    fun getBasicPackLoops(packId: Int): LiveData<List<LoopModel>>
    fun getMegaPackLoops(packId: Int): LiveData<List<LoopModel>>
    fun getGigaPackLoops(packId: Int): LiveData<List<LoopModel>>
}
