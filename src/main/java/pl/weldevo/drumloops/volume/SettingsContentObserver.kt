/*
 * Turns content change notifications, delivered on the given handler's thread, into a call of the
 * supplied callback.
 */
package pl.weldevo.drumloops.volume

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

class SettingsContentObserver(
    context: Context,
    handler: Handler,
    private val onSettingsChange: () -> Unit
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        onSettingsChange()
    }
}
