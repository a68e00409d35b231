/*
 * Adapts one callback to SeekBar's three-method listener: every progress value reaches it,
 * fromUser is dropped, and the touch start and stop are ignored.
 */
package core.library.utils

import android.widget.SeekBar

/**
 * Reports every progress change of a seek bar, by the user or set in code.
 */
class SeekBarProgressListener(private val onChange: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        onChange(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
