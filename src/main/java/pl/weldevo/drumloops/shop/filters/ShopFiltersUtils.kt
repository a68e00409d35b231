/*
 * A view helper that defers work until layout is done.
 */
package pl.weldevo.drumloops.shop.filters

import android.view.View

import androidx.core.view.doOnLayout

/**
 * Runs the action once the view is laid out, at the earliest after the current message, so a
 * layout that was just requested comes first.
 */
fun View.postDoOnLayout(action: () -> Unit) {
    // doOnLayout runs at once when the view is laid out and no layout is pending.
    post { doOnLayout { action() } }
}
