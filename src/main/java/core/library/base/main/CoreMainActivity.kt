/*
 * Gives each activity subclass one CoreMainViewModel, built by the factory the subclass supplies,
 * and shares it with the fragments. After creation it watches premium ownership and swaps the
 * banner in the adsLayout frame, then calls showAds or hideAds so subclasses can react.
 */
package core.library.base.main

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData

import kotlinx.coroutines.flow.distinctUntilChanged

import pl.weldevo.drumloops.R

/**
 * Base of the app's activity: holds the core main view model (payments and ads) that the activity
 * and its fragments share.
 */
abstract class CoreMainActivity : AppCompatActivity() {

    /**
     * Lazy, so getViewModelFactory is first called on first use, after the subclass is
     * constructed; ViewModelProvider returns the same instance across configuration changes.
     */
    private val coreMainViewModel by lazy {
        ViewModelProvider(this, getViewModelFactory()).get(CoreMainViewModel::class.java)
    }

    /**
     * Fragment transactions and dialogs can be committed until the state is saved.
     */
    val canCommitFragments: Boolean
        get() = !supportFragmentManager.isStateSaved

    abstract fun getViewModelFactory(): CoreViewModelFactory

    /**
     * Once the layout is set, its banner frame holds the banner ad while premium is not owned.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onCreate, so the subclass's setContentView has already placed
        // adsLayout.
        val bannerFrame = findViewById<ViewGroup>(R.id.adsLayout)
        // distinctUntilChanged stops repeated equal values from showing or hiding the banner
        // again.
        coreMainViewModel.getPremiumFlow().distinctUntilChanged().asLiveData().observe(this) { premium ->
            if (premium) {
                coreMainViewModel.ads.hideBanner(bannerFrame)
                hideAds()
            } else {
                coreMainViewModel.ads.showBanner(bannerFrame)
                showAds()
            }
        }
    }

    open fun showAds() {
    }

    open fun hideAds() {
    }

    fun getCoreMainVM(): CoreMainViewModel = coreMainViewModel
}
