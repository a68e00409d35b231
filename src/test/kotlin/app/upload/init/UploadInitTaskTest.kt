/*
 * Checks that one run of UploadInitTask brings the upload service up fully and that the first
 * start time is written only on the first run.
 */
package app.upload.init

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UploadInitTaskTest {

    @Test
    fun runInitialisesEveryComponentAndRecordsFirstStartOnce() {
        // A mutable clock read through the lambda, so the second run sees 2000.
        var now = 1000L
        val runtime = UploadRuntime(clock = UploadClock { now })
        val service = UploadService(runtime, settingsDelegate = "delegate")

        UploadInitTask(service, object : UploadTaskListener {}).run()

        assertTrue(service.initialized && service.processing && service.getDatabase().prepared)
        assertEquals(5, service.initializedComponentCount)
        listOf(service.channel, service.scheduler, service.sender, service.queue, service.monitor, service.helper)
                .forEach { assertNotNull(it) }
        assertEquals("delegate", runtime.settings.delegate)
        assertTrue(runtime.log.error.messages.isEmpty())
        assertEquals(1000L, runtime.preferences.firstStartTime.get())

        now = 2000L
        UploadInitTask(UploadService(runtime), object : UploadTaskListener {}).run()
        // Still 1000: the second run, over the same runtime, keeps the recorded first start.
        assertEquals(1000L, runtime.preferences.firstStartTime.get())
    }
}
