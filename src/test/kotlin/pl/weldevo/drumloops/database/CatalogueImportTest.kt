/*
 * Tests the catalogue import on the first launch and the version rule for later imports. First it
 * waits for the import that the launch starts, then compares the imported rows and filters with
 * JsonProvider's assets. Next it calls both import methods directly, with the stored versions and
 * then with versions one higher. Flags set between these calls show whether a call rewrote the
 * rows.
 */
package pl.weldevo.drumloops.database

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.AppUnderTest.waitUntil
import pl.weldevo.drumloops.activity.viewmodel.MainViewModel
import pl.weldevo.drumloops.loops.viewmodel.LoopsViewModel
import pl.weldevo.drumloops.utils.JsonProvider

/**
 * The first start imports both catalogues (LoopsViewModel.checkForDbUpdates from the loops screen,
 * MainViewModel.checkForShopDBUpdates from MainActivity); later imports run only for a newer version.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueImportTest {

    private val app = RuntimeEnvironment.getApplication()
    private val json = JsonProvider()
    /**
     * Maps each genre to its colour, so that every imported loop can be checked against its
     * genre's colour.
     */
    private val colors = json.getColors(app).associate { it.genre to it.color }
    private val repo = GlobalContext.get().get<IRepository>()

    private fun loops() = runBlocking { repo.getAllLoopsList().first() }

    @Test
    fun firstStartImportsCataloguesAndLaterOnlyANewerVersionImportsAgain() {
        AppUnderTest.launch()
        // Both imports run in the background. The wait ends only when all eight loops and a stored
        // shop version exist.
        waitUntil { loops().size == 8 && repo.getLastShopVersion() != null }
        loops().forEach {
            assertEquals(colors[it.genre], it.genreColor)
            // Only FREE loops start out bought. The user's name and current tempo start as the
            // catalogue's name and base bpm.
            assertEquals(it.paymentType == "FREE", it.isBought)
            assertEquals(it.name to it.baseBpm, it.nameGivenByUser to it.currentBpm)
        }
        val filters = runBlocking { (repo as Repository).filtersModel() }!!
        assertEquals(listOf("3/4", "4/4"), filters.measure.map { it.string })
        assertEquals(listOf("Funk", "Rock"), filters.genre.map { it.string })
        assertEquals(listOf("Slow", "Fast"), filters.tempo.map { it.string })
        assertEquals(filters.tempo, runBlocking { repo.getShopFiltersModel() }!!.tempo)
        assertEquals(listOf(1, 2), repo.getGigaPack(1).getMegaPackIds())
        assertEquals(listOf(104), repo.getBasicPack(4)!!.getLoopIds())

        val loopsViewModel = GlobalContext.get().get<LoopsViewModel>()
        val mainViewModel = GlobalContext.get().get<MainViewModel>()
        fun import(loopsVersion: Int, shopVersion: Int) {
            loopsViewModel.checkForDbUpdates(loopsVersion, json.getLoops(app), colors, emptyList())
            mainViewModel.checkForShopDBUpdates(shopVersion, json.getShop(app), json.getColors(app))
            // Both calls use the assets' own data, so only the version decides whether anything is
            // imported. idle(1000) gives the work time to finish.
            AppUnderTest.idle(1000)
        }
        runBlocking {
            repo.updateCopy(repo.getLoop(1).copy(isFavourite = true))
            repo.insertOrUpdateGigaPack(repo.getGigaPack(1).copy(isBought = true))
        }
        val loopsVersion = json.getLoopsJsonVersion(app)
        val shopVersion = json.getShopJsonVersion(app)
        import(loopsVersion, shopVersion)
        assertTrue(repo.getLoop(1).isFavourite && repo.getGigaPack(1).isBought)
        import(loopsVersion + 1, shopVersion + 1)
        waitUntil { !repo.getLoop(1).isFavourite && !repo.getGigaPack(1).isBought }
        assertEquals(loopsVersion + 1, runBlocking { repo.getLastVersion() }!!.lastJsonVersion)

        runBlocking {
            // Saving two loops in turn leaves the last one saved as the current loop.
            repo.saveCurrentLoop(repo.getLoop(2))
            repo.saveCurrentLoop(repo.getLoop(103))
            assertEquals(repo.getLoop(103), repo.getCurrentLoop())
        }
    }
}
