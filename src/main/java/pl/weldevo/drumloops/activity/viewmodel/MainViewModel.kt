/*
 * Holds the main screen's state and actions: it exposes repository LiveData for filters, sort,
 * shop filters and pack ownership, sends loop and arrangement actions to the two players, and logs
 * analytics events. A shop import turns the nested giga, mega and basic pack JSON models into Room
 * rows and stores their loops as unbought. It keeps the import's Job so a later purchase sync
 * waits for it. The purchase sync marks owned packs bought from the top down, stamps their loops
 * with one purchase time, then works out mega and giga ownership again from the bottom up. Most
 * repository work runs in viewModelScope coroutines, so results arrive later as LiveData values or
 * single events.
 */
package pl.weldevo.drumloops.activity.viewmodel

import android.text.format.DateUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import core.library.api.payments.SkuDetailsModel
import core.library.utils.SingleLiveEvent
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.sort.model.Sort
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.menu.settings.SettingsModel
import pl.weldevo.drumloops.native_ads.NativeAdsManager
import pl.weldevo.drumloops.payment.RewardAdModel
import pl.weldevo.drumloops.player.arr.IArrPlayer
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel
import pl.weldevo.drumloops.shop.model.gson.GigaPackGsonModel
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel
import pl.weldevo.drumloops.shop.model.transformer.BasicPackGsonToRoomModeTransformer
import pl.weldevo.drumloops.shop.model.transformer.GigaPackGsonToRoomModelTransformer
import pl.weldevo.drumloops.shop.model.transformer.MegaPackGsonToRoomModelTransformer
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenModel

