package pl.weldevo.drumloops.player.arr

import pl.weldevo.drumloops.arrangement.model.ArrangementModel

/**
 * playingIndex is the position in arr.loops of the loop playing now, -1 when stopped.
 */
data class ArrPlayerStateModel(
    val arr: ArrangementModel?,
    val playingIndex: Int,
    val isPlaying: Boolean
)
