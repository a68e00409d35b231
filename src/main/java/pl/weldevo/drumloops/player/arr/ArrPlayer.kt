/*
 * Plays an arrangement's loops in turn on the main looper. play resolves ids to models, and each
 * playComponent step starts one loop and posts the next step after one ticker cycle. The
 * single-loop player is stopped and pending steps are dropped first, so only one chain sounds.
 * state reports the loop and index of each step.
 */
package pl.weldevo.drumloops.player.arr

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.ProgressTicker
import pl.weldevo.drumloops.player.WavSound
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loopSound
import pl.weldevo.drumloops.player.playbackRate

class ArrPlayer(
    private val context: Context,
    private val loopsPlayer: ILoopsPlayer
) : IArrPlayer {

    private val handler = Handler(Looper.getMainLooper())
    private val state = MutableLiveData<ArrPlayerStateModel>()
    private var currentArr: ArrangementModel? = null
    private var sound: WavSound? = null

    override val arrPlayerState: LiveData<ArrPlayerStateModel> get() = state

    override fun updateCurrentArr(arr: ArrangementModel) {
        currentArr = arr
    }

    override fun play(arr: ArrangementModel, loops: List<LoopModel>) {
        loopsPlayer.stopPlayingLoop()
        handler.removeCallbacksAndMessages(null)
        currentArr = arr
        // Ids with no model are dropped, so the index counts the resolved list, not arr.loops.
        playComponent(arr.loops.mapNotNull { id -> loops.find { it.id == id } }, 0)
    }

    /**
     * Each loop repeats for one cycle of the progress ticker, then the next one starts. A loop
     * that is not free when its turn comes is passed over.
     */
    private fun playComponent(components: List<LoopModel>, index: Int) {
        // Past the last loop the chain ends through stop, which reports the stopped state.
        val loop = components.getOrNull(index) ?: return stop()
        if (!loop.isFree) return playComponent(components, index + 1)
        sound?.stop()
        sound = context.loopSound(loop).apply {
            play(loop.playbackRate(), true)
            handler.postDelayed(
                { playComponent(components, index + 1) },
                ProgressTicker.cycleLength(durationMs())
            )
        }
        state.value = ArrPlayerStateModel(currentArr, loop, index)
    }

    override fun stop() {
        // Dropping the posted step keeps a stopped chain from starting its next loop.
        handler.removeCallbacksAndMessages(null)
        sound?.stop()
        sound = null
        state.value = ArrPlayerStateModel(currentArr, null, -1)
    }
}
