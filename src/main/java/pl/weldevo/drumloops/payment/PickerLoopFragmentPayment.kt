package pl.weldevo.drumloops.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity
import pl.weldevo.drumloops.loops.loopInfo.CurrentLoopSharedViewModel

/**
 * A paid loop was tapped (it is the shared current loop): watch an ad for it, or go premium.
 */
class PickerLoopFragmentPayment : DialogFragment() {

    private val currentLoopSharedViewModel: CurrentLoopSharedViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_picker_loop_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainViewModel = (requireActivity() as MainActivity).mainViewModel
        view.findViewById<View>(R.id.watchAdButtonPayment).setOnClickListener {
            mainViewModel.buyForAdClick(currentLoopSharedViewModel.loop.value)
            dismiss()
        }
        view.findViewById<View>(R.id.goPremiumButtonPayment).setOnClickListener {
            mainViewModel.premiumClick()
            dismiss()
        }
    }
}
