/*
 * Builds a MediatorLiveData that keeps each source's last value in local variables and sets a pair
 * whenever both are present.
 */
package pl.weldevo.drumloops.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Pairs the latest values of both sources: emits once both have a non-null value, then again on
 * every change of either.
 */
fun <A : Any, B : Any> LiveData<out A?>.zipLiveData(other: LiveData<out B?>): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()
    var first: A? = null
    var second: B? = null
    fun update() {
        // A null from either source empties that side and holds back emission, and the last pair
        // stays until both are non-null again.
        val a = first ?: return
        val b = second ?: return
        result.value = a to b
    }
    result.addSource(this) { first = it; update() }
    result.addSource(other) { second = it; update() }
    return result
}
