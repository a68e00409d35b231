/*
 * Lets any thread send an event: send posts it to the main looper, where setting value delivers it
 * once to each observer.
 */
package app.common

import android.os.Handler
import android.os.Looper
import com.hadilq.liveevent.LiveEvent

/**
 * Events sent from any thread, delivered on the main thread once to each observer.
 */
class EventChannel<T> : LiveEvent<T>() {

    private val handler = Handler(Looper.getMainLooper())

    fun send(event: T) {
        handler.post { value = event }
    }
}
