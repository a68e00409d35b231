package pl.weldevo.drumloops.arrangement

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.arr.IArrPlayer
import java.time.Duration

/**
 * The three arrangement screens in a plain host with the app's Koin graph (MainActivity does not
 * compile yet, so its toolbar Done is played by done(), doing what it and MainViewModel.saveArr do).
 */
@RunWith(RobolectricTestRunner::class)
class ArrangementScreensTest {

    private val repository: IRepository = get(IRepository::class.java)
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val arrShared = activity.getViewModel<ArrSharedViewModel>()
    private lateinit var nav: NavController

    private fun waitUntil(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    private fun rows(id: Int) = activity.findViewById<RecyclerView>(id).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun texts(recyclerId: Int, textId: Int) = rows(recyclerId).map { it.findViewById<TextView>(textId).text.toString() }
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun done(arr: ArrangementModel) = runBlocking {
        nav.navigate(R.id.action_arrLoopPickerFragment_to_arrComponentsFragment)
        arr.arrId = repository.insert(arr).toInt()
        arrShared.arrComponentsId = arr.arrId
        repository.saveCurrent(arr)
        arrShared.clearArrToSave()
    }

    @Test
    fun newArrangementIsSavedPlayedListedAndDeleted() {
        runBlocking {
            repository.insertNewLoops(listOf("Rock", "Funk", "Locked").mapIndexed { i, name ->
                LoopModel(id = i + 1, nameGivenByUser = name, fileName = "loop", baseBpm = 100, currentBpm = 100, isBought = i < 2)
            })
        }
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        nav = host.navController
        nav.graph = nav.navInflater.inflate(R.navigation.nav_graph).apply { startDestination = R.id.arrListFragment }

        waitUntil { activity.findViewById<View>(R.id.newArrButton) != null }
        click(R.id.newArrButton)
        waitUntil { texts(R.id.arrLoopPickerRecycler, R.id.nameItemArrLoopPicker) == listOf("Rock", "Funk") }
        rows(R.id.arrLoopPickerRecycler).reversed().forEach { it.performClick() }
        waitUntil { texts(R.id.arrLoopPickerRecycler, R.id.orderItemArrLoopPicker) == listOf("2", "1") }
        rows(R.id.arrLoopPickerRecycler)[0].performClick()
        waitUntil { texts(R.id.arrLoopPickerRecycler, R.id.orderItemArrLoopPicker) == listOf("", "1") }
        rows(R.id.arrLoopPickerRecycler)[0].performClick()
        val arr = arrShared.getArrToSave().value!!
        assertEquals(listOf(2, 1), arr.loops)

        done(arr)
        waitUntil { texts(R.id.arrComponentsRecycler, R.id.nameItemArrComponent) == listOf("Funk", "Rock") }
        assertEquals(arr, repository.getCurrent())
        assertEquals(arr.name, arrShared.getArrNameForToolbar())

        val played = ArrayList<Int?>()
        get<IArrPlayer>(IArrPlayer::class.java).arrPlayerState.observeForever { played.add(it.loop?.id) }
        click(R.id.playStopArrButton)
        waitUntil { activity.findViewById<TextView>(R.id.playStopArrButton).text == "Play" }
        assertEquals(listOf(2, 1, null), played)

        arrShared.resetArrId()
        nav.popBackStack()
        waitUntil { texts(R.id.arrListRecycler, R.id.nameItemArrList) == listOf(arr.name) }
        rows(R.id.arrListRecycler)[0].findViewById<View>(R.id.deleteItemArrList).performClick()
        waitUntil { rows(R.id.arrListRecycler).isEmpty() }
    }
}
