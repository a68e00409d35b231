/*
 * A self-reposting Runnable measures uptime against a cycle length: start resets the origin and
 * ticks at once, changeCycle only shifts the origin, and stop reports 0.
 */
package pl.weldevo.drumloops.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Reports the position in the current cycle as 0..100 on the main looper, every TICK_MS.
 */
class ProgressTicker(private val onTick: (Float) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var cycleMs = MIN_CYCLE_MS
    private var startedAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            onTick(progress())
            handler.postDelayed(this, TICK_MS)
        }
    }

    /**
     * With a 2000 ms cycle and 2500 ms elapsed, 500 * 100 / 2000 gives 25.
     */
    private fun progress(): Float =
        (SystemClock.uptimeMillis() - startedAt) % cycleMs * 100f / cycleMs

    fun start(durationMs: Long) {
        handler.removeCallbacks(tick)
        cycleMs = cycleLength(durationMs)
        startedAt = SystemClock.uptimeMillis()
        tick.run()
    }

    /**
     * Keeps the position within the cycle when the cycle length changes.
     */
    fun changeCycle(durationMs: Long) {
        val progress = progress()
        cycleMs = cycleLength(durationMs)
        // Progress 25 on a new 4000 ms cycle moves the origin 1000 ms back, so the next reading is
        // still 25.
        startedAt = SystemClock.uptimeMillis() - (progress * cycleMs / 100f).toLong()
    }

    fun stop() {
        handler.removeCallbacks(tick)
        onTick(0f)
    }

    companion object {
        const val TICK_MS = 40L
        const val MIN_CYCLE_MS = 1000L

        /**
         * Cycles under 1000 ms become 1000, which also keeps the modulo from dividing by zero.
         */
        fun cycleLength(durationMs: Long) = maxOf(durationMs, MIN_CYCLE_MS)
    }
}
