package pl.weldevo.drumloops.player

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.arr.IArrPlayer
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loop.LoopsPlayer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val loopsPlayer: ILoopsPlayer = get(ILoopsPlayer::class.java)
    private val free = LoopModel(id = 1, fileName = "loop", baseBpm = 100, currentBpm = 100, isBought = true)

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playStopClickPlaysAndStopsTheLoop() {
        assertTrue(loopsPlayer.playStopClick(free))
        assertEquals(true, loopsPlayer.loopPlayerStateEvents.value?.isPlaying)
        idleFor(300)
        assertTrue(loopsPlayer.playerProgressLoop.value!! > 0f)

        assertFalse(loopsPlayer.playStopClick(free))
        assertEquals(false, loopsPlayer.loopPlayerStateEvents.value?.isPlaying)
        assertEquals(0f, loopsPlayer.playerProgressLoop.value)
        assertFalse(loopsPlayer.playStopClick(free.copy(isBought = false)))
    }

    @Test
    fun tempoChangeChangesThePlaybackRate() {
        loopsPlayer.playStopClick(free)
        loopsPlayer.updateCurrentLoop(free.copy(currentBpm = 150))
        assertEquals(1.5f, (loopsPlayer as LoopsPlayer).sound!!.rate)
    }

    @Test
    fun arrangementPlaysItsLoopsInOrder() {
        val arrPlayer: IArrPlayer = get(IArrPlayer::class.java)
        val loops = listOf(free, free.copy(id = 2))
        val played = ArrayList<Int?>()
        arrPlayer.arrPlayerState.observeForever { played.add(it.loop?.id) }

        arrPlayer.play(ArrangementModel(loops = listOf(2, 1, 2)), loops)
        idleFor(3500)
        assertEquals(listOf(2, 1, 2, null), played)
    }
}
