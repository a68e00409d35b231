/*
 * Starts Koin once the application exists. It registers the app's view model module alongside the
 * modules for ads, database, player, filters, menu, arrangement, shop and loops.
 */
package pl.weldevo.drumloops

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.weldevo.drumloops.activity.viewmodel.MainViewModel
import pl.weldevo.drumloops.database.databaseModule

class DrumLoopsApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // stopKoin clears any Koin context still running in this process, because startKoin fails
        // when one is already started.
        stopKoin()
        startKoin {
            androidContext(this@DrumLoopsApp)
            modules(
                    appModule,
                    pl.weldevo.drumloops.native_ads.adsModule,
                    databaseModule,
                    pl.weldevo.drumloops.player.playerModule,
                    pl.weldevo.drumloops.filters.filtersModule,
                    pl.weldevo.drumloops.menu.menuModule,
                    pl.weldevo.drumloops.arrangement.arrModule,
                    pl.weldevo.drumloops.shop.shopModule,
                    pl.weldevo.drumloops.loops.loopsModule
            )
        }
    }
}

val appModule = module {
    // Each get() resolves one of MainViewModel's five constructor arguments, by type, from the
    // modules registered above.
    viewModel { MainViewModel(get(), get(), get(), get(), get()) }
}
