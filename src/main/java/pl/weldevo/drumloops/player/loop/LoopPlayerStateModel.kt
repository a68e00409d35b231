/*
 * Which loop the player holds and whether it is sounding; loop may be null.
 */
package pl.weldevo.drumloops.player.loop

import pl.weldevo.drumloops.loops.model.LoopModel

data class LoopPlayerStateModel(
    val loop: LoopModel?,
    val isPlaying: Boolean
)
