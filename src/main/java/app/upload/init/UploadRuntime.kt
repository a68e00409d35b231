/*
 * Bundles what the upload components share: a guard against the wrong thread, a settings holder,
 * an in-memory error log, a long-valued preference and a replaceable clock that defaults to the
 * system time in milliseconds.
 */
package app.upload.init

/**
 * What the upload components share: the thread they run on, settings, log, preferences and clock.
 */
class UploadRuntime(
        val executor: UploadExecutor = UploadExecutor(),
        val preferences: UploadPreferences = UploadPreferences(),
        @JvmField val clock: UploadClock = UploadClock { System.currentTimeMillis() }
) {

    @JvmField val settings = UploadSettings()

    val log = UploadLog()
}

/** The components run on the thread that created the executor. */
class UploadExecutor(private val thread: Thread = Thread.currentThread()) {

    /**
     * Throws IllegalStateException, naming the owner thread, when called from any other thread; by
     * default the owner is the thread that built the executor.
     */
    fun checkThread() {
        check(Thread.currentThread() === thread) { "Upload components run on ${thread.name}" }
    }
}

class UploadSettings {

    @JvmField var delegate: Any? = null
}

class UploadLog {

    @JvmField val error = Level("E")

    class Level(private val tag: String) {

        val messages = mutableListOf<String>()

        fun log(message: String, vararg args: Any?) {
            // Each entry is the tag, the message and the args joined with ", "; for example,
            // log("x", 1, 2) stores "E: x 1, 2", and with no args the entry ends in a space.
            messages.add("$tag: $message ${args.joinToString()}")
        }
    }
}

class UploadPreferences {

    @JvmField val firstStartTime = LongPreference()

    class LongPreference {

        // Starts at zero and lives only in this object until set.
        private var value = 0L

        fun get() = value

        fun set(value: Long) {
            this.value = value
        }
    }
}

fun interface UploadClock {

    fun currentTimeMillis(): Long
}
