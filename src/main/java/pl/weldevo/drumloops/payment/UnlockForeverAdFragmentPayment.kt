/*
 * Single-button dialog that forwards a premium tap to the host's main view model and then closes;
 * closing it any other way triggers nothing. The host must be MainActivity, as the cast throws
 * otherwise.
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
 * Shown after enough rewarded ads: premium unlocks every loop for good.
 */
class UnlockForeverAdFragmentPayment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_unlock_forever_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.goPremiumButtonUnlockForever).setOnClickListener {
            (requireActivity() as MainActivity).mainViewModel.premiumClick()
            dismiss()
        }
    }
}
