/*
 * Small LiveData and View extensions: a filtering LiveData, hiding a view, and a one-shot callback
 * after layout.
 */
package pl.weldevo.drumloops.filters

import android.view.View

import androidx.core.view.doOnNextLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Passes on only the values that match the predicate.
 */
fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> =
        MediatorLiveData<T>().apply {
            addSource(this@filter) {
                // Rejected values leave the last accepted value in place, and nothing is emitted
                // until the first match.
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
    // The action runs once; a later layout does not repeat it.
    doOnNextLayout { action() }
}