class MainViewModel(private val repository: IRepository,
                    private val nativeAdsManager: NativeAdsManager,
                    private val loopsPlayer: ILoopsPlayer,
                    private val arrPlayer: IArrPlayer,
                    private val firebaseAnalytics: FirebaseAnalytics)
    : ViewModel(), IMainViewModel {

    /**
     * Pairs the live filters with the sort model, so observers get both in one value.
     */
    private val filtersAndSortModels = repository.liveFiltersModel.zipLiveData(repository.getSortModel())
    private val nativeAdsList = nativeAdsManager.getNativeAdsLD()
    private val premiumClickLiveEvent = SingleLiveEvent<Boolean>()
    private val buyLoopForAdClickLiveEvent = SingleLiveEvent<LoopModel>()
    private val showUnlockLoopForeverForAdEvent = SingleLiveEvent<LoopModel>()
    /**
     * All basic packs bought means true; an empty pack list also gives true, because all() on no
     * elements is true.
     */
    private val isAllShopPackBought = Transformations.map(repository.getAllBasicPackLD()) { list ->
        list.map { it.isBought }.all { it }
    }
    private val shopFiltersModel = repository.getShopLiveFiltersModel()

    /**
     * Rebuilt by each purchase sync as every shop SKU minus those found bought, so it is only
     * complete after that sync's coroutine ends.
     */
    var notPurchasedSkuList: MutableList<String> = ArrayList()
    /**
     * Job of the running shop import; updatePurchasesInDB joins it so ownership is never written
     * before the packs and loops exist.
     */
    private var shopImport: Job? = null
    // One time for every loop that a purchase sync stamps, so a purchase's loops share one date.
    private var purchaseTime = 0L
    //region getters and setters
    override fun getFiltersAndSortModels(): LiveData<Pair<FiltersModel, SortModel>> = filtersAndSortModels
    override fun getFirebaseAnalytics(): FirebaseAnalytics = firebaseAnalytics
    override fun getNativeAdsList() = nativeAdsList
    override fun getPremiumClickLiveEvent() = premiumClickLiveEvent
    override fun getBuyLoopForAdClickLiveEvent() = buyLoopForAdClickLiveEvent
    override fun getShopFiltersModel(): LiveData<ShopFiltersModel> = shopFiltersModel
    override fun getShowUnlockLoopForeverForAdEvent() = showUnlockLoopForeverForAdEvent
    override fun isAllShopPackBought(): LiveData<Boolean> = isAllShopPackBought

    //endregion

    //region loops
    override fun buyForAdClick(loop: LoopModel?) {
        // With a null loop the event carries the repository's current loop; only a given loop is
        // saved as current and has its playback toggled.
        viewModelScope.launch {
            val currentLoop = if (loop == null) repository.getCurrentLoop() else loop
            buyLoopForAdClickLiveEvent.value = currentLoop
            if (loop != null) {
                repository.saveCurrentLoop(loop)
                loopsPlayer.playStopClick(loop)
            }
            sendInfoOnBuyForAdClickToAnalytics()
        }
    }

    /**
     * Changes a copy rather than the caller's model, then saves it and refreshes the player's
     * notification.
     */
    override fun changeFavorite(loop: LoopModel) = loop.copy().let {
        it.isFavourite = !it.isFavourite
        updateLoopInDb(it)
        loopsPlayer.updateCurrentLoopForNotification(it)
    }

    override fun changeLoopName(loop: LoopModel, nameGivenByUser: String) = loop.copy().let {
        it.nameGivenByUser = nameGivenByUser
        updateLoopInDb(it)
        loopsPlayer.updateCurrentLoopForNotification(it)
    }

    /**
     * Fire-and-forget: callers return before the row is written.
     */
    override fun updateLoopInDb(loop: LoopModel) {
        viewModelScope.launch {
            repository.updateCopy(loop)
        }
    }
    override fun stopPlaying() {
        loopsPlayer.stopPlayingLoop()
    }
    override fun pauseLoop(loop: LoopModel) {
        loopsPlayer.playStopClick(loop)
    }

    /**
     * Changes the given model in place. A free loop is flagged for a second ad. Any other loop is
     * free for 24 hours: at now = 1,000 ms, freeUntil = 1,000 + 86,400,000 = 86,401,000.
     */
    override fun unlockForAd(loopModel: LoopModel) {
        if (loopModel.isFree)
            loopModel.unlockedForSecondAd = true
        else
            loopModel.freeUntil = System.currentTimeMillis() + TIME_STAMP_24_HOURS

        // Playback is updated right away; the database write follows in the coroutine.
        loopsPlayer.updateCurrentLoopAndPlayIt(loopModel)
        viewModelScope.launch {
            repository.updateCopy(loopModel)
            // Whenever the loop carries the second-ad flag, which is always true for a free loop,
            // the reward counter is left alone.
            if (loopModel.unlockedForSecondAd)
                return@launch

            // With no stored record a new one starts at 0. It is incremented to 1 and inserted, so
            // the counter moves once for each paid-loop unlock.
            val rewardAd = (repository.rewardAd() ?: RewardAdModel(0)) .apply {
                counter++
                repository.insertRewardAd(this)
            }
            if (rewardAd.canUnlockLoopForAllTime())
                showUnlockLoopForeverForAdEvent.value = loopModel
        }
    }

    override fun playPromotionLoop(iconPath: String) {
        loopsPlayer.playPromotionLoopOnce(iconPath)
    }
    //endregion

    //region arrangement
    override fun saveArr(tempArr: ArrangementModel?, shared: ArrSharedViewModel) {
        viewModelScope.launch {
            // A null arrangement does nothing, not even clearing the pending save.
            if (tempArr == null) return@launch

            // The database id is given to the shared model and the arrangement before saveCurrent,
            // so the stored current arrangement and the player both carry the new id.
            val arrangementId = repository.insert(tempArr).toInt()
            shared.arrComponentsId = arrangementId
            tempArr.arrId = arrangementId
            repository.saveCurrent(tempArr)
            arrPlayer.updateCurrentArr(tempArr)
            shared.clearArrToSave()
        }
    }
    //endregion

    //region filters and sort option
    override fun resetFiltersAndSortOption() {
        // Filters are reset before the sort goes back to DEFAULT, one after the other in one
        // coroutine.
        viewModelScope.launch {
            repository.resetFilters()
            repository.updateSortModel(SortModel(sortOption = Sort.DEFAULT))
        }
    }
    /**
     * The premium flag is passed straight through as the bought state for all loops.
     */
    override fun onSplashFragment(isPremium: Boolean) {
        setLoopsBought(isPremium)
    }
    //endregion

    //region native manager
    override fun setAdsRequestForNativeAdsManager(adRequest: AdRequest?, isNoAdsBought: Boolean) {
        // The no-ads flag is set before the request and the refresh start, so the manager already
        // has it when refreshing begins.
        nativeAdsManager.isNoAdsBought = isNoAdsBought
        nativeAdsManager.setAdsRequest(adRequest)
        nativeAdsManager.startRefreshingNativeAds()
    }
    //endregion

    //region shop
    override fun checkForShopDBUpdates(shopVersion: Int, shopPackList: List<GigaPackGsonModel>, genreColors: List<GenreColor>) {
        // The stored JSON version gates the import: with stored 5 and incoming 5 nothing happens,
        // and with incoming 6 everything is imported again. With no stored version the import
        // always runs.
        shopImport = viewModelScope.launch {
            repository.getLastShopVersion()?.lastJsonVersion?.let {
                if (it >= shopVersion)
                    return@launch
            }
            // Each giga pack is stored, then each of its mega packs, then each of their basic
            // packs and loops, so parent rows are inserted before their children.
            shopPackList.forEach { gigaPackGson ->
                repository.insertGigaPack(GigaPackGsonToRoomModelTransformer().transform(gigaPackGson))
                gigaPackGson.getMegaPacksList().forEach { megaPackGson ->
                    repository.insertMegaPack(MegaPackGsonToRoomModelTransformer().transform(megaPackGson))
                    megaPackGson.getBasicPacksList().forEach { basicPackGson ->
                        repository.insertBasicPack(BasicPackGsonToRoomModeTransformer().transform(basicPackGson))
                        val loopsList = basicPackGson.getLoopsList().map { loop ->
                            // loops without a known genre get a translucent white color
                            val genreColor = genreColors.find { it.genre == loop.genre }?.color ?: "#4DFFFFFF"
                            // Each loop starts unbought, with its base BPM as the current tempo
                            // and its shop name as the user's name. A purchase time of 0 lets the
                            // purchase sync stamp it later.
                            loop.copy(
                                    genreColor = genreColor,
                                    currentBpm = loop.baseBpm,
                                    isBought = false,
                                    nameGivenByUser = loop.name,
                                    isFromShop = true,
                                    dateOfPurchase = 0L
                            )
                        }
                        repository.insertNewLoops(loopsList)
                    }
                }
            }
            // This launches a separate coroutine that is not awaited; the version below is written
            // whether or not it has finished.
            resetShopFilters()
            // Written last, so an import cut off midway leaves the old version and runs again on
            // the next call.
            repository.updateShopJsonVersion(shopVersion)
        }
    }

    override fun resetShopFilters() {
        viewModelScope.launch {
            repository.resetShopFilters()
        }
    }

    override fun sendOnShopFiltersUsedEventToAnalytics() {
        val bundle = bundleOf(
                FirebaseAnalytics.Param.QUANTITY to "Shop filters was used"
        )
        firebaseAnalytics.logEvent("shop_item", bundle)
    }
    //endregion

    //region shop - purchases
    private fun resetPurchaseInDB(skuList: List<String>) {
        viewModelScope.launch {

            repository.allGigaPacks().forEach { gigaPack ->
                if (skuList.contains(gigaPack.sku))
                    repository.insertOrUpdateGigaPack(gigaPack.copy(isBought = false))
            }
            repository.allMegaPacks().forEach { megaPack ->
                if (skuList.contains(megaPack.sku))
                    repository.insertOrUpdateMegaPack(megaPack.copy(isBought = false))
            }
            repository.allBasicPacks().forEach { basicPack ->
                if (skuList.contains(basicPack.sku))
                    repository.insertOrUpdateBasicPack(basicPack.copy(isBought = false))
            }
        }
    }

    /**
     * Checks basic, then mega, then giga packs, stopping at the first match.
     */
    private fun checkIsShopSku(sku: String): Boolean = repository.allBasicPacks().find { it.sku == sku } != null ||
            repository.allMegaPacks().find { it.sku == sku } != null || repository.allGigaPacks().find { it.sku == sku } != null

    override fun updatePurchasesInDB(ownedSkuList: List<String>) {
        viewModelScope.launch {
            // A shop import still running stores the packs and loops first.
            shopImport?.join()
            // Set before the passes because updateBasicPackPurchases reads it for every loop it
            // stamps.
            purchaseTime = Calendar.getInstance().timeInMillis
            // Starts as every shop SKU; the passes below remove the SKUs of packs found bought.
            notPurchasedSkuList = getAllShopSkuList()

            // A giga pack counts as owned under its own SKU or its first-open SKU; mega and basic
            // packs only under their own SKU.
            repository.allGigaPacks().forEach { gigaPack ->
                if (ownedSkuList.contains(gigaPack.sku) || ownedSkuList.contains(gigaPack.getSkuFirstOpen()))
                    updateGigaPackPurchases(gigaPack)
            }

            repository.allMegaPacks().forEach { megaPack ->
                if (ownedSkuList.contains(megaPack.sku))
                    updateMegaPackPurchases(megaPack)
            }
            repository.allBasicPacks().forEach { basicPack ->
                if (ownedSkuList.contains(basicPack.sku))
                    updateBasicPackPurchases(basicPack)
            }

            //opposite way: basic->mega->giga
            repository.allMegaPacks().forEach {
                // A mega pack counts as bought only if every basic ID resolves to a bought pack.
                // An ID the repository can't find counts as unbought, and a mega with no basic IDs
                // counts as bought.
                val isMegaBoughtByContains = it.getBasicPackIds().all { basicId ->
                    repository.getBasicPack(basicId)?.isBought == true
                }
                // Every mega pack is written here, so one bought in the top-down pass but with an
                // incomplete basic pack is set back to unbought.
                repository.insertOrUpdateMegaPack(it.copy(isBought = isMegaBoughtByContains))
                if (isMegaBoughtByContains) notPurchasedSkuList.remove(it.sku)
            }

            repository.allGigaPacks().forEach {
                // Same rule one level up: a giga pack is bought only if all its mega packs are,
                // using the values written just above.
                val isGigaBoughtByContains = it.getMegaPackIds().all { megaId ->
                    repository.getMegaPack(megaId)?.isBought == true
                }
                repository.insertOrUpdateGigaPack(it.copy(isBought = isGigaBoughtByContains))
                if (isGigaBoughtByContains) notPurchasedSkuList.remove(it.sku)
            }
        }
    }

    /**
     * Giga, then mega, then basic SKUs. Duplicates are kept, and remove() drops only the first
     * match, so an SKU listed twice stays once after one removal.
     */
    private fun getAllShopSkuList(): MutableList<String> = repository.getAllGigaPacksSku().toMutableList().apply {
        addAll(repository.getAllMegaPacksSku())
        addAll(repository.getAllBasicPacksSku())
    }

    /**
     * Cascades down: marks the giga pack bought, then each mega pack it names, which in turn marks
     * their basic packs and loops; IDs with no stored pack are skipped.
     */
    suspend fun updateGigaPackPurchases(gigaPack: GigaPackRoomModel) {
        repository.insertOrUpdateGigaPack(gigaPack.copy(isBought = true))
        notPurchasedSkuList.remove(gigaPack.sku)

        gigaPack.getMegaPackIds().forEach {
            val megaPack = repository.getMegaPack(it) ?: return@forEach
            updateMegaPackPurchases(megaPack)
        }
    }

    /**
     * A basic pack reached from several parents is written again each time; its loops keep the
     * first stamped date.
     */
    suspend fun updateMegaPackPurchases(megaPackRoomModel: MegaPackRoomModel) {
        repository.insertOrUpdateMegaPack(megaPackRoomModel.copy(isBought = true))
        notPurchasedSkuList.remove(megaPackRoomModel.sku)

        megaPackRoomModel.getBasicPackIds().forEach {
            val basicPack = repository.getBasicPack(it) ?: return@forEach
            updateBasicPackPurchases(basicPack)
        }
    }

    /**
     * Marks the pack bought, then copies each of its loops as bought and saves it.
     */
    suspend fun updateBasicPackPurchases(basicPack: BasicPackRoomModel) {
        repository.insertOrUpdateBasicPack(basicPack.copy(isBought = true))
        notPurchasedSkuList.remove(basicPack.sku)

        basicPack.getLoopIds().forEach {
            val loopModel = repository.getLoop(it)
            // A loop already stamped keeps its date (1,000 stays 1,000); an unstamped loop with 0
            // gets this sync's purchaseTime.
            val dateOfPurchase = if (loopModel.dateOfPurchase == 0L) purchaseTime else loopModel.dateOfPurchase
            val boughtLoop = loopModel.copy(isBought = true, dateOfPurchase = dateOfPurchase)
            repository.updateCopy(boughtLoop)
        }
    }

    /**
     * The returned LiveData has no value until the coroutine sets it.
     */
    override fun isShopSku(sku: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            result.value = checkIsShopSku(sku)
        }
        return result
    }

    /**
     * Values are combined into nested pairs and read back as (((gigaPacks, skuDetails),
     * isFirstOpen), isAllBasicBought), isNoAdsBought.
     */
    override fun isSaleTime(skuDetailsLD: LiveData<List<SkuDetailsModel>>,
                            noAdsActive: LiveData<Boolean>): LiveData<Boolean> {

        val gigaPackList = MutableLiveData<List<GigaPackRoomModel>>()
        viewModelScope.launch {
            // The available giga packs load asynchronously into their own LiveData, which feeds
            // the first zip.
            gigaPackList.value = repository.getAllAvailableGigaPacks()
        }
        val detailsGigaPackZip = gigaPackList.zipLiveData(skuDetailsLD)
        val finalZip = detailsGigaPackZip.zipLiveData(isFirstOpenSaleTime())

        val isAllShopPackBought = repository.getAllBasicPackLD().map { list ->
            list.map { it.isBought }.all { it }
        }

        val finalZip2 = finalZip.zipLiveData(isAllShopPackBought)
        val combinedLiveData = finalZip2.zipLiveData(noAdsActive)

        return Transformations.map(combinedLiveData) { (finalZipAndAllBought, isNoAdsBought) ->

            val (detailsGigaFirstOpen, isAllBasicBought) = finalZipAndAllBought
            val (detailsGiga, isFirstOpen) = detailsGigaFirstOpen
            val (gigaPacks, skuDetails) = detailsGiga

            // Sale shown without checking prices in two cases: all basic packs bought but no-ads
            // not bought, or packs still unbought during the first-open sale.
            if ((isAllBasicBought && !isNoAdsBought) || (!isAllBasicBought && isFirstOpen)) {
                true
            } else {

                // Only the first available giga pack is priced; its info SKU's price is compared
                // with its sale SKU's price.
                val gigaRoomModel = gigaPacks.firstOrNull()
                if (gigaRoomModel != null) {

                    val skuInfo = skuDetails.find { it.sku == gigaRoomModel.skuInfo }
                    val infoPrice = priceOf(skuInfo)
                    val skuSale = skuDetails.find { it.sku == gigaRoomModel.sku }
                    val salePrice = priceOf(skuSale)

                    checkIsShopPackSaleTime(infoPrice, salePrice)
                } else checkIsShopPackSaleTime()
            }
        }
    }

    /**
     * A sale means both prices are known and the info price is higher: 9.99 against 4.99 gives
     * true, and equal prices give false.
     */
    private fun checkIsShopPackSaleTime(infoPrice: Double? = null, salePrice: Double? = null): Boolean =
            infoPrice != null && salePrice != null && infoPrice > salePrice


    private fun isFirstOpenSaleTime(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            // With no stored first-open record, the first-open sale is taken as active.
            result.value = repository.getShopFirstOpen()?.checkIsFirstOpenSaleTime() ?: true
        }
        return result
    }
    //endregion

    override fun isFirstOpen(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            val firstOpenModel = repository.getFirstOpen()
            val isFirstOpen = firstOpenModel == null
            result.value = isFirstOpen

            if (isFirstOpen)
                repository.insertFirstOpen(FirstOpenModel(openAppDataTimeStamp = Calendar.getInstance().timeInMillis))
        }
        return result
    }

    /**
     * Each call fires the single event with true.
     */
    override fun premiumClick() {
        premiumClickLiveEvent.value = true
    }

    override fun shouldKeepOnScreen(): LiveData<SettingsModel> {
        return repository.getSettings()
    }

    /**
     * Applies one bought state to all loops in one repository call.
     */
    override fun setLoopsBought(isBought: Boolean) {
        viewModelScope.launch {
            repository.setLoopsBought(isBought)
        }
    }

    override fun sendOnAppOpenEventToAnalytics() {
        val bundle = bundleOf(
                FirebaseAnalytics.Param.QUANTITY to "app_open"
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)
    }

    private fun sendInfoOnBuyForAdClickToAnalytics() {
        val bundle = bundleOf(
                FirebaseAnalytics.Param.SUCCESS to "Unlock loop by interstitial"
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
    }

    companion object {
        /**
         * SKU suffix strings shared with other code through the companion.
         */
        const val SKU_NO_ADS = ".noads"
        const val SKU_PREMIUM = ".premium"
        const val SKU_ALL_LOOPS = ".allloops"

        /**
         * 86,400,000 ms; unlockForAd adds it to the current time.
         */
        const val TIME_STAMP_24_HOURS = DateUtils.DAY_IN_MILLIS
    }
}
