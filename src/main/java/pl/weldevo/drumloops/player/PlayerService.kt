/*
 * Binding returns a plain Binder with no methods of its own, so clients get only the connection.
 */
package pl.weldevo.drumloops.player

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * Keeps the app's process running while the players play; the players themselves are Koin
 * singletons.
 */
class PlayerService : Service() {

    private val binder = Binder()

    override fun onBind(intent: Intent): IBinder = binder
}
