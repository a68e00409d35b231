/*
 * Shows a volume slider with step buttons and a speaker icon that mutes and restores the volume.
 * Moving the slider writes the value to the shared view model's currentVolume and to the music
 * stream. The slider also follows that LiveData, so other screens using the same model move it
 * too. shouldAnimateSpeaker keeps the icon animations in step with the slider, and lastVolume in
 * the view model holds the level a mute click returns to.
 */
package pl.weldevo.drumloops.seekbars

import android.graphics.drawable.Animatable
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import core.library.utils.SeekBarProgressListener
import core.library.utils.TintedButton
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.volume.VolumeSharedViewModel

class VolumeSeekBarFragment : Fragment(R.layout.seekbar_volume) {

    /**
     * Shared through the activity, so other fragments see the same volume; it is only read from
     * main-thread callbacks.
     */
    private val volumeSharedVM by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<VolumeSharedViewModel>()
    }
    /**
     * True while the icon shows, or starts from, the muted state, so the unmute animation plays
     * once each time the volume leaves zero.
     */
    private var shouldAnimateSpeaker = true

    private fun animateSpeakerIcon(progress: Int) {
        fun setSpeakerAnimator(@DrawableRes res: Int) {
            activity?.let { fragmentActivity ->
                requireView().findViewById<ImageView>(R.id.speakerIconVolumeSeekBar).apply {
                    setImageDrawable(
                        resources.getDrawable(
                            res,
                            fragmentActivity.theme
                        )
                    )
                    (drawable as Animatable).start()
                }
            }
        }

        // Zero replays the mute animation each time and lets the next non-zero value play the
        // unmute one.
        if (0 == progress) {
            shouldAnimateSpeaker = true
            setSpeakerAnimator(R.drawable.anim_vd_speaker_to_mute)
        } else {
            if (shouldAnimateSpeaker) {
                setSpeakerAnimator(R.drawable.anim_vd_mute_to_speaker)
            }
            shouldAnimateSpeaker = false
        }
    }

    private fun changeVolume(change: Int) {
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).apply {
            // SeekBar clamps the sum to 0..max, so a step past either end does nothing.
            progress += change
        }
    }

    private fun decreaseVolumeButtonClick() {
        requireView().findViewById<ImageView>(R.id.decreaseVolumeButtonImageView).apply {
            TintedButton.setUp(this, { changeVolume(-1) }, R.color.dialog_accent)
        }
    }

    private fun increaseVolumeButtonClick() {
        requireView().findViewById<ImageView>(R.id.increaseVolumeButtonImageView).apply {
            TintedButton.setUp(this, { changeVolume(1) }, R.color.dialog_accent)
        }
    }

    private fun manageVolumeSeekBar() {
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).apply {
            // Set before any progress comes in, so higher values aren't clamped to the layout's
            // default max.
            max = volumeSharedVM.max

            animateSpeakerIcon(progress)
            setOnSeekBarChangeListener(SeekBarProgressListener({ progress ->
                animateSpeakerIcon(progress)
                volumeSharedVM.currentVolume.setValue(progress)

                // Flags 0 means no system volume panel is shown.
                volumeSharedVM.audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }))
            // Tied to the view's lifecycle, so the observer goes away with the view.
            volumeSharedVM.currentVolume.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<SeekBar>(R.id.volumeSeekBar)
                    .apply { progress = it }
            })
        }
    }

    private fun onSpeakerClick() {
        requireView().findViewById<ImageView>(R.id.speakerIconVolumeSeekBar).setOnClickListener {
            // Example: at 7, a click mutes and saves 7; the next click restores 7 and saves 0.
            val volumeToRestore = volumeSharedVM.lastVolume
            val currentVolume =
                requireView().findViewById<SeekBar>(R.id.volumeSeekBar).progress
            if (0 == currentVolume) {
                requireView().findViewById<SeekBar>(R.id.volumeSeekBar)
                    .apply { progress = volumeToRestore }
            } else {
                requireView().findViewById<SeekBar>(R.id.volumeSeekBar).apply { progress = 0 }
            }

            volumeSharedVM.lastVolume = currentVolume
        }
    }

    private fun setVolumeSeekBar() {
        // Clears the SeekBar's default padding.
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).setPadding(0, 0, 0, 0)

        manageVolumeSeekBar()
        decreaseVolumeButtonClick()
        increaseVolumeButtonClick()
        onSpeakerClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVolumeSeekBar()
    }


}
