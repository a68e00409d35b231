/*
 * What LoopInfoFragment needs: streams of one loop, player state and progress, plus commands to
 * play, set tempo and rate.
 */
package pl.weldevo.drumloops.loops.loopInfo.viewmodel

import androidx.lifecycle.LiveData
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel

interface ILoopInfoViewModel {

    /**
     * Callers observe only when this returns a stream.
     */
    fun getLoopPlayerStateEvents(): LiveData<LoopPlayerStateModel>?

    fun getLoopWithId(id: Int): LiveData<LoopModel?>

    fun getPlayerProgress(): LiveData<Float>

    /**
     * Returns how many times it was called.
     */
    fun playLoop(loop: LoopModel): Int

    fun updateCurrentLoop(loop: LoopModel)

    fun updateLoopRating(loop: LoopModel, rating: Float)
}
