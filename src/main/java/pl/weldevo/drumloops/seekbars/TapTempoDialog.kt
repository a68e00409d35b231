package pl.weldevo.drumloops.seekbars

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import core.library.utils.PressedTintTouchListener
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.utils.CustomDialogFragment

// The no-argument form is the one the system uses to restore the dialog; the screen that shows it
// then hands the callback in again.
class TapTempoDialog(var onTapClick: (Int) -> Unit = {}) : CustomDialogFragment() {

    private var lastTapTime: Long = 0L
    private var tapCounter: Int = 0
    private var tempo: Int = 0
    // An argument, so a restored dialog keeps it.
    private val defaultTempo: Int get() = requireArguments().getInt(DEFAULT_TEMPO)

    companion object{
        private const val DEFAULT_TEMPO = "defaultTempo"

        fun newInstance(onTapClick: (Int) -> Unit, defaultTempo: Int): TapTempoDialog {
            return TapTempoDialog(onTapClick).apply { arguments = bundleOf(DEFAULT_TEMPO to defaultTempo) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_tap_tempo, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accentColor = R.color.dialog_accent
        requireView().findViewById<ImageView>(R.id.tapTempButtonDialog).apply {
            setOnTouchListener(PressedTintTouchListener(this, accentColor))
        }

        requireView().findViewById<ImageView>(R.id.tapTempButtonDialog).setOnClickListener {
            // The first tap only starts the measurement, so it sets no tempo.
            tapClick().let { if (tapCounter > 1) onTapClick(it) }
        }

    }

    // Tempo from the time since the last tap, kept within half of the default tempo either way
    private fun tapClick(): Int {
        // With defaultTempo 120, the result is held between 60 and 180; 500 ms between taps gives
        // 60000 / 500 = 120.
        val halfRange = defaultTempo / 2
        val lowerBound = defaultTempo - halfRange
        val upperLimit = defaultTempo + halfRange
        val currentTime = System.currentTimeMillis()
        val delta = currentTime - lastTapTime
        // Two taps in the same millisecond would divide by zero, so the default tempo is returned
        // and lastTapTime stays unchanged.
        return if (delta != 0L) {
            lastTapTime = currentTime
            val measuredBpm = (DateUtils.MINUTE_IN_MILLIS / delta).toInt()
            tempo = measuredBpm.coerceAtMost(upperLimit)
            if (measuredBpm < lowerBound) {
                tempo = lowerBound
            }
            // The first tap measures from lastTapTime 0, so its tempo comes out at lowerBound; it
            // is neither shown nor set.
            if (tapCounter != 0) {
                requireView().findViewById<TextView>(R.id.tapTempoCurrentBpmDialog).text = tempo.toString()
            }
            tapCounter++
            tempo
        } else defaultTempo
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
