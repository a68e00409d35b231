/*
 * Backs the screen of one pack: its header, its loops and their previews. Pack loops are gathered
 * by walking from giga to mega to basic packs to loop ids, then filtered once by the stored shop
 * filters in viewModelScope. Headers re-map each SKU details emission, so prices fill in once they
 * are known. Previews go straight to the shared loop player.
 */
package pl.weldevo.drumloops.shop.loops.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import core.library.api.payments.SkuDetailsModel
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.shop.filters.repo.IShopFiltersRepository
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel
import pl.weldevo.drumloops.shop.model.repo.IShopRepository
import pl.weldevo.gms.payments.SkuDetailsDao

/**
 * Packs carry full SKUs, so the in-app billing id the screen passes is not needed to find them.
 */
class ShopLoopsListViewModel(
    private val shopRepository: IShopRepository,
    private val shopFiltersRepository: IShopFiltersRepository,
    private val loopsPlayer: ILoopsPlayer,
    skuDetailsDao: SkuDetailsDao
) : ViewModel(), IShopLoopsListViewModel {

    /**
     * A live list of stored SKU details; each pack header maps over it.
     */
    private val skuDetails = skuDetailsDao.getWeldevoSkuDetailsLiveData()
    private val _filtersResult = MutableLiveData<Pair<Int, Int>>()
    private val _liveGenreColors = MutableLiveData<List<GenreColor>>()

    override val loopPlayerStateEvents = loopsPlayer.loopPlayerStateEvents
    override val playerProgress = loopsPlayer.playerProgressLoop
    override val filtersResult: LiveData<Pair<Int, Int>> get() = _filtersResult
    override val liveShopFilters = shopFiltersRepository.getShopLiveFiltersModel()
    /**
     * True as soon as any bound or chip differs from the defaults.
     */
    override val isFiltersOn = liveShopFilters.map { !it.isDefault() }
    // Same rule as MainViewModel: no stored shop open counts as sale time.
    override val isFirstOpenSaleTime: LiveData<Boolean> =
        MutableLiveData(shopRepository.getShopFirstOpen()?.checkIsFirstOpenSaleTime() ?: true)
    override val liveGenreColors: LiveData<List<GenreColor>> get() = _liveGenreColors

    /**
     * Genre colors load once; later repository changes are not picked up.
     */
    init {
        viewModelScope.launch {
            _liveGenreColors.value = shopFiltersRepository.getShopGenreColors()
        }
    }

    override fun stopPlayer() = loopsPlayer.stopPlayingLoop()

    /**
     * A preview: loops of the shop play though not bought yet, so the player's own play/stop
     * click, which keeps locked loops silent, is not used.
     */
    override fun playStopClick(loop: LoopModel) {
        val state = loopsPlayer.loopPlayerStateEvents.value
        // With no state yet, or with another loop sounding, the tapped loop starts.
        if (state?.isPlaying == true && state.loop?.id == loop.id) loopsPlayer.stopPlayingLoop()
        else loopsPlayer.updateCurrentLoopAndPlayIt(loop)
    }

    override fun resetFilters() {
        // Runs in viewModelScope, so it is dropped if the view model is cleared first.
        viewModelScope.launch {
            shopFiltersRepository.resetShopFilters()
        }
    }

    override fun getBasicPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel> {
        // A pack id with no basic pack throws here.
        val pack = shopRepository.getBasicPack(packId)!!
        return skuDetails.map { ShopPackModel(pack.packName, it.priceOf(pack.sku), pack.sku) }
    }

    override fun getMegaPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel> {
        val pack = shopRepository.getMegaPack(packId)!!
        return skuDetails.map { ShopPackModel(pack.packName, it.priceOf(pack.sku), pack.sku) }
    }

    /**
     * During the first-open sale the price is the one of the first-open SKU, which is then sold.
     */
    override fun getGigaPack(packId: Int, inAppBillingId: String): LiveData<ShopPackModel> {
        val pack = shopRepository.getGigaPack(packId)
        // Chosen once per call from the sale flag read at construction. The header keeps pack.sku
        // as its product and carries the first-open SKU alongside.
        val priceSku = if (isFirstOpenSaleTime.value == true) pack.getSkuFirstOpen() else pack.sku
        return skuDetails.map { ShopPackModel(pack.packName, it.priceOf(priceSku), pack.sku, pack.getSkuFirstOpen()) }
    }

    override fun getBasicPackLoops(packId: Int) =
        packLoops(shopRepository.getBasicPack(packId)!!.getLoopIds())

    override fun getMegaPackLoops(packId: Int) = packLoops(megaPackLoopIds(packId))

    override fun getGigaPackLoops(packId: Int) =
        packLoops(shopRepository.getGigaPack(packId).getMegaPackIds().flatMap { megaPackLoopIds(it) })

    private fun megaPackLoopIds(packId: Int) =
        shopRepository.getMegaPack(packId)!!.getBasicPackIds().flatMap { shopRepository.getBasicPack(it)!!.getLoopIds() }

    /**
     * The pack's loops left by the stored shop filters; the result counts them against all loops of
     * the pack.
     */
    private fun packLoops(loopIds: List<Int>): LiveData<List<LoopModel>> {
        // A new LiveData per call, filled once. _filtersResult is shared, so the last call to
        // finish sets the counts.
        val result = MutableLiveData<List<LoopModel>>()
        viewModelScope.launch {
            val loops = loopIds.map { shopRepository.getLoop(it) }
            // Read once, so later filter changes do not refilter this result; with no stored row
            // the default model applies.
            val filters = shopFiltersRepository.getShopFiltersModel() ?: ShopFiltersModel()
            // The bpm range is inclusive: with 100..120, a loop at 120 passes and one at 121 does
            // not.
            val filtered = loops.filter {
                (filters.minBpm..filters.maxBpm).contains(it.baseBpm) &&
                        filters.measure.allows(it.measure) &&
                        filters.genre.allows(it.genre) &&
                        filters.tempo.allows(it.tempo)
            }
            // For example, keeping 3 of 10 loops gives 3 to 10.
            _filtersResult.value = filtered.size to loops.size
            result.value = filtered
        }
        return result
    }

    // No selection filters nothing out.
    private fun List<SelectableString>.allows(value: String) =
        none { it.isSelected } || any { it.isSelected && it.string == value }

    // "--,--" until the store reports the SKU.
    private fun List<SkuDetailsModel>.priceOf(sku: String) = find { it.sku == sku }?.price ?: "--,--"
}
