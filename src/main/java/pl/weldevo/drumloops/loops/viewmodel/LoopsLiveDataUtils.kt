/*
 * A LiveEvent mediator relays every source value, so clicks and other one-off signals are not
 * replayed on resubscription.
 */
package pl.weldevo.drumloops.loops.viewmodel

import androidx.lifecycle.LiveData

import com.hadilq.liveevent.LiveEvent

/**
 * Delivers each value once, to the first observer that sees it.
 */
fun <T> LiveData<T>.toSingleEvent(): LiveData<T> {
    val result = LiveEvent<T>()
    result.addSource(this) { result.value = it }
    return result
}
