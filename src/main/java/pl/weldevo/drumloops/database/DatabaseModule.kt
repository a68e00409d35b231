/*
 * A Koin module holding one database, one analytics instance and one Repository, whose two
 * constructor arguments are resolved by type. Every repository interface is bound to that same
 * object, so every injection point shares its state.
 */
package pl.weldevo.drumloops.database

import androidx.room.Room
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import pl.weldevo.drumloops.filters.model.repo.IFiltersRepo
import pl.weldevo.drumloops.loops.model.repo.ILoopsRepository
import pl.weldevo.drumloops.loops.sort.repo.ISortRepository
import pl.weldevo.drumloops.menu.settings.ISettingsRepo
import pl.weldevo.drumloops.payment.IRewardAdRepository
import pl.weldevo.drumloops.shop.filters.repo.IShopFiltersRepository
import pl.weldevo.drumloops.shop.model.repo.IShopRepository
import pl.weldevo.drumloops.utils.ILoopsJsonVersion

/**
 * Some DAO calls are blocking and made from viewModelScope, so main-thread queries are allowed.
 */
val databaseModule = module {
    single {
        // The name is the database file; changing it opens a new, empty database.
        Room.databaseBuilder(androidContext(), LoopsDatabase::class.java, "loops_database")
            .allowMainThreadQueries()
            .build()
    }
    single { FirebaseAnalytics.getInstance(androidContext()) }
    // Each bind lets a request for that interface resolve to this single Repository rather than a
    // new instance.
    single { Repository(get(), get()) } bind IRepository::class bind ILoopsRepository::class bind
            IFiltersRepo::class bind ISortRepository::class bind IShopFiltersRepository::class bind
            IShopRepository::class bind ISettingsRepo::class bind ILoopsJsonVersion::class bind
            IRewardAdRepository::class
}
