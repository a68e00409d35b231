/*
 * Tests the loops list, the loop info screen and the volume controls on the Koin graph that the
 * launch sets up. item waits until a row with the given name is attached and returns it. click
 * clicks a child view inside that row. screen returns the fragment the nav host currently shows.
 * The checks read the player's state LiveData, repository rows, analytics events and Robolectric
 * shadows for the seek bar, toasts, the audio manager and the content resolver.
 */
package pl.weldevo.drumloops.loops

import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.weldevo.drumloops.loops.loopInfo.ChangeItemName
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.AppUnderTest.waitUntil
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.native_ads.NativeAdModel
import pl.weldevo.drumloops.payment.PickerLoopFragmentPayment
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loop.LoopsPlayer

/**
 * The loops screen and loop info in MainActivity on the app's Koin graph.
 */
@RunWith(RobolectricTestRunner::class)
class LoopsScreenTest {

    private val controller = AppUnderTest.launch()
    /**
     * A getter, so after controller.recreate() it returns the new activity instance.
     */
    private val activity get() = controller.get()
    private val repo = GlobalContext.get().get<IRepository>()
    private val player = GlobalContext.get().get<ILoopsPlayer>()

    private fun item(name: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.loopsRecycler)
        // Only attached rows are searched, so a row outside the laid-out part of the list never
        // matches and the wait fails.
        waitUntil { (0 until list.childCount).any { text(list.getChildAt(it), R.id.nameItemLoopRecycler) == name } }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { text(it, R.id.nameItemLoopRecycler) == name }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)?.text?.toString()

    private fun click(name: String, id: Int) = item(name).findViewById<View>(id).performClick()

    /**
     * The nav host's primary navigation fragment is the screen now shown. The !! fails the test
     * when there is none.
     */
    private fun screen(): Fragment = activity.supportFragmentManager
        .findFragmentById(R.id.navigationComponentActivity)!!.childFragmentManager.primaryNavigationFragment!!

    @Test
    fun listsLoopsPlaysStopsTogglesFavouriteAndOffersPaidOnes() {
        // The lock is hidden on the free Rock Beat and shown on the paid Rock Waltz.
        assertEquals(View.GONE, item("Rock Beat").findViewById<View>(R.id.lockItemLoopRecycler).visibility)
        assertEquals(View.VISIBLE, item("Rock Waltz").findViewById<View>(R.id.lockItemLoopRecycler).visibility)
        val rows = (activity.findViewById<RecyclerView>(R.id.loopsRecycler).adapter as LoopsAdapter).loops
        // Every stored loop has exactly one row, and the remaining rows are native ad rows.
        assertEquals(runBlocking { repo.getAllLoopsList().first() }.size, rows.count { it is LoopModel })
        assertTrue(rows.any { it is NativeAdModel })
        // Ad rows are as high as the loop rows.
        val list = activity.findViewById<RecyclerView>(R.id.loopsRecycler)
        val rowViews = (0 until list.childCount).map { list.getChildAt(it) }
        // At least one attached row must be an ad row, so the height check below covers ad rows as
        // well as loop rows.
        assertTrue(rowViews.any { list.getChildViewHolder(it) !is LoopsAdapter.LoopsViewHolder })
        assertEquals(setOf(item("Rock Beat").layoutParams.height), rowViews.map { it.layoutParams.height }.toSet())

        // Clicking Rock Beat, loop id 1, starts it, and progress must rise above zero. A second
        // click on the same area stops it.
        click("Rock Beat", R.id.layoutToRotateItemLoopRecycler)
        assertEquals(1, player.loopPlayerStateEvents.value!!.loop!!.id)
        assertTrue(player.loopPlayerStateEvents.value!!.isPlaying)
        waitUntil { player.playerProgressLoop.value!! > 0f }
        click("Rock Beat", R.id.layoutToRotateItemLoopRecycler)
        assertEquals(false, player.loopPlayerStateEvents.value!!.isPlaying)

        click("Funk Groove", R.id.favouriteStarItemLoopRecycler)
        waitUntil { repo.getLoop(2).isFavourite }
        assertEquals(FirebaseAnalytics.Event.LEVEL_UP, activity.mainViewModel.getFirebaseAnalytics().events.last().first)
        // A colour filter on the star marks it as a favourite.
        waitUntil { item("Funk Groove").findViewById<ImageView>(R.id.favouriteStarItemLoopRecycler).colorFilter != null }
        click("Funk Groove", R.id.favouriteStarItemLoopRecycler)
        waitUntil { !repo.getLoop(2).isFavourite }

        // A locked loop opens the PickerLoopFragmentPayment offer, yet it still becomes the
        // current loop, id 3.
        click("Rock Waltz", R.id.layoutToRotateItemLoopRecycler)
        waitUntil { activity.supportFragmentManager.fragments.any { it is PickerLoopFragmentPayment } }
        assertEquals(3, runBlocking { repo.getCurrentLoop() }!!.id)
    }

    @Test
    fun loopInfoShowsTheLoopAndStoresTempoRatingAndTapTempo() {
        click("Rock Beat", R.id.backgroundItemLoopRecycler)
        waitUntil { activity.findViewById<TextView>(R.id.nameLoopInfo)?.text == "Rock Beat" }
        assertEquals(R.id.loopInfoFragment, activity.navController.currentDestination!!.id)
        val info = screen().requireView()
        assertEquals(listOf("Rock", "4/4", "Fast", "120 BPM"),
            listOf(R.id.genreLoopInfo, R.id.measureLoopInfo, R.id.tempoLoopInfo, R.id.bpmLoopInfo).map { text(info, it) })

        info.findViewById<View>(R.id.playStopLoopInfo).performClick()
        waitUntil { player.loopPlayerStateEvents.value?.isPlaying == true }
        val seekBar = info.findViewById<SeekBar>(R.id.bpmSeekBarLoopInfo)
        // The listener is called directly as if the user moved the seek bar. Progress 90 must
        // store and show 150 BPM, and the player's rate becomes 150 / 120 = 1.25 against the 120
        // BPM shown before.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 90, true)
        waitUntil { repo.getLoop(1).currentBpm == 150 && text(info, R.id.bpmLoopInfo) == "150 BPM" }
        assertEquals(1.25f, (player as LoopsPlayer).sound!!.rate)

        val ratingBar = info.findViewById<RatingBar>(R.id.ratingBarLoopInfo)
        // The rating is set through the listener. It must be stored as 4 and logged as a level-up
        // event with value 4.
        ratingBar.onRatingBarChangeListener.onRatingChanged(ratingBar, 4f, true)
        waitUntil { repo.getLoop(1).rating == 4f }
        val events = activity.mainViewModel.getFirebaseAnalytics().events
        waitUntil { events.last().first == FirebaseAnalytics.Event.LEVEL_UP && events.last().second!!.getFloat(FirebaseAnalytics.Param.VALUE) == 4f }

        info.findViewById<View>(R.id.tapTempoLoopInfo).performClick()
        waitUntil { screen().childFragmentManager.findFragmentByTag("tapTempo")?.view != null }
        // The dialog is restored with the screen after a configuration change.
        try {
            // recreate rebuilds the activity. The tapTempo dialog lives in the screen's child
            // fragment manager, so it must return with the screen.
            controller.recreate()
        } catch (e: NullPointerException) {
            // Robolectric's last step, window focus, wants the new window laid out at once; frames
            // here come only as the clock moves, as waitUntil moves it.
        }
        waitUntil { screen().childFragmentManager.findFragmentByTag("tapTempo")?.view != null }
        val tap = screen().childFragmentManager.findFragmentByTag("tapTempo")!!.requireView()
            .findViewById<View>(R.id.tapTempButtonDialog)
        // Two taps about 500 ms apart: the tempo is 60000 / the time between them (at least 60).
        val start = System.currentTimeMillis()
        tap.performClick()
        val firstDone = System.currentTimeMillis()
        Thread.sleep(500)
        // The first tap only starts the measurement.
        AppUnderTest.idle(100)
        // The tempo is still the 150 set by the seek bar.
        assertEquals(150, repo.getLoop(1).currentBpm)
        val second = System.currentTimeMillis()
        tap.performClick()
        // The lower bound uses the widest possible gap, from before the first tap to after the
        // second, and is raised to at least 60. The upper bound uses the narrowest gap. For
        // example, gaps of 600 and 505 ms give 100..118.
        val tempos = (60000 / (System.currentTimeMillis() - start)).toInt().coerceAtLeast(60)..(60000 / (second - firstDone)).toInt()
        waitUntil { repo.getLoop(1).currentBpm in tempos }
    }

    @Test
    fun loopInfoToolbarRenamesRefusingBlankNamesAndTogglesFavourite() {
        click("Rock Beat", R.id.backgroundItemLoopRecycler)
        waitUntil { activity.findViewById<TextView>(R.id.nameLoopInfo)?.text == "Rock Beat" }
        fun rename(name: String) {
            activity.findViewById<View>(R.id.rightToolbarButton).performClick()
            waitUntil { activity.supportFragmentManager.fragments.any { it is ChangeItemName } }
            val dialog = activity.supportFragmentManager.fragments.first { it is ChangeItemName }.requireView()
            dialog.findViewById<EditText>(R.id.newLoopNameEditTextChangeName).setText(name)
            dialog.findViewById<View>(R.id.editLoopNameTextViewChangeName).performClick()
        }
        rename("   ")
        // A blank name is refused with a toast and the dialog stays open, so it is dismissed
        // before the next rename.
        assertEquals(activity.getString(R.string.name_cant_be_empty), ShadowToast.getTextOfLatestToast())
        activity.supportFragmentManager.fragments.filterIsInstance<ChangeItemName>().forEach { it.dismiss() }
        rename("My Beat")
        // The new name must be stored and shown on the info screen, and the last event logged must
        // be view-item.
        waitUntil { repo.getLoop(1).nameGivenByUser == "My Beat" && text(screen().requireView(), R.id.nameLoopInfo) == "My Beat" }
        assertEquals(FirebaseAnalytics.Event.VIEW_ITEM, activity.mainViewModel.getFirebaseAnalytics().events.last().first)

        val star = activity.findViewById<ImageView>(R.id.middleRightToolbarButton)
        star.performClick()
        waitUntil { repo.getLoop(1).isFavourite && star.colorFilter != null }
        star.performClick()
        waitUntil { !repo.getLoop(1).isFavourite }
        activity.findViewById<View>(R.id.leftToolbarButton).performClick()
        // runCatching turns item's failed wait into a failure result, so the outer wait keeps
        // polling until the renamed row appears in the list.
        waitUntil { runCatching { item("My Beat") }.isSuccess }
    }

    @Test
    fun volumeButtonsChangeTheMusicVolumeAndTheSpeakerMutesAndRestores() {
        val audio = activity.getSystemService(AudioManager::class.java)
        fun volume() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val start = volume()
        // Each plus click raises the music stream by one step, and a minus click lowers it by one.
        repeat(2) { activity.findViewById<View>(R.id.increaseVolumeButtonImageView).performClick() }
        waitUntil { volume() == start + 2 }
        activity.findViewById<View>(R.id.decreaseVolumeButtonImageView).performClick()
        waitUntil { volume() == start + 1 }
        // The speaker mutes the stream to 0. A second click restores the level that was set before
        // muting.
        activity.findViewById<View>(R.id.speakerIconVolumeSeekBar).performClick()
        waitUntil { volume() == 0 }
        activity.findViewById<View>(R.id.speakerIconVolumeSeekBar).performClick()
        waitUntil { volume() == start + 1 }
        // Running the activity through to destroy must leave no content observer registered on the
        // system settings URI.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(activity.applicationContext.contentResolver).getContentObservers(Settings.System.CONTENT_URI).isEmpty())
    }
}
