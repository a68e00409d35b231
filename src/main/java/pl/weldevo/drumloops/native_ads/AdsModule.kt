/*
 * One NativeGmsAdsManager serves the whole app, and fragments share SharedNativeAdsViewModel
 * through their activity.
 */
package pl.weldevo.drumloops.native_ads

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import pl.weldevo.drumloops.loops.SharedNativeAdsViewModel

val adsModule = module {
    single<NativeAdsManager> { NativeGmsAdsManager(androidContext()) }
    viewModel { SharedNativeAdsViewModel() }
}
