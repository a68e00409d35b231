/*
 * Robolectric tests of the side menu that the left toolbar button opens. Each social icon starts
 * an ACTION_VIEW intent for its URL string, and the keep-screen-on switch clears and sets
 * FLAG_KEEP_SCREEN_ON, with its state kept when the menu is reopened. The about-us and credits
 * entries lead to their screens. Every test launches its own activity through openMenu, and clicks
 * that change stored settings go through the click extension so the background write lands before
 * the assertions run.
 */
package pl.weldevo.drumloops.menu

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class MenuScreenTest {

    private fun openMenu(): MainActivity {
        val activity = AppUnderTest.launch().get()
        activity.findViewById<View>(R.id.leftToolbarButton).performClick()
        AppUnderTest.idle()
        return activity
    }

    // Room writes and notifies on its own threads.
    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Ten rounds of idling, each followed by a 25 ms sleep, give the background write and its
        // change notification time to reach the main thread; a single idle could let the assertion
        // run before they arrive.
        repeat(10) {
            AppUnderTest.idle(100)
            Thread.sleep(25)
        }
    }

    @Test
    fun socialIconsOpenTheirPages() {
        val activity = openMenu()
        mapOf(
            R.id.weldevoMenuImageView to R.string.url_weldevo_webpage,
            R.id.twitterMenuImageView to R.string.twitter_url_weldevo,
            R.id.youtubeMenuImageView to R.string.youtube_weldevo,
            R.id.facebookMenuImageView to R.string.facebook_url_weldevo
        ).forEach { (icon, url) ->
            activity.click(icon)
            // nextStartedActivity removes the intent it returns, so each icon is checked only
            // against the intent its own click started.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
    }

    @Test
    fun keepScreenOnSwitchSetsTheWindowFlagAndIsRemembered() {
        val activity = openMenu()
        fun flagOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        // The flag is already on when the menu first opens.
        assertTrue(flagOn())
        activity.click(R.id.keepScreenOnSwitch)
        assertFalse(flagOn())
        // Remembered: the menu opened again shows the switch off.
        activity.onBackPressed()
        activity.click(R.id.leftToolbarButton)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.keepScreenOnSwitch).isChecked)
        activity.click(R.id.keepScreenOnSwitch)
        assertTrue(flagOn())
    }

    @Test
    fun menuLeadsToAboutUsAndCredits() {
        val activity = openMenu()
        activity.click(R.id.aboutUsPreference)
        assertTrue(activity.findViewById<View>(R.id.aboutUsTextView).isShown)
        activity.onBackPressed()
        AppUnderTest.idle()
        activity.click(R.id.creditsPreference)
        // Credits is checked by its navigation destination id rather than by a view on screen.
        assertEquals(R.id.creditsFragment, activity.navController.currentDestination?.id)
    }
}
