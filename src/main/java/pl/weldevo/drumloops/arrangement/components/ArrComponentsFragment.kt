/*
 * Follows the shared arrangement id to the stored arrangement, then to its loops, and lists them
 * in the arrangement's order. The player's shared state drives the highlight and the play/stop
 * label. The button stops this arrangement if it is playing and plays it otherwise. The player is
 * stopped whenever the view is destroyed.
 */
package pl.weldevo.drumloops.arrangement.components

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_arr_components.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.loops.model.LoopModel
import pl.weldevo.drumloops.player.arr.IArrPlayer

/**
 * The loops of the arrangement arrComponentsId names, in order; play runs them one after another.
 * A new arrangement shows once MainViewModel.saveArr has stored it and set its id.
 */
class ArrComponentsFragment : Fragment(R.layout.fragment_arr_components) {

    private val arrSharedViewModel: ArrSharedViewModel by sharedViewModel()
    private val repository: IRepository by inject()
    private val arrPlayer: IArrPlayer by inject()
    private val adapter = ArrComponentsAdapter()
    /**
     * The last arrangement shown, or null when the id matches none; it is compared with the
     * player's arrangement by arrId.
     */
    private var arr: ArrangementModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arrComponentsRecycler.layoutManager = LinearLayoutManager(requireContext())
        arrComponentsRecycler.adapter = adapter
        // switchMap drops the previous query each time the id or the arrangement changes, so a
        // late result for an old id is never shown.
        arrSharedViewModel.arrComponentsIdLiveData
                .switchMap { repository.getArrModelById(it) }
                .switchMap { arr: ArrangementModel? ->
                    repository.getListOfLoops(arr?.loops ?: emptyList()).map { arr to it }
                }
                .observe(viewLifecycleOwner) { (arr, loops) -> showComponents(arr, loops) }
        arrPlayer.arrPlayerState.observe(viewLifecycleOwner) {
            // While another arrangement plays, this list stays unhighlighted and the button reads
            // play.
            val isThisArrPlaying = it.isPlaying && it.arr?.arrId == arr?.arrId
            adapter.playingIndex = if (isThisArrPlaying) it.playingIndex else -1
            playStopArrButton.setText(if (isThisArrPlaying) R.string.stop else R.string.play)
        }
        playStopArrButton.setOnClickListener { playStopClick() }
    }

    private fun showComponents(arr: ArrangementModel?, loops: List<LoopModel>) {
        this.arr = arr
        // Rows follow the order of arr.loops, not the query's order, and ids with no loop found
        // are dropped; for example, loops [4, 9] with only 9 stored shows one row.
        adapter.components = arr?.loops?.mapNotNull { id -> loops.find { it.id == id } } ?: emptyList()
    }

    private fun playStopClick() {
        val state = arrPlayer.arrPlayerState.value
        // Uses the same test as the state observer, so the click does what the label shows.
        if (state?.isPlaying == true && state.arr?.arrId == arr?.arrId) {
            arrPlayer.stop()
        } else {
            // With no arrangement loaded, the click does nothing.
            arr?.let { arrPlayer.play(it, adapter.components) }
        }
    }

    override fun onDestroyView() {
        // Stops playback whenever this view goes away.
        arrPlayer.stop()
        super.onDestroyView()
    }
}
