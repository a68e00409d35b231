/*
 * Picks store-specific parts. HmsAds and the Huawei native-ad holder are used when the store is
 * HUAWEI, and the Google versions for every other store. Payments always go through PaymentsRepo
 * with the same product ids, and consent is always AdsGdprConsent. The native-ad holder reads the
 * store from ViewModelFactory rather than from AppConfig, so both sources must agree for the
 * holder to match the ads implementation.
 */
package pl.weldevo.drumloops.flavour

import android.app.Activity
import android.app.Application
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.billing.PaymentsRepo

import com.google.android.gms.ads.AdRequest

import core.library.api.ads.Ads
import core.library.api.app.Store
import core.library.api.consent.GdprConsent
import core.library.api.payments.Payments
import core.library.base.config.AppConfig

import pl.weldevo.drumloops.activity.ViewModelFactory
import pl.weldevo.drumloops.native_ads.NativeGmsAdViewHolder
import pl.weldevo.drumloops.native_ads.NativeHmsAdViewHolder

/**
 * The Google Play or Huawei side of ads and payments, chosen by the store.
 */
object FlavoursConst {

    private const val SKU_PREFIX = "pl.weldevo.drumloops"

    /**
     * These ids are passed to PaymentsRepo separately, apart from the full list.
     */
    private val noAdsInAppSkuList = listOf("$SKU_PREFIX.premium", "$SKU_PREFIX.noads")

    /**
     * The no-ads ids are appended here, so they are also part of the full in-app list.
     */
    private val inAppSkuList = listOf(
            "$SKU_PREFIX.giga", "$SKU_PREFIX.giga.info", "$SKU_PREFIX.giga.firstopen",
            "$SKU_PREFIX.mega1", "$SKU_PREFIX.mega2",
            "$SKU_PREFIX.basic1", "$SKU_PREFIX.basic2", "$SKU_PREFIX.basic3", "$SKU_PREFIX.basic4"
    ) + noAdsInAppSkuList

    /**
     * Any store other than HUAWEI, including unknown ones, gets the Google implementation.
     */
    fun getAdsImpl(activity: Activity, appConfig: AppConfig): Ads =
            if (appConfig.store == Store.HUAWEI) HmsAds(activity, appConfig) else GmsAds(activity, appConfig)

    /**
     * Huawei's native ads build their own request, so they get a plain one.
     */
    fun getAdsRequest(ads: Ads): AdRequest = (ads as? GmsAds)?.adRequest ?: AdRequest.Builder().build()

    fun getGDPRConsentImpl(application: Application, appConfig: AppConfig): GdprConsent = AdsGdprConsent()

    fun getPaymentsImpl(activity: Activity, appConfig: AppConfig): Payments =
            PaymentsRepo(activity, inAppSkuList, noAdsInAppSkuList, emptyList())

    /**
     * The store is read from ViewModelFactory here, not from the appConfig used by getAdsImpl.
     */
    fun getNativeAdViewHolder(view: View): RecyclerView.ViewHolder =
            if (ViewModelFactory.store() == Store.HUAWEI) NativeHmsAdViewHolder(view) else NativeGmsAdViewHolder(view)
}
