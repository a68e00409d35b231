/*
 * Detail screen for the loop whose id the shared view model holds. It loads that loop by id, shows
 * its fields, and lets the user play it, rate it and change its tempo by seek bar or tap tempo.
 * The loop field keeps the latest copy and is updated locally on each tempo change. Player state
 * decides whether the icon shows stop and whether progress may move the circle.
 */
package pl.weldevo.drumloops.loops.loopInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView

import core.library.base.main.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.loops.loopInfo.viewmodel.ILoopInfoViewModel
import pl.weldevo.drumloops.loops.loopInfo.viewmodel.LoopInfoViewModel
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.seekbars.TapTempoDialog
import pl.weldevo.drumloops.utils.customviews.CirclePieView

class LoopInfoFragment : BaseFragment() {

    private val loopInfoViewModel: ILoopInfoViewModel by viewModel<LoopInfoViewModel>()
    private val currentLoopSharedViewModel: CurrentLoopSharedViewModel by sharedViewModel()
    /**
     * Null until the loop first loads, and every handler does nothing until then.
     */
    private var loop: LoopModel? = null
    /**
     * Written by the state observer and read by the progress observer.
     */
    private var isPlaying = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_loop_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loopInfoViewModel.getLoopWithId(currentLoopSharedViewModel.loopId).observe(viewLifecycleOwner) {
            it?.let(::showLoop)
        }
        observePlayer()
        view.findViewById<ImageView>(R.id.playStopLoopInfo).setOnClickListener {
            loop?.let { loopInfoViewModel.playLoop(it) }
        }
        view.findViewById<SeekBar>(R.id.bpmSeekBarLoopInfo).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser skips the progress set in showLoop. With baseBpm 120, progress 30
                    // means 60 + 30 = 90 bpm.
                    loop?.takeIf { fromUser }?.let { changeTempo(minBpm(it) + progress) }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        (childFragmentManager.findFragmentByTag(TAP_TEMPO_TAG) as? TapTempoDialog)?.onTapClick = ::changeTempo
        view.findViewById<TextView>(R.id.tapTempoLoopInfo).setOnClickListener {
            loop?.let {
                TapTempoDialog.newInstance(::changeTempo, it.baseBpm).show(childFragmentManager, TAP_TEMPO_TAG)
            }
        }
        view.findViewById<RatingBar>(R.id.ratingBarLoopInfo).setOnRatingBarChangeListener { _, rating, fromUser ->
            loop?.takeIf { fromUser }?.let { loopInfoViewModel.updateLoopRating(it.copy(), rating) }
        }
    }

    /**
     * The progress shows only while this screen's loop plays.
     */
    private fun observePlayer() {
        val progressView = requireView().findViewById<CirclePieView>(R.id.progressLoopInfo)
        // When this returns null, the icon and the progress circle are never updated.
        loopInfoViewModel.getLoopPlayerStateEvents()?.observe(viewLifecycleOwner) { state ->
            isPlaying = state.isPlaying && state.loop?.id == currentLoopSharedViewModel.loopId
            requireView().findViewById<ImageView>(R.id.playStopLoopInfo)
                .setImageResource(if (isPlaying) R.drawable.icn_stop else R.drawable.icn_play)
            // The circle empties as soon as this loop stops or another loop plays.
            if (!isPlaying) progressView.setAngle(0f)
        }
        loopInfoViewModel.getPlayerProgress().observe(viewLifecycleOwner) {
            if (isPlaying) progressView.setAngle(it * 3.6f)
        }
    }

    private fun showLoop(loop: LoopModel) {
        this.loop = loop
        // Every loaded version of the loop is shared with the other screens.
        currentLoopSharedViewModel.loop.value = loop
        requireView().apply {
            findViewById<TextView>(R.id.nameLoopInfo).text = loop.nameGivenByUser
            findViewById<TextView>(R.id.genreLoopInfo).text = loop.genre
            findViewById<TextView>(R.id.measureLoopInfo).text = loop.measure
            findViewById<TextView>(R.id.tempoLoopInfo).text = loop.tempo
            findViewById<TextView>(R.id.bpmLoopInfo).text = getString(R.string.loop_bpm, loop.currentBpm)
            findViewById<SeekBar>(R.id.bpmSeekBarLoopInfo).apply {
                // With baseBpm 125, integer division gives minBpm 63 and maxBpm 187, so the bar
                // runs from 0 to 124 and currentBpm 100 sits at 37.
                max = maxBpm(loop) - minBpm(loop)
                progress = loop.currentBpm - minBpm(loop)
            }
            findViewById<RatingBar>(R.id.ratingBarLoopInfo).rating = loop.rating
        }
    }

    /**
     * The tempo is kept within half of the base tempo either way, as tap tempo keeps it.
     */
    private fun minBpm(loop: LoopModel) = loop.baseBpm - loop.baseBpm / 2

    private fun maxBpm(loop: LoopModel) = loop.baseBpm + loop.baseBpm / 2

    private fun changeTempo(bpm: Int) {
        val current = loop ?: return
        // Skips the write when the tempo is unchanged, such as a tap tempo result equal to the
        // current one.
        if (current.currentBpm == bpm) return
        // The local copy is replaced before the write, so the next change compares against it.
        loop = current.copy(currentBpm = bpm, useDefaultBpm = false).also {
            loopInfoViewModel.updateCurrentLoop(it)
        }
    }

    companion object {
        private const val TAP_TEMPO_TAG = "tapTempo"
    }
}
