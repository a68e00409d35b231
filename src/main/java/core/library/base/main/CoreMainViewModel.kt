/*
 * Wraps the payments, ads, consent and config that the factory supplies. Premium state is read two
 * ways: getPremiumFlow returns the raw flow for observers, and isPremium reads a StateFlow
 * collected in viewModelScope from creation. Product lookups and purchases build the full SKU by
 * appending a suffix to the in-app billing id.
 */
package core.library.base.main

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import core.library.api.ads.Ads
import core.library.api.ads.InterstitialAds
import core.library.api.ads.RewardedAds
import core.library.api.consent.GdprConsent
import core.library.api.payments.Payments
import core.library.api.payments.SkuDetailsModel
import core.library.api.payments.events.PaymentEvent
import core.library.base.config.AppConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

/**
 * Payments and ads of the activity, shared by its fragments. SKUs are named by their suffix after
 * the in-app billing id.
 */
class CoreMainViewModel(
        val payments: Payments,
        val ads: Ads,
        val gdprConsent: GdprConsent,
        val appConfig: AppConfig
) : ViewModel() {

    /**
     * Eagerly starts collecting as soon as the view model exists, so isPremium returns false until
     * the flow first emits and the latest value after that.
     */
    private val premium = payments.purchaseStateFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Premium (no ads) owned. */
    fun getPremiumFlow(): Flow<Boolean> = payments.purchaseStateFlow

    /** Premium owned, as last reported. */
    fun isPremium(): Boolean = premium.value

    /** SKUs of the owned purchases. */
    fun getOwnedSkus(): LiveData<List<String>> = payments.getOwnedSkus()

    fun getPaymentEvents(): LiveData<PaymentEvent> = payments.getPaymentEvents()

    fun getSkuDetails(): LiveData<List<SkuDetailsModel>> = payments.getSkuDetails()

    fun getRewardedAds(): RewardedAds = ads.rewarded()

    fun getInterstitialAds(): InterstitialAds = ads.interstitial()

    fun getInAppBillingId(): String = payments.getInAppBillingId()

    /** The details of `<in-app billing id><skuSuffix>`, null until the store reports them. */
    fun getProductLiveData(skuSuffix: String): LiveData<SkuDetailsModel?> =
            getSkuDetails().map { list -> list.firstOrNull { it.sku == getInAppBillingId() + skuSuffix } }

    fun initiateNoAdsPayment(activity: Activity) {
        // Always asks for the premium SKU, built the same way getProductLiveData matches it.
        selectDoBuy(activity, getInAppBillingId() + SKU_PREMIUM)
    }

    fun selectDoBuy(activity: Activity, sku: String) {
        payments.makePurchase(activity, sku)
    }

    companion object {
        const val SKU_PREMIUM = ".premium"
    }
}
