/*
 * Koin registrations of the two filter view models, whose constructor arguments are resolved by
 * type.
 */
package pl.weldevo.drumloops.filters

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.weldevo.drumloops.filters.viewmodel.FiltersViewModel
import pl.weldevo.drumloops.shop.filters.viewmodel.ShopFiltersViewModel

val filtersModule = module {
    // viewModel scoping gives each owner its own instance, kept across configuration changes.
    viewModel { FiltersViewModel(get(), get(), get()) }
    viewModel { ShopFiltersViewModel(get(), get()) }
}
