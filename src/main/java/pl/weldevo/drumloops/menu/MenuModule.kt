/*
 * Registers MenuViewModel with Koin, resolving its one dependency by type.
 */
package pl.weldevo.drumloops.menu

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.weldevo.drumloops.menu.viewmodel.MenuViewModel

val menuModule = module {
    viewModel { MenuViewModel(get()) }
}
