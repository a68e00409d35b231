package pl.weldevo.drumloops.filters

import android.view.View

import androidx.core.view.doOnNextLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import pl.weldevo.drumloops.activity.viewmodel.zipLiveData

/**
 * Pairs the latest values of both sources once both have one.
 */
fun <A : Any, B : Any> LiveData<out A?>.combineLatest(other: LiveData<out B?>): LiveData<Pair<A, B>> =
        zipLiveData(other)

/**
 * Passes on only the values that match the predicate.
 */
fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> =
        MediatorLiveData<T>().apply {
            addSource(this@filter) {
                if (predicate(it)) value = it
            }
        }

fun View.beGone() {
    visibility = View.GONE
}

/**
 * Runs the action once, after the next layout of the view.
 */
fun View.onLayout(action: () -> Unit) {
    doOnNextLayout { action() }
}
