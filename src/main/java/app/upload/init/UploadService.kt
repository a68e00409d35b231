/*
 * Holds the shared runtime and five component slots that stay null until assigned, counts
 * initialized components against componentCount, owns a database, and keeps a processing flag that
 * only startProcessing turns on.
 */
package app.upload.init

/**
 * Holds the upload components that UploadInitTask creates, and the runtime they share.
 */
class UploadService(
        @JvmField val runtime: UploadRuntime,
        @JvmField val settingsDelegate: Any? = null
) {

    @JvmField var channel: UploadChannel? = null
    @JvmField var scheduler: UploadScheduler? = null
    @JvmField var sender: UploadSender? = null
    @JvmField var queue: UploadQueue? = null
    @JvmField var monitor: UploadMonitor? = null
    @JvmField var helper: UploadHelper? = null

    /** Channel, scheduler, sender, queue and monitor. */
    @JvmField var componentCount = 5
    /**
     * Raised only by UploadComponent.initialize; it reaches componentCount once each of the five
     * components has been initialized once.
     */
    @JvmField var initializedComponentCount = 0
    @JvmField var initialized = false

    var processing = false
        private set

    private val database = UploadDatabase()

    fun getDatabase() = database

    fun startProcessing() {
        processing = true
    }
}

interface UploadTaskListener

class UploadDatabase {

    var prepared = false
        private set

    /**
     * Only sets the flag, so a repeated call changes nothing.
     */
    fun prepare() {
        prepared = true
    }
}

class UploadHelper(val service: UploadService)
