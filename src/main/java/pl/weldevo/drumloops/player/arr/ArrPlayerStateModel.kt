/*
 * A snapshot of arrangement playback that ArrPlayer publishes on every step and on stop.
 */
package pl.weldevo.drumloops.player.arr

import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.loops.model.LoopModel

/**
 * loop is the loop playing now and playingIndex its position in the arrangement; null and -1
 * when stopped.
 */
data class ArrPlayerStateModel(
    val arr: ArrangementModel?,
    val loop: LoopModel?,
    val playingIndex: Int
) {
    /**
     * Follows loop alone; playingIndex is not checked.
     */
    val isPlaying get() = loop != null
}
