/*
 * The Room database that declares every entity and DAO of the app, with the enum converter and
 * both list converters applied to all entities. Besides the DAO accessors, it rebuilds the default
 * filter rows. Each reset reads the distinct measures, genres and tempos, sorts them, and inserts
 * a fresh model with nothing selected. That insert replaces what was stored, so any earlier
 * selection is lost.
 */
package pl.weldevo.drumloops.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.arrangement.model.CurrentSetArrangementModel
import pl.weldevo.drumloops.arrangement.model.repo.ArrDao
import pl.weldevo.drumloops.filters.model.FiltersModel
import pl.weldevo.drumloops.filters.model.SelectableString
import pl.weldevo.drumloops.filters.model.repo.FiltersDao
import pl.weldevo.drumloops.loops.model.CurrentSetLoopModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.model.repo.LoopModelDao
import pl.weldevo.drumloops.loops.sort.model.SortModel
import pl.weldevo.drumloops.loops.sort.model.TypeEnumConverter
import pl.weldevo.drumloops.loops.sort.repo.SortDao
import pl.weldevo.drumloops.menu.settings.SettingsDao
import pl.weldevo.drumloops.menu.settings.SettingsModel
import pl.weldevo.drumloops.payment.RewardAdDao
import pl.weldevo.drumloops.payment.RewardAdModel
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersDao
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel
import pl.weldevo.drumloops.shop.model.repo.ShopDao
import pl.weldevo.drumloops.shop.model.room.BasicPackRoomModel
import pl.weldevo.drumloops.shop.model.room.GigaPackRoomModel
import pl.weldevo.drumloops.shop.model.room.MegaPackRoomModel
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenDao
import pl.weldevo.drumloops.utils.model.firstopen.FirstOpenModel
import pl.weldevo.drumloops.utils.model.loop.LoopsJsonVersionDao
import pl.weldevo.drumloops.utils.model.loop.LoopsJsonVersionModel
import pl.weldevo.drumloops.utils.model.shop.ShopVersionDao
import pl.weldevo.drumloops.utils.model.shop.ShopVersionRoomModel
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenDao
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenModel

/**
 * With version 1 and no exported schema, changing any entity needs a version bump and a migration.
 * Otherwise Room refuses to open an existing file, since the builder sets no fallback.
 */
@Database(
    entities = [
        LoopModel::class, CurrentSetLoopModel::class, FiltersModel::class, SortModel::class,
        SettingsModel::class, ArrangementModel::class, CurrentSetArrangementModel::class,
        LoopsJsonVersionModel::class, ShopVersionRoomModel::class, ShopFirstOpenModel::class,
        FirstOpenModel::class, GigaPackRoomModel::class, MegaPackRoomModel::class,
        BasicPackRoomModel::class, ShopFiltersModel::class, RewardAdModel::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registered at database level, so every List<Int> or List<SelectableString> field of any entity
 * is stored as JSON.
 */
@TypeConverters(TypeEnumConverter::class, ListConverters::class)
abstract class LoopsDatabase : RoomDatabase() {

    abstract fun loopModelDao(): LoopModelDao
    abstract fun filtersDao(): FiltersDao
    abstract fun settingsDao(): SettingsDao
    abstract fun sortDao(): SortDao
    abstract fun arrDao(): ArrDao
    abstract fun loopsJsonVersionDao(): LoopsJsonVersionDao
    abstract fun shopDao(): ShopDao
    abstract fun shopFiltersDao(): ShopFiltersDao
    abstract fun shopJsonVersionDao(): ShopVersionDao
    abstract fun shopFirstOpenDao(): ShopFirstOpenDao
    abstract fun firstOpenDao(): FirstOpenDao
    abstract fun rewardsDao(): RewardAdDao

    /**
     * Default filters holding every measure, genre and tempo of the stored loops, none selected.
     */
    suspend fun resetFilters() {
        // Taking the DAO once lets all three distinct queries go to the same instance.
        val loopModelDao = loopModelDao()
        // The new FiltersModel keeps its other defaults: id 1, bpm 0..212, and no favourite or new
        // flag. With the replacing insert, this resets the whole single row, not just the lists.
        // Sorting compares text, so descending tempos "120", "90", "100" come out as 90, 120, 100.
        filtersDao().insertFilters(
            FiltersModel(
                measure = loopModelDao.getDistinctMeasures().toSelectableStrings(),
                genre = loopModelDao.getDistinctGenre().toSelectableStrings(),
                tempo = loopModelDao.getDistinctTempos().toSelectableStrings(true)
            )
        )
    }

    /**
     * Default shop filters holding every measure, genre and tempo of the shop loops, none selected.
     */
    suspend fun resetShopFilters() {
        // Distinct values come from the loaded shop loops in memory, not from a distinct query.
        val shopLoops = shopDao().getAllShopLoop()
        // Every shop filter list is rebuilt from scratch, so earlier selections are not carried
        // over.
        shopFiltersDao().insertShopFilters(
            ShopFiltersModel(
                measure = shopLoops.map { it.measure }.distinct().toSelectableStrings(),
                genre = shopLoops.map { it.genre }.distinct().toSelectableStrings(),
                tempo = shopLoops.map { it.tempo }.distinct().toSelectableStrings(true)
            )
        )
    }

    // Same order as the filters merged after an import: tempos descending, the rest ascending.
    private fun List<String>.toSelectableStrings(descending: Boolean = false) =
        (if (descending) sortedDescending() else sorted()).map { SelectableString(it, false) }
}
