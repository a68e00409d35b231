/*
 * Backs the loop-info screen by exposing repository and player LiveData, loading the saved current
 * loop into the player on creation, and forwarding play, tempo and rating actions. Repository
 * writes run in viewModelScope coroutines, so they finish after the calling method returns. Rating
 * changes are also logged to Firebase Analytics.
 */
package pl.weldevo.drumloops.loops.loopInfo.viewmodel

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.loops.model.repo.ILoopsRepository
import pl.weldevo.drumloops.player.loop.ILoopsPlayer
import pl.weldevo.drumloops.player.loop.LoopPlayerStateModel

class LoopInfoViewModel(
    private val loopsPlayer: ILoopsPlayer,
    private val loopsRepository: ILoopsRepository,
    private val firebaseAnalytics: FirebaseAnalytics,
) : ViewModel(), ILoopInfoViewModel {

    /**
     * Counts playLoop calls, and each call returns the incremented value, so the first call
     * returns 1.
     */
    private var counter = 0

    private var currentLoop : LoopModel? = null

    private val playerProgress: LiveData<Float>
    private val loopPlayerStateEvents: LiveData<LoopPlayerStateModel>?

    init {
        // The load runs asynchronously, so currentLoop is null until the repository answers. It
        // stays null if no loop is saved, and then the player is not touched.
        viewModelScope.launch {
            currentLoop = loopsRepository.getCurrentLoop()
            currentLoop?.let { loopsPlayer.setCurrentLoop(it) }
        }

        playerProgress = loopsPlayer.playerProgressLoop
        loopPlayerStateEvents = distinctLiveData(loopsPlayer.loopPlayerStateEvents)
    }

    override fun getLoopPlayerStateEvents(): LiveData<LoopPlayerStateModel>? {
        return loopPlayerStateEvents
    }

    override fun getLoopWithId(id: Int): LiveData<LoopModel?> {
        return loopsRepository.getLoopWithId(id)
    }

    override fun getPlayerProgress(): LiveData<Float> {
        return playerProgress
    }

    override fun playLoop(loop: LoopModel): Int {
        viewModelScope.launch {
            // Saving the loop as current happens before the player toggles it, in the same
            // coroutine.
            loopsRepository.saveCurrentLoop(loop)
            loopsPlayer.playStopClick(loop)
        }
        counter++
        return counter
    }

    override fun updateCurrentLoop(loop: LoopModel) {
        loopsPlayer.updateCurrentLoop(loop)
        viewModelScope.launch {
            // The flag is only ever set to true here, and a differing tempo leaves it unchanged.
            if (loop.currentBpm == loop.baseBpm) {
                loop.useDefaultBpm = true
            }
            loopsRepository.updateCopy(loop)
        }
    }

    override fun updateLoopRating(loop: LoopModel, rating: Float) {
        viewModelScope.launch {
            // The caller's loop object is changed in place before it is copied to the repository
            // and logged.
            loop.rating = rating
            loopsRepository.updateCopy(loop)
            val bundle: Bundle = bundleOf(
                FirebaseAnalytics.Param.CONTENT_TYPE to "loop_rating"
            )
            bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, loop.id.toLong())
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, loop.name)
            bundle.putFloat(FirebaseAnalytics.Param.VALUE, loop.rating)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle)
        }
    }

}
