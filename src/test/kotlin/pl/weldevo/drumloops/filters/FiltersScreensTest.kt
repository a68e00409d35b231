/*
 * Tests both filter screens. The loops filters are read through liveFiltersModel and the sort
 * model, which empty observers keep active. The shop filters are read straight from the repository
 * with runBlocking. Each gesture waits until the store shows it, and settle then lets the looper
 * clock and real time pass so the screen shows stored values before the next gesture. The drag
 * helper moves a real MultiSlider with synthesised touch events, and chip finds a filter chip by
 * its exact text.
 */
package pl.weldevo.drumloops.filters

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.apptik.widget.MultiSlider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.AppUnderTest.waitUntil
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.database.Repository
import pl.weldevo.drumloops.loops.LoopsAdapter
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.sort.model.Sort
import java.time.Duration

/** Both filter screens, reached from MainActivity's toolbars, on the loops and shop the app imports. */
@RunWith(RobolectricTestRunner::class)
class FiltersScreensTest {

    private val activity = AppUnderTest.launch().get()
    private val repo = GlobalContext.get().get<IRepository>() as Repository
    /**
     * A getter, so every use finds the button in the layout that is current at that moment.
     */
    private val toolbarRight get() = activity.findViewById<View>(R.id.rightToolbarButton)

    @Test
    fun filtersNarrowAndSortTheLoopsTheBadgeShowsAndTheToolbarResets() {
        val badge = activity.findViewById<View>(R.id.filterOnToolbarButton)
        assertEquals(View.GONE, badge.visibility)
        // all is the number of loop rows before filtering, and leaving the filters after a reset
        // must bring it back.
        val all = loops()!!.size
        openFilters()
        // An alpha of 0.5 shows the reset button dimmed while the filters are at their defaults.
        assertEquals(0.5f, toolbarRight.alpha)

        recycler(R.id.measureRecyclerFilters).chip("3/4").performClick()
        waitUntil { recycler(R.id.measureRecyclerFilters).chip("3/4").isSelected }
        recycler(R.id.sortRecyclerFilters).chip(Sort.NAME_ASCENDING.name).performClick()
        waitUntil { recycler(R.id.sortRecyclerFilters).chip(Sort.NAME_ASCENDING.name).isSelected && toolbarRight.alpha == 1f }
        assertEquals("sort_item", activity.mainViewModel.getFirebaseAnalytics().events.last().first)
        activity.findViewById<View>(R.id.fabButtonFilters).performClick()
        // The 3/4 measure with name-ascending sort leaves four loops in name order, and the badge
        // shows that filters are on.
        waitUntil { loops() == listOf("Funk Swing", "Funk Waltz", "Rock Ballad", "Rock Waltz") && badge.visibility == View.VISIBLE }

        openFilters()
        // drag returns the value at release. The stored maxBpm and the max label must both match
        // it.
        val dragged = drag(activity.findViewById(R.id.BpmSeekBarFilters))
        waitUntil { stored().maxBpm == dragged }
        assertEquals(dragged.toString(), activity.findViewById<TextView>(R.id.maxSeekBarValue).text)
        activity.findViewById<CheckBox>(R.id.filterFragmentFavouriteLoopsCheckbox).performClick()
        waitUntil { stored().isFavourite }
        settle()
        activity.findViewById<View>(R.id.fabButtonFilters).performClick()
        // Favourites only, with no favourite loops, gives an empty list. Marking loop 4 as
        // favourite then brings in Funk Waltz without reopening the filters, so the list follows
        // the store.
        waitUntil { loops() == emptyList<String>() }
        runBlocking { repo.updateCopy(repo.getLoop(4).copy(isFavourite = true)) }
        waitUntil { loops() == listOf("Funk Waltz") }

        openFilters()
        // Clicking the selected sort chip again deselects it, and the sort falls back to DEFAULT.
        recycler(R.id.sortRecyclerFilters).chip(Sort.NAME_ASCENDING.name).performClick()
        waitUntil { sort() == Sort.DEFAULT }
        settle()
        // Reset restores the default model and dims the button. Leaving then shows every loop and
        // hides the badge.
        toolbarRight.performClick()
        waitUntil { stored().isDefault() && toolbarRight.alpha == 0.5f }
        activity.findViewById<View>(R.id.leftToolbarButton).performClick()
        waitUntil { loops()?.size == all && badge.visibility == View.GONE }
    }

