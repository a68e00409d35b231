package pl.weldevo.drumloops.database

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.weldevo.drumloops.shop.model.transformer.BasicPackGsonToRoomModeTransformer
import pl.weldevo.drumloops.shop.model.transformer.GigaPackGsonToRoomModelTransformer
import pl.weldevo.drumloops.shop.model.transformer.MegaPackGsonToRoomModelTransformer
import pl.weldevo.drumloops.utils.JsonProvider

/**
 * The imports follow LoopsViewModel.checkForDbUpdates and MainViewModel.checkForShopDBUpdates,
 * through the repository of the app's Koin graph and the JSON in assets.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueImportTest {

    private val app = RuntimeEnvironment.getApplication()
    private val json = JsonProvider()
    private val colors = json.getColors(app).associate { it.genre to it.color }

    @Test
    fun importsCataloguesOncePerVersion() = runBlocking {
        val repo = GlobalContext.get().get<IRepository>()
        val loopsVersion = json.getLoopsJsonVersion(app)
        val shopVersion = json.getShopJsonVersion(app)
        importLoops(repo, loopsVersion)
        importShop(repo, shopVersion)

        val loops = repo.getAllLoopsList().first()
        assertEquals(8, loops.size)
        loops.forEach {
            assertEquals(colors[it.genre], it.genreColor)
            assertEquals(it.paymentType == "FREE", it.isBought)
        }
        val filters = (repo as Repository).filtersModel()!!
        assertEquals(listOf("3/4", "4/4"), filters.measure.map { it.string })
        assertEquals(listOf("Funk", "Rock"), filters.genre.map { it.string })
        assertEquals(listOf("Slow", "Fast"), filters.tempo.map { it.string })
        assertEquals(filters.tempo, repo.getShopFiltersModel()!!.tempo)
        assertEquals(listOf(1, 2), repo.getGigaPack(1).getMegaPackIds())
        assertEquals(listOf(104), repo.getBasicPack(4)!!.getLoopIds())

        repo.updateCopy(repo.getLoop(1).copy(isFavourite = true))
        repo.insertOrUpdateGigaPack(repo.getGigaPack(1).copy(isBought = true))
        importLoops(repo, loopsVersion)
        importShop(repo, shopVersion)
        assertTrue(repo.getLoop(1).isFavourite)
        assertTrue(repo.getGigaPack(1).isBought)
        importLoops(repo, loopsVersion + 1)
        importShop(repo, shopVersion + 1)
        assertFalse(repo.getLoop(1).isFavourite)
        assertFalse(repo.getGigaPack(1).isBought)

        repo.saveCurrentLoop(repo.getLoop(2))
        repo.saveCurrentLoop(repo.getLoop(103))
        assertEquals(repo.getLoop(103), repo.getCurrentLoop())
    }

    private suspend fun importLoops(repo: IRepository, version: Int) {
        repo.getLastVersion()?.lastJsonVersion?.let { if (it >= version) return }
        repo.insertNewLoops(json.getLoops(app).onEach {
            it.nameGivenByUser = it.name
            it.currentBpm = it.baseBpm
            it.genreColor = colors[it.genre] ?: "#4DFFFFFF"
            it.isBought = it.paymentType == "FREE"
        })
        repo.resetFilters()
        repo.updateLoopJsonVersion(version)
    }

    private suspend fun importShop(repo: IRepository, version: Int) {
        repo.getLastShopVersion()?.lastJsonVersion?.let { if (it >= version) return }
        json.getShop(app).forEach { giga ->
            repo.insertGigaPack(GigaPackGsonToRoomModelTransformer().transform(giga))
            giga.getMegaPacksList().forEach { mega ->
                repo.insertMegaPack(MegaPackGsonToRoomModelTransformer().transform(mega))
                mega.getBasicPacksList().forEach { basic ->
                    repo.insertBasicPack(BasicPackGsonToRoomModeTransformer().transform(basic))
                    repo.insertNewLoops(basic.getLoopsList().map {
                        it.copy(genreColor = colors.getValue(it.genre), currentBpm = it.baseBpm, nameGivenByUser = it.name, isFromShop = true)
                    })
                }
            }
        }
        repo.resetShopFilters()
        repo.updateShopJsonVersion(version)
    }
}
