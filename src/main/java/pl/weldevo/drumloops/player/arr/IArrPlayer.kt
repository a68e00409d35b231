/*
 * The contract for arrangement playback: observe arrPlayerState, start with play and end with
 * stop.
 */
package pl.weldevo.drumloops.player.arr

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.loops.model.LoopModel

interface IArrPlayer {

    val arrPlayerState: LiveData<ArrPlayerStateModel>

    /**
     * In ArrPlayer, this only changes the arrangement named in later states; playback goes on.
     */
    fun updateCurrentArr(arr: ArrangementModel)

    /**
     * Plays arr.loops once through, in order; loops holds the models of those ids.
     */
    fun play(arr: ArrangementModel, loops: List<LoopModel>)
    fun stop()
}
