/*
 * Follows one arrangement through its whole life on MainActivity. saved mirrors the stored
 * arrangements through observeForever. Each step clicks a view and then uses waitUntil, which
 * advances the clock until the screen or the store matches, before the next check. The row helpers
 * read only the attached children of a RecyclerView. texts pairs each row with one of its
 * TextViews, picked reads the picker's order column, and components reads the components adapter's
 * list.
 */
package pl.weldevo.drumloops.arrangement

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.AppUnderTest.waitUntil
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.AnnotationDialog
import pl.weldevo.drumloops.arrangement.components.ArrComponentsAdapter
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.player.arr.IArrPlayer

/**
 * Arrangements in MainActivity: picked in the loop picker, saved by the toolbar's Done, played,
 * listed and deleted.
 */
@RunWith(RobolectricTestRunner::class)
class ArrangementsTest {

    private val activity = AppUnderTest.launch().get()
    private val repo = GlobalContext.get().get<IRepository>()

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun title() = activity.findViewById<TextView>(R.id.titleTxtViewToolbar).text.toString()
    /**
     * Gives the recycler's attached child views, or an empty list when the recycler is not in the
     * current layout. This lets waits poll screens that are not shown yet.
     */
    private fun rows(id: Int) = activity.findViewById<RecyclerView>(id)?.let { r -> (0 until r.childCount).map { r.getChildAt(it) } } ?: emptyList()
    private fun texts(list: Int, text: Int) = rows(list).map { it.findViewById<TextView>(text).text.toString() }
    /**
     * The order column shows each row's pick position, and it is empty when the row is not picked.
     */
    private fun picked() = texts(R.id.arrLoopPickerRecycler, R.id.orderItemArrLoopPicker)
    private fun destination() = activity.navController.currentDestination?.id
    private fun components() = (activity.findViewById<RecyclerView>(R.id.arrComponentsRecycler).adapter as ArrComponentsAdapter).components

    @Test
    fun newArrangementIsPickedSavedShownPlayedListedAndDeleted() {
        val saved = ArrayList<ArrangementModel>()
        // observeForever keeps the LiveData active without a lifecycle owner. Each delivery
        // replaces the list's contents.
        repo.getAll().observeForever { saved.clear(); saved.addAll(it) }
        view(R.id.arrangementClickThiefNavigator).performClick()
        waitUntil { view(R.id.newArrButton) != null }
        view(R.id.newArrButton).performClick()
        // Only the free loops can be picked; Done is dimmed and does nothing until one is.
        waitUntil { texts(R.id.arrLoopPickerRecycler, R.id.nameItemArrLoopPicker) == listOf("Rock Beat", "Funk Groove") }
        assertEquals(activity.getString(R.string.select_loops), title())
        // An alpha of 0.5 marks Done as dimmed while nothing is picked. Clicking it must stay on
        // the picker, save nothing and open no AnnotationDialog.
        assertEquals(0.5f, view(R.id.rightToolbarButton).alpha)
        view(R.id.rightToolbarButton).performClick()
        AppUnderTest.idle()
        assertEquals(R.id.arrLoopPickerFragment, destination())
        assertTrue(saved.isEmpty() && activity.supportFragmentManager.fragments.none { it is AnnotationDialog })

        // Taking out the first pick moves the second up; picked again, it goes last.
        rows(R.id.arrLoopPickerRecycler).forEach { it.performClick() }
        waitUntil { picked() == listOf("1", "2") }
        // Unpicking Rock Beat makes Funk Groove 1. Picking Rock Beat again gives it 2, so the
        // final order is Funk Groove, then Rock Beat.
        rows(R.id.arrLoopPickerRecycler)[0].performClick()
        waitUntil { picked() == listOf("", "1") && title() == "1 loop selected" }
        rows(R.id.arrLoopPickerRecycler)[0].performClick()
        waitUntil { picked() == listOf("2", "1") && title() == "2 loops selected" }
        assertEquals(1f, view(R.id.rightToolbarButton).alpha)

        view(R.id.rightToolbarButton).performClick()
        waitUntil { texts(R.id.arrComponentsRecycler, R.id.nameItemArrComponent) == listOf("Funk Groove", "Rock Beat") }
        assertEquals(R.id.arrComponentsFragment, destination())
        val arr = saved.single()
        // The stored loop ids follow pick order: Funk Groove's id 2 comes first, then Rock Beat's
        // id 1.
        assertEquals(listOf(2, 1), arr.loops)
        assertEquals(arr, repo.getCurrent())
        val logged = activity.mainViewModel.getFirebaseAnalytics().events.last { it.first == "arr_item" }
        assertEquals(2, logged.second!!.getInt("Arr components size"))
        assertEquals("Arrangement • ${arr.name}", title())

        // On the components screen the right toolbar button opens an AnnotationDialog. Every such
        // dialog is dismissed so that none covers later clicks.
        view(R.id.rightToolbarButton).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is AnnotationDialog && it.view != null } }
        activity.supportFragmentManager.fragments.filterIsInstance<AnnotationDialog>().forEach { it.dismiss() }

        val played = ArrayList<Int?>()
        // Records the loop id of each player state. The list is then cleared to drop the value
        // delivered on subscription.
        GlobalContext.get().get<IArrPlayer>().arrPlayerState.observeForever { played.add(it.loop?.id) }
        played.clear()
        val play = activity.findViewById<TextView>(R.id.playStopArrButton)
        play.performClick()
        assertEquals("Stop", play.text.toString())
        waitUntil { play.text.toString() == "Play" }
        // One play run goes through loop 2, then loop 1, then a state with no loop when playback
        // ends and the button reads Play again.
        assertEquals(listOf(2, 1, null), played)
        // Loop 1 as a paid loop whose ad unlock has expired: locked, so it is passed over.
        runBlocking { repo.updateCopy(repo.getLoop(1).copy(isBought = false, freeUntil = System.currentTimeMillis() - 1)) }
        waitUntil { components().none { it.isFree && it.id == 1 } }
        played.clear()
        play.performClick()
        waitUntil { play.text.toString() == "Play" }
        assertEquals(listOf(2, null), played)

        view(R.id.leftToolbarButton).performClick()
        waitUntil { texts(R.id.arrListRecycler, R.id.nameItemArrList) == listOf(arr.name) }
        assertEquals(activity.getString(R.string.arrangements), title())
        // Deleting the only arrangement must empty both the stored list and the visible list.
        rows(R.id.arrListRecycler)[0].findViewById<View>(R.id.deleteItemArrList).performClick()
        waitUntil { saved.isEmpty() && rows(R.id.arrListRecycler).isEmpty() }
    }
}
