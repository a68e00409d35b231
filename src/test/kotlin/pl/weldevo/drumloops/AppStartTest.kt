/*
 * Checks that Robolectric starts the app's own Application class, and that getFullName returns the
 * qualified name and leaves it in classNames.
 */
package pl.weldevo.drumloops

import n.a.d.classNames
import n.a.d.getFullName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsAndFullNameIsCached() {
        assertTrue(RuntimeEnvironment.getApplication() is DrumLoopsApp)
        assertEquals("pl.weldevo.drumloops.DrumLoopsApp", DrumLoopsApp::class.getFullName())
        // Read after getFullName, which must have stored the entry.
        assertEquals("pl.weldevo.drumloops.DrumLoopsApp", classNames[DrumLoopsApp::class])
    }
}
