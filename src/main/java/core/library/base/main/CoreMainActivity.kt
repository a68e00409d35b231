package core.library.base.main

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Base of the app's activity: holds the core main view model (payments and ads) that the activity
 * and its fragments share.
 */
abstract class CoreMainActivity : AppCompatActivity() {

    private val coreMainViewModel by lazy {
        ViewModelProvider(this, getViewModelFactory()).get(CoreMainViewModel::class.java)
    }

    /**
     * Fragment transactions and dialogs can be committed until the state is saved.
     */
    val canCommitFragments: Boolean
        get() = !supportFragmentManager.isStateSaved

    abstract fun getViewModelFactory(): CoreViewModelFactory

    open fun showAds() {
    }

    open fun hideAds() {
    }

    fun getCoreMainVM(): CoreMainViewModel = coreMainViewModel
}
