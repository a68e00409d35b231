package pl.weldevo.drumloops.menu

import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.weldevo.drumloops.R

@RunWith(RobolectricTestRunner::class)
class PreferencesFragmentTest {

    private fun openSwitch(): SwitchCompat {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PreferencesFragment.newInstance(false)).commitNow()
        settle()
        return activity.findViewById(R.id.keepScreenOnSwitch)
    }

    // Room writes and notifies on its own threads.
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    @Test
    fun keepScreenOnSwitchIsStoredAndRemembered() {
        val switch = openSwitch()
        assertTrue(switch.isChecked)
        switch.performClick()
        settle()
        assertFalse(openSwitch().isChecked)
        openSwitch().performClick()
        settle()
        assertTrue(openSwitch().isChecked)
    }
}