    @Test
    fun newOnlyKeepsTheLoopsOfTheLatestPurchase() {
        val all = loops()!!.size
        openFilters()
        newOnly(true)
        // New-only with no purchase yet shows nothing. Each purchase replaces the list with its
        // own loops: basic1 gives Rock Fill, then mega2 gives Funk Break and Funk Swing and drops
        // Rock Fill.
        waitUntil { loops() == emptyList<String>() }
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.basic1")
        waitUntil { loops() == listOf("Rock Fill") }
        AppUnderTest.queryPurchases(activity, "pl.weldevo.drumloops.mega2")
        waitUntil { loops() == listOf("Funk Break", "Funk Swing") }
        openFilters()
        newOnly(false)
        waitUntil { loops()?.size == all }
    }

    /**
     * Each click toggles the checkbox. The filters are applied with the fab only after the stored
     * isNew matches the expected state.
     */
    private fun newOnly(checked: Boolean) {
        activity.findViewById<CheckBox>(R.id.filterFragmentNewLoopsCheckbox).performClick()
        waitUntil { stored().isNew == checked }
        activity.findViewById<View>(R.id.fabButtonFilters).performClick()
    }

    @Test
    fun shopFiltersNarrowCommitTheBpmRangeOnDragEndAndReset() {
        activity.findViewById<View>(R.id.shopClickThiefNavigator).performClick()
        // The shop's packs fill in asynchronously. Its first pack opens the shop loops list, whose
        // right button opens the shop filters.
        waitUntil { activity.findViewById<ViewGroup>(R.id.packsShop)?.childCount ?: 0 > 0 }
        activity.findViewById<ViewGroup>(R.id.packsShop).getChildAt(0).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.shopLoopsListFragment }
        toolbarRight.performClick()
        waitUntil { recycler(R.id.tempoRecyclerFilters)?.childCount ?: 0 > 0 }
        assertEquals(0.5f, toolbarRight.alpha)

        recycler(R.id.tempoRecyclerFilters).chip("Slow").performClick()
        // Exactly one tempo chip may be selected, and it must be Slow.
        waitUntil { shopStored().tempo.singleOrNull { it.isSelected }?.string == "Slow" && toolbarRight.alpha == 1f }
        settle()
        val dragged = drag(activity.findViewById(R.id.bpmSeekBarFilters))
        waitUntil { shopStored().maxBpm == dragged }
        toolbarRight.performClick()
        waitUntil { shopStored().isDefault() && toolbarRight.alpha == 0.5f }
        // The fab returns to the shop loops list, and the last event logged must be shop_item.
        activity.findViewById<View>(R.id.fabButtonFilters).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.shopLoopsListFragment }
        assertEquals("shop_item", activity.mainViewModel.getFirebaseAnalytics().events.last().first)
    }

    private fun openFilters() {
        toolbarRight.performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.filtersFragment &&
                recycler(R.id.measureRecyclerFilters)?.childCount ?: 0 > 0 }
        settle()
    }

    /**
     * Null when the loops recycler is absent or its adapter is not a LoopsAdapter. Ad rows are
     * dropped, and loops are named by nameGivenByUser.
     */
    private fun loops() = (activity.findViewById<RecyclerView>(R.id.loopsRecycler)?.adapter as? LoopsAdapter)
        ?.loops?.filterIsInstance<LoopModel>()?.map { it.nameGivenByUser }

    // What the filters screen is shown: the repository's one live model, which its observers share.
    private val shown = repo.liveFiltersModel.apply { observeForever {} }
    /**
     * The !! fails until the LiveData has delivered a model.
     */
    private fun stored() = shown.value!!
    private fun shopStored() = runBlocking { repo.getShopFiltersModel() }!!
    /**
     * Lazy, so the sort model is subscribed only when a test first reads sort().
     */
    private val sortModel by lazy { repo.getSortModel().apply { observeForever {} } }
    private fun sort() = sortModel.value?.sortBy

    private fun recycler(id: Int) = activity.findViewById<RecyclerView>(id)

    // Drags the upper thumb to the middle of the track and lets go; gives the value it was let go at.
    private fun drag(slider: MultiSlider): Int {
        // All events keep the upper thumb's vertical centre. The press lands on that thumb's
        // centre so it grabs thumb 1, then the move and the release happen at the track's
        // horizontal middle.
        val y = slider.getThumb(1).thumb.bounds.exactCenterY()
        listOf(MotionEvent.ACTION_DOWN to slider.getThumb(1).thumb.bounds.exactCenterX(), MotionEvent.ACTION_MOVE to slider.width / 2f,
            MotionEvent.ACTION_UP to slider.width / 2f).forEach { (action, x) ->
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        return slider.getThumb(1).value.also { assertTrue(it in 1..139) }
    }

    /**
     * single fails unless exactly one child shows the text. Every child must be a TextView, or the
     * cast throws.
     */
    private fun RecyclerView.chip(text: String) =
        (0 until childCount).map { getChildAt(it) as TextView }.single { it.text == text }

    // Lets the screen show what was stored before the next gesture, as a user's pace does.
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
}
