/*
 * Registers ArrSharedViewModel so that screens can get it through Koin's view model support.
 */
package pl.weldevo.drumloops.arrangement

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val arrModule = module {
    viewModel { ArrSharedViewModel() }
}
