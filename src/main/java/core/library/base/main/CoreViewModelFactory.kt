/*
 * Subclasses provide the four dependencies, and create builds a CoreMainViewModel from them
 * whatever class is requested.
 */
package core.library.base.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import core.library.api.ads.Ads
import core.library.api.consent.GdprConsent
import core.library.api.payments.Payments
import core.library.base.config.AppConfig

/**
 * Makes the core main view model; the app's subclass chooses the payments, ads and consent
 * implementations and the app config.
 */
abstract class CoreViewModelFactory(open val coreMainActivity: CoreMainActivity) : ViewModelProvider.Factory {

    abstract val ads: Ads

    abstract val gdprConsent: GdprConsent

    abstract val payments: Payments

    abstract val appConfig: AppConfig

    /**
     * The unchecked cast holds only when CoreMainViewModel is the requested class, as it is in
     * CoreMainActivity.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CoreMainViewModel(payments, ads, gdprConsent, appConfig) as T
}
