/*
 * LoopsPlayer and ArrPlayer are Koin singletons on the application context, so every screen drives
 * the same players; ArrPlayer also receives another registered dependency.
 */
package pl.weldevo.drumloops.player

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.weldevo.drumloops.player.arr.ArrPlayer
import pl.weldevo.drumloops.player.arr.IArrPlayer
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loop.LoopsPlayer
import pl.weldevo.drumloops.volume.VolumeSharedViewModel

val playerModule = module {
    single<ILoopsPlayer> { LoopsPlayer(androidContext()) }
    single<IArrPlayer> { ArrPlayer(androidContext(), get()) }
    viewModel { VolumeSharedViewModel() }
}
