/*
 * A Koin module that builds the shop loops list view model.
 */
package pl.weldevo.drumloops.shop

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import pl.weldevo.drumloops.shop.loops.viewmodel.ShopLoopsListViewModel
import pl.weldevo.gms.payments.LocalBillingDb

/**
 * The shop reads prices from the billing database the payments fill.
 */
val shopModule = module {
    // The three get() calls resolve the shop repository, the filters repository and the loop
    // player.
    viewModel { ShopLoopsListViewModel(get(), get(), get(), LocalBillingDb.getInstance(androidApplication()).skuDetailsDao()) }
}
