/*
 * Plays one loop at a time, or one promotion sound once, on the main thread. Every start goes
 * through stopSounds first, so the ticker, the promotion timer and both sounds are cleared
 * together. The ticker feeds progress with one cycle per pass at the loop's rate, and stateEvents
 * reports each start and stop.
 */
package pl.weldevo.drumloops.player.loop

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.ProgressTicker
import pl.weldevo.drumloops.player.WavSound
import pl.weldevo.drumloops.player.loopSound
import pl.weldevo.drumloops.player.playbackRate

class LoopsPlayer(private val context: Context) : ILoopsPlayer {

    private val progress = MutableLiveData(0f)
    private val stateEvents = MutableLiveData<LoopPlayerStateModel>()
    private val ticker = ProgressTicker { progress.value = it }
    private val promotionHandler = Handler(Looper.getMainLooper())
    private var promotionSound: WavSound? = null
    private var currentLoop: LoopModel? = null
    /**
     * Null when no loop sounds; playStopClick and setCurrentLoop test it.
     */
    internal var sound: WavSound? = null

    override val playerProgressLoop: LiveData<Float> get() = progress
    override val loopPlayerStateEvents: LiveData<LoopPlayerStateModel> get() = stateEvents

    override fun playStopClick(loop: LoopModel): Boolean {
        // Reads as (playing and same loop) or locked, since && binds tighter than ||.
        if (sound != null && currentLoop?.id == loop.id || !loop.isFree) {
            stopPlayingLoop()
            return false
        }
        updateCurrentLoopAndPlayIt(loop)
        return true
    }

    override fun updateCurrentLoopAndPlayIt(loop: LoopModel) {
        stopSounds()
        currentLoop = loop
        sound = context.loopSound(loop).apply {
            play(loop.playbackRate(), true)
            ticker.start(durationMs())
        }
        stateEvents.value = LoopPlayerStateModel(loop, true)
    }

    override fun stopPlayingLoop() {
        stopSounds()
        // currentLoop is kept, so observers learn which loop stopped.
        stateEvents.value = LoopPlayerStateModel(currentLoop, false)
    }

    private fun stopSounds() {
        // Cancels a pending promotion stop so it cannot later cut off a loop started in the
        // meantime.
        promotionHandler.removeCallbacksAndMessages(null)
        promotionSound?.stop()
        promotionSound = null
        sound?.stop()
        sound = null
        ticker.stop()
    }

    /**
     * The promotion loop is the asset beside the promoted app's icon, with a .wav extension.
     */
    override fun playPromotionLoopOnce(name: String) {
        stopPlayingLoop()
        // "icons/app.png" becomes "icons/app.wav"; a name with no dot just gets ".wav" added.
        promotionSound = WavSound.fromAsset(context, name.substringBeforeLast('.') + ".wav").apply {
            play(1f, false)
            // The sound stops after one pass at rate 1.
            promotionHandler.postDelayed({ stopSounds() }, durationMs())
        }
    }

    /**
     * While a loop plays, only that loop's data can replace the current loop.
     */
    override fun setCurrentLoop(loop: LoopModel) {
        if (sound == null || currentLoop?.id == loop.id) currentLoop = loop
    }

    override fun updateCurrentLoopForNotification(loop: LoopModel) {
        // Only refreshes the data of the same loop and never switches loops.
        if (currentLoop?.id == loop.id) currentLoop = loop
    }

    override fun updateCurrentLoop(loop: LoopModel) {
        setCurrentLoop(loop)
        // Reached when another loop plays and keeps its place.
        if (currentLoop?.id != loop.id) return
        sound?.run {
            changeRate(loop.playbackRate())
            // durationMs already reflects the new rate, so progress cycles follow the new tempo.
            ticker.changeCycle(durationMs())
        }
    }
}
