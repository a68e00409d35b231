package pl.weldevo.drumloops.menu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity
import pl.weldevo.drumloops.payment.PickerLoopFragmentPayment

@RunWith(RobolectricTestRunner::class)
class PaymentDialogsTest {

    private fun MainActivity.tapLoop(name: String) {
        val recycler = findViewById<RecyclerView>(R.id.loopsRecycler)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameItemLoopRecycler)?.text == name }
            .findViewById<View>(R.id.layoutToRotateItemLoopRecycler).performClick()
        AppUnderTest.idle()
    }

    private fun MainActivity.pickers() =
        supportFragmentManager.fragments.filterIsInstance<PickerLoopFragmentPayment>()

    private fun MainActivity.choose(button: Int) {
        pickers().single().requireView().findViewById<View>(button).performClick()
        AppUnderTest.idle()
    }

    @Test
    fun pickerWatchesAnAdOrGoesPremium() {
        val activity = AppUnderTest.launch().get()
        val events = activity.mainViewModel.getFirebaseAnalytics().events

        activity.tapLoop("Rock Waltz")
        activity.choose(R.id.watchAdButtonPayment)
        assertEquals("Unlock loop by interstitial", events.last().second?.getString(FirebaseAnalytics.Param.SUCCESS))
        // The tapped loop is unlocked for a day: it plays without the dialog.
        activity.tapLoop("Rock Waltz")
        assertTrue(activity.pickers().isEmpty())

        activity.tapLoop("Funk Waltz")
        activity.choose(R.id.goPremiumButtonPayment)
        assertEquals("Payment was called from payment/ads popup", events.last().second?.getString(FirebaseAnalytics.Param.PAYMENT_TYPE))
    }
}
