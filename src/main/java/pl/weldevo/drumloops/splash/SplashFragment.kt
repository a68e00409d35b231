/*
 * Splash screen that notifies the activity once it has started, then asks it to close the splash
 * SPLASH_TIME_MS later.
 */
package pl.weldevo.drumloops.splash

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity

/**
 * Shown at start; closes by itself after SPLASH_TIME_MS.
 */
class SplashFragment : Fragment(R.layout.fragment_splash) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MainActivity
        // The nav host is inflated with the activity's layout, so the activity's views are
        // reachable only once it has started.
        viewLifecycleOwner.lifecycleScope.launch {
            // whenStarted suspends until the view lifecycle is at least started.
            viewLifecycleOwner.whenStarted { activity.onSplashFragment() }
            // The 1500 ms are counted from the onSplashFragment call, not from view creation.
            delay(SPLASH_TIME_MS)
            // Reached only if the view outlives the delay, because the coroutine is cancelled with
            // the view's lifecycle.
            activity.onCloseSplash()
        }
    }

    companion object {
        const val SPLASH_TIME_MS = 1500L
    }
}
