/*
 * The contract of the single-loop player that ArrPlayer and the shop's view model share.
 */
package pl.weldevo.drumloops.player.loop

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.loops.model.LoopModel

interface ILoopsPlayer {

    /**
     * Progress values pushed by the player's ticker while a loop plays.
     */
    val playerProgressLoop: LiveData<Float>
    val loopPlayerStateEvents: LiveData<LoopPlayerStateModel>

    /**
     * Stops the loop if it is playing, else plays it; true when it starts playing. A loop that is
     * not free (locked) only stops the playing one.
     */
    fun playStopClick(loop: LoopModel): Boolean
    fun updateCurrentLoopForNotification(loop: LoopModel)
    fun stopPlayingLoop()
    fun updateCurrentLoopAndPlayIt(loop: LoopModel)
    fun playPromotionLoopOnce(name: String)
    fun setCurrentLoop(loop: LoopModel)
    /**
     * In LoopsPlayer, this one also retunes a playing loop to the new rate.
     */
    fun updateCurrentLoop(loop: LoopModel)
}
