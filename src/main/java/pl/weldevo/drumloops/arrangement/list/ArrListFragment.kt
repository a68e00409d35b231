/*
 * Lists the saved arrangements from the repository and sends each tap to the right place. Opening
 * one hands it to the activity-scoped shared view model and then navigates to the components
 * screen. Renaming opens a dialog that writes a renamed copy, and deleting goes straight to the
 * repository. The list refreshes through LiveData, so every write through the repository is shown
 * without manual reloads.
 */
package pl.weldevo.drumloops.arrangement.list

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_arr_list.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.navigateSafety
import pl.weldevo.drumloops.arrangement.ArrSharedViewModel
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.loops.loopInfo.ChangeItemName

/**
 * The saved arrangements; a new one is picked in the loop picker, a saved one opens in the
 * components screen.
 */
class ArrListFragment : Fragment(R.layout.fragment_arr_list) {

    private val arrSharedViewModel: ArrSharedViewModel by sharedViewModel()
    private val repository: IRepository by inject()
    /**
     * The adapter is built before injection resolves; the delete lambda reaches the repository
     * only when called, because Koin's inject is lazy.
     */
    private val adapter = ArrListAdapter(::openArr, ::showRenameDialog) { repository.delete(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arrListRecycler.layoutManager = LinearLayoutManager(requireContext())
        arrListRecycler.adapter = adapter
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so a
        // recreated view does not stack a second observer.
        repository.getAll().observe(viewLifecycleOwner) { adapter.arrs = it }
        newArrButton.setOnClickListener {
            findNavController().navigateSafety(R.id.action_arrListFragment_to_arrLoopPickerFragment, null)
        }
    }

    private fun openArr(arr: ArrangementModel) {
        // The arrangement is set on the shared view model before navigating, and that view model
        // outlives this fragment.
        arrSharedViewModel.openArr(arr)
        findNavController().navigateSafety(R.id.action_arrListFragment_to_arrComponentsFragment, null)
    }

    /**
     * copy keeps arrId, so the update matches the same row by primary key and changes only the
     * name.
     */
    private fun showRenameDialog(arr: ArrangementModel) {
        ChangeItemName.newInstance(
                { repository.update(arr.copy(name = it)) },
                arr.name
        ).show(childFragmentManager, "changeName")
    }
}
