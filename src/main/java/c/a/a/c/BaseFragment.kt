package c.a.a.c

import androidx.fragment.app.Fragment

import core.library.base.main.CoreMainActivity
import core.library.base.main.CoreMainViewModel

/**
 * A fragment of the core main activity; viewModel is the activity's core main view model.
 */
open class BaseFragment : Fragment() {

    val viewModel: CoreMainViewModel
        get() = (requireActivity() as CoreMainActivity).getCoreMainVM()
}
