/*
 * A lazy view model source, usable as () -> ViewModel, that asks Koin for the MainViewModel kept
 * in the given owner's ViewModelStore, so every caller sharing that owner receives the same
 * instance.
 */
package pl.weldevo.drumloops.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import pl.weldevo.drumloops.activity.viewmodel.MainViewModel

class MainActivityMainViewModelProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    /**
     * The cast requires owner to be a ComponentActivity; any other owner throws ClassCastException
     * here.
     */
    override fun invoke(): ViewModel = (owner as ComponentActivity).getViewModel<MainViewModel>(
            qualifier,
            { ViewModelOwner.from(owner) },
            parameters
    )
}
