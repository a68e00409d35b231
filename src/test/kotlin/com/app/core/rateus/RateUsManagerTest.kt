/*
 * Robolectric tests of the rate-us prompt's three answers. openUntilPrompt counts openings one
 * short of OPENINGS_BEFORE_PROMPT and checks that no dialog exists yet. It then counts one more
 * and expects the prompt to be showing. Each button then decides whether the prompt can come back.
 */
package com.app.core.rateus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateUsManagerTest {

    /**
     * The manager's preferences are read directly to see what each answer stored.
     */
    private val manager = RateUsManager(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
    private val preferences = manager.getPreferences()

    /** Opens the app until the prompt shows; returns it. */
    private fun openUntilPrompt(): AlertDialog {
        repeat(RateUsManager.OPENINGS_BEFORE_PROMPT - 1) { manager.countOpeningAndShowIfDue() }
        assertNull(ShadowDialog.getLatestDialog())
        manager.countOpeningAndShowIfDue()
        return (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }
    }

    /**
     * Idling the main looper runs what the click posted, such as starting the store intent.
     */
    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun rateOpensStorePageAndStopsAsking() {
        openUntilPrompt().click(DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=pl.weldevo.drumloops"), intent.data)
        // The default is true, so false proves the flag was written as false.
        assertFalse(preferences.getBoolean(RateUsManager.KEY_IS_RATE_US_OPEN, true))
        ShadowDialog.reset()
        // Ten more openings after rating must not bring the prompt back.
        repeat(10) { manager.countOpeningAndShowIfDue() }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun noThanksStopsAsking() {
        openUntilPrompt().click(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(preferences.getBoolean(RateUsManager.KEY_IS_RATE_US_OPEN, true))
    }

    @Test
    fun laterAsksAgainAfterTheSameNumberOfOpenings() {
        openUntilPrompt().click(DialogInterface.BUTTON_NEUTRAL)
        // The -1 default proves the count was written back as 0, not merely left absent.
        assertEquals(0, preferences.getInt(RateUsManager.KEY_NUMBER_OF_OPENINGS, -1))
        assertTrue(preferences.getBoolean(RateUsManager.KEY_IS_RATE_US_OPEN, true))
        ShadowDialog.reset()
        // The full count is needed again before the prompt reappears.
        openUntilPrompt()
    }
}
