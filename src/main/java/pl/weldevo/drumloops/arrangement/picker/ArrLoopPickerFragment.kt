/*
 * Feeds the picker from two sources: stored loops with isFree set, and the arrangement being built
 * in the shared view model, whose loop ids become the numbered picks. A tap toggles the id in the
 * view model. The list redraws only when that view model's LiveData emits.
 */
package pl.weldevo.drumloops.arrangement.picker

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_arr_loop_picker.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.database.IRepository

/**
 * Tapping a playable loop puts it into the arrangement to save, or takes it out; the title and
 * Done are MainActivity's.
 */
class ArrLoopPickerFragment : Fragment(R.layout.fragment_arr_loop_picker) {

    private val arrSharedViewModel: ArrSharedViewModel by sharedViewModel()
    private val repository: IRepository by inject()
    /**
     * Toggling goes through the shared view model, so the picks survive moving to other screens of
     * the same activity.
     */
    private val adapter = ArrLoopPickerAdapter { arrSharedViewModel.toggleLoop(it.id) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arrLoopPickerRecycler.layoutManager = LinearLayoutManager(requireContext())
        arrLoopPickerRecycler.adapter = adapter
        repository.getAllLoops().observe(viewLifecycleOwner) { loops ->
            adapter.loops = loops.filter { it.isFree }
        }
        arrSharedViewModel.getArrToSave().observe(viewLifecycleOwner) {
            // A null arrangement, when nothing is being built yet, clears all numbers.
            adapter.pickedIds = it?.loops ?: emptyList()
        }
    }
}
