package pl.weldevo.drumloops.filters

import android.os.Looper
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import core.library.base.main.CoreMainActivity
import io.apptik.widget.MultiSlider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.ViewModelFactory
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.database.Repository
import pl.weldevo.drumloops.loops.sort.model.Sort
import pl.weldevo.drumloops.shop.filters.ShopFiltersFragment
import pl.weldevo.drumloops.utils.JsonProvider
import java.time.Duration

/**
 * Both filter screens in a plain core activity (MainActivity does not compile yet), with the app's
 * Koin graph and the catalogue loops in the database.
 */
@RunWith(RobolectricTestRunner::class)
class FiltersScreensTest {

    class Host : CoreMainActivity() {
        override fun getViewModelFactory() = ViewModelFactory(this)
    }

    private val repo = GlobalContext.get().get<IRepository>() as Repository

    @Before
    fun loops() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val json = JsonProvider()
        val colors = json.getColors(app).associate { it.genre to it.color }
        repo.insertNewLoops(json.getLoops(app).onEach { it.genreColor = colors.getValue(it.genre) })
        repo.insertNewLoops(json.getShop(app).flatMap { it.getMegaPacksList() }.flatMap { it.getBasicPacksList() }
            .flatMap { it.getLoopsList() }.map { it.copy(genreColor = colors.getValue(it.genre), isFromShop = true) })
        repo.resetFilters()
        repo.resetShopFilters()
    }

    @Test
    fun filtersScreenStoresEveryChoice() {
        val view = show(FiltersFragment())
        val sort = repo.getSortModel().apply { observeForever {} }

        // One tap at a time, as a user taps: each waits until the screen shows it.
        val genres = view.findViewById<RecyclerView>(R.id.genreRecyclerFilters)
        val measures = view.findViewById<RecyclerView>(R.id.measureRecyclerFilters)
        genres.chip("Funk").performClick()
        waitUntil { genres.chip("Funk").isSelected }
        measures.chip("3/4").performClick()
        waitUntil { measures.chip("3/4").isSelected }
        view.findViewById<CheckBox>(R.id.filterFragmentFavouriteLoopsCheckbox).performClick()
        waitUntil { stored().isFavourite }
        settle()

        val slider = view.findViewById<MultiSlider>(R.id.BpmSeekBarFilters)
        val dragged = drag(slider)
        waitUntil { stored().maxBpm == dragged && slider.getThumb(1).value == dragged }
        assertEquals(dragged.toString(), view.findViewById<TextView>(R.id.maxSeekBarValue).text)

        val sorts = view.findViewById<RecyclerView>(R.id.sortRecyclerFilters)
        sorts.chip(Sort.NAME_ASCENDING.name).performClick()
        waitUntil { sort.value?.sortBy == Sort.NAME_ASCENDING && sorts.chip(Sort.NAME_ASCENDING.name).isSelected }
        assertEquals("sort_item", GlobalContext.get().get<FirebaseAnalytics>().events.last().first)
        sorts.chip(Sort.NAME_ASCENDING.name).performClick()
        waitUntil { sort.value?.sortBy == Sort.DEFAULT }
        stored().run {
            assertEquals(listOf("Funk", "3/4"), (genre + measure).filter { it.isSelected }.map { it.string })
            assertTrue(isFavourite && minBpm == 0 && maxBpm == dragged)
        }
    }

    @Test
    fun shopFiltersNarrowAndCommitTheBpmRangeOnDragEnd() {
        val view = show(ShopFiltersFragment())
        view.findViewById<RecyclerView>(R.id.tempoRecyclerFilters).chip("Slow").performClick()
        waitUntil { runBlocking { repo.getShopFiltersModel() }!!.tempo.singleOrNull { it.isSelected }?.string == "Slow" }
        settle()

        val slider = view.findViewById<MultiSlider>(R.id.bpmSeekBarFilters)
        val dragged = drag(slider)
        waitUntil { runBlocking { repo.getShopFiltersModel() }!!.maxBpm == dragged }
    }

    private fun stored() = runBlocking { repo.filtersModel() }!!

    private fun show(fragment: Fragment) = Robolectric.buildActivity(Host::class.java).setup().get().run {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil { fragment.requireView().findViewById<RecyclerView>(R.id.measureRecyclerFilters).childCount > 0 }
        fragment.requireView()
    }

    // Drags the upper thumb to the middle of the track and lets go; gives the value it was let go at.
    private fun drag(slider: MultiSlider): Int {
        val y = slider.getThumb(1).thumb.bounds.exactCenterY()
        listOf(MotionEvent.ACTION_DOWN to slider.getThumb(1).thumb.bounds.exactCenterX(), MotionEvent.ACTION_MOVE to slider.width / 2f,
            MotionEvent.ACTION_UP to slider.width / 2f).forEach { (action, x) ->
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        return slider.getThumb(1).value.also { assertTrue(it in 1..211) }
    }

    private fun RecyclerView.chip(text: String) =
        (0 until childCount).map { getChildAt(it) as TextView }.single { it.text == text }

    // Lets the screen show what was stored before the next gesture, as a user's pace does.
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

    private fun waitUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }
}
