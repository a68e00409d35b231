package pl.weldevo.drumloops.shop.filters

import android.view.View

import androidx.core.view.doOnLayout
import androidx.lifecycle.LiveData

import pl.weldevo.drumloops.activity.viewmodel.zipLiveData

/**
 * Pairs the latest values of both sources once both have one.
 */
fun <A : Any, B : Any> LiveData<out A?>.zipWith(other: LiveData<out B?>): LiveData<Pair<A, B>> =
        zipLiveData(other)

/**
 * Runs the action once the view is laid out, at the earliest after the current message, so a
 * layout that was just requested comes first.
 */
fun View.postDoOnLayout(action: () -> Unit) {
    post { doOnLayout { action() } }
}
