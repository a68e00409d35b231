/*
 * Koin factories for the loops view models; each get() resolves the type of the constructor
 * parameter in its position from the registered modules.
 */
package pl.weldevo.drumloops.loops

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import pl.weldevo.drumloops.loops.loopInfo.CurrentLoopSharedViewModel
import pl.weldevo.drumloops.loops.loopInfo.viewmodel.LoopInfoViewModel
import pl.weldevo.drumloops.loops.viewmodel.LoopsViewModel

val loopsModule = module {
    viewModel { LoopsViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { LoopInfoViewModel(get(), get(), get()) }
    viewModel { CurrentLoopSharedViewModel() }
}
