/*
 * Fragments reach the shared view model through their activity; the getter throws if the fragment
 * is detached or its activity is not a CoreMainActivity.
 */
package core.library.base.main

import androidx.fragment.app.Fragment

/**
 * A fragment of the core main activity; viewModel is the activity's core main view model.
 */
open class BaseFragment : Fragment() {

    val viewModel: CoreMainViewModel
        get() = (requireActivity() as CoreMainActivity).getCoreMainVM()
}
