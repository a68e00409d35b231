package pl.weldevo.drumloops.loops.viewmodel

import androidx.lifecycle.LiveData

import com.hadilq.liveevent.LiveEvent

import pl.weldevo.drumloops.activity.viewmodel.zipLiveData

/**
 * Pairs the latest loops with the latest filters (or sort) model once both have one.
 */
fun <A : Any, B : Any> LiveData<out A?>.combineWithLiveFiltersModel(other: LiveData<out B?>): LiveData<Pair<A, B>> =
        zipLiveData(other)

/**
 * Delivers each value once, to the first observer that sees it.
 */
fun <T> LiveData<T>.toSingleEvent(): LiveData<T> {
    val result = LiveEvent<T>()
    result.addSource(this) { result.value = it }
    return result
}
