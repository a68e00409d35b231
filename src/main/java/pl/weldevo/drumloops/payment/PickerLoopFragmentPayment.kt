/*
 * Two-choice payment dialog: each button hands the choice to the host activity's main view model
 * and then closes the dialog. The host must be MainActivity, since the cast throws otherwise.
 */
package pl.weldevo.drumloops.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity

/**
 * A paid loop was tapped, which stored it as the current loop: watch an ad for it, or go premium.
 */
class PickerLoopFragmentPayment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_picker_loop_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up once per view, and both buttons use it.
        val mainViewModel = (requireActivity() as MainActivity).mainViewModel
        view.findViewById<View>(R.id.watchAdButtonPayment).setOnClickListener {
            mainViewModel.buyForAdClick(null)
            // Closing at once leaves what follows to the view model.
            dismiss()
        }
        view.findViewById<View>(R.id.goPremiumButtonPayment).setOnClickListener {
            mainViewModel.premiumClick()
            dismiss()
        }
    }
}
