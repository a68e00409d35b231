/*
 * The contract of the main screen's view model: state comes back as LiveData, one-shot UI events
 * come as SingleLiveEvent, and actions on loops, arrangements, filters, ads, the shop and
 * analytics are plain calls.
 */
package pl.weldevo.drumloops.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.library.api.payments.SkuDetailsModel
import core.library.utils.SingleLiveEvent
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.menu.settings.SettingsModel
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel
import pl.weldevo.drumloops.shop.model.gson.GigaPackGsonModel

interface IMainViewModel {

    /**
     * Filters and sort arrive together as one pair, so an observer gets both in one update.
     */
    fun getFiltersAndSortModels(): LiveData<Pair<FiltersModel, SortModel>>
    fun getFirebaseAnalytics(): FirebaseAnalytics
    fun getNativeAdsList(): MutableLiveData<ArrayList<Any>>
    /**
     * These three events go to the first observer only, once per value set, as SingleLiveEvent
     * does.
     */
    fun getPremiumClickLiveEvent(): SingleLiveEvent<Boolean>
    fun getBuyLoopForAdClickLiveEvent(): SingleLiveEvent<LoopModel>
    fun getShopFiltersModel(): LiveData<ShopFiltersModel>
    fun getShowUnlockLoopForeverForAdEvent(): SingleLiveEvent<LoopModel>
    fun isAllShopPackBought(): LiveData<Boolean>
    /**
     * loop is nullable here, unlike in the other loop actions.
     */
    fun buyForAdClick(loop: LoopModel?)
    fun changeFavorite(loop: LoopModel)
    fun changeLoopName(loop: LoopModel, nameGivenByUser: String)
    fun updateLoopInDb(loop: LoopModel)
    fun stopPlaying()
    fun pauseLoop(loop: LoopModel)
    fun unlockForAd(loopModel: LoopModel)
    fun playPromotionLoop(iconPath: String)
    /**
     * tempArr may be null; the arrangement's shared view model is passed in next to it.
     */
    fun saveArr(tempArr: ArrangementModel?, shared: ArrSharedViewModel)
    fun resetFiltersAndSortOption()
    fun onSplashFragment(isPremium: Boolean)
    /**
     * adRequest may be null, and the no-ads state comes along with it.
     */
    fun setAdsRequestForNativeAdsManager(adRequest: AdRequest?, isNoAdsBought: Boolean)
    fun checkForShopDBUpdates(shopVersion: Int, shopPackList: List<GigaPackGsonModel>, genreColors: List<GenreColor>)
    fun resetShopFilters()
    fun sendOnShopFiltersUsedEventToAnalytics()
    fun updatePurchasesInDB(ownedSkuList: List<String>)
    fun isShopSku(sku: String): LiveData<Boolean>
    /**
     * Combines the store's SKU details with the no-ads state into one Boolean stream.
     */
    fun isSaleTime(skuDetailsLD: LiveData<List<SkuDetailsModel>>, noAdsActive: LiveData<Boolean>): LiveData<Boolean>
    fun isFirstOpen(): LiveData<Boolean>
    fun premiumClick()
    fun shouldKeepOnScreen(): LiveData<SettingsModel>
    fun setLoopsBought(isBought: Boolean)
    fun sendOnAppOpenEventToAnalytics()
}
