/*
 * Robolectric tests of the payment picker that opens when a locked loop in the loop list is
 * tapped. Watching an ad frees that loop for a day, going premium starts the billing flow, every
 * third counted ad brings up the unlock-forever dialog, and an ad chosen before the next one has
 * loaded only shows a toast. Helpers find loop rows by their name text and press buttons on the
 * newest PickerLoopFragmentPayment. Results are read back through the repository from Koin, using
 * loop ids 1, 3 and 4 and the rewarded-ad counter.
 */
package pl.weldevo.drumloops.menu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.weldevo.drumloops.AppUnderTest
import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity
import pl.weldevo.drumloops.activity.viewmodel.MainViewModel.Companion.TIME_STAMP_24_HOURS
import pl.weldevo.drumloops.database.IRepository
import pl.weldevo.drumloops.payment.PickerLoopFragmentPayment
import pl.weldevo.drumloops.payment.UnlockForeverAdFragmentPayment

@RunWith(RobolectricTestRunner::class)
class PaymentDialogsTest {

    /**
     * This is a getter rather than a stored value, so each use looks up the repository in whatever
     * Koin context is current at that moment.
     */
    private val repo get() = GlobalContext.get().get<IRepository>()

    /**
     * Finds the row by its name text among the recycler's attached children, so the loop must be
     * laid out on screen; first throws if no row matches. With idle set to false the main looper
     * is left stopped.
     */
    private fun MainActivity.tapLoop(name: String, idle: Boolean = true) {
        val recycler = findViewById<RecyclerView>(R.id.loopsRecycler)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameItemLoopRecycler)?.text == name }
            .findViewById<View>(R.id.layoutToRotateItemLoopRecycler).performClick()
        if (idle) AppUnderTest.idle()
    }

    private fun MainActivity.pickers() =
        supportFragmentManager.fragments.filterIsInstance<PickerLoopFragmentPayment>()

    private fun MainActivity.choose(button: Int, idle: Boolean = true) {
        // last picks the newest picker when two are stacked for the same loop.
        pickers().last().requireView().findViewById<View>(button).performClick()
        if (idle) AppUnderTest.idle()
    }

    /**
     * Returns the repository's rewarded-ad counter, or 0 when no record exists yet.
     */
    private fun rewardedAds() = runBlocking { repo.rewardAd() }?.counter ?: 0

    @Test
    fun pickerWatchesAnAdOrGoesPremium() {
        val activity = AppUnderTest.launch().get()
        val events = activity.mainViewModel.getFirebaseAnalytics().events

        // A free loop plays first; the ad is still for the tapped one.
        activity.tapLoop("Rock Beat")
        val start = System.currentTimeMillis()
        activity.tapLoop("Rock Waltz")
        activity.choose(R.id.watchAdButtonPayment)
        assertEquals("Unlock loop by interstitial", events.last().second?.getString(FirebaseAnalytics.Param.SUCCESS))
        // The tapped loop is unlocked for a day: it plays without the dialog.
        assertTrue(repo.getLoop(3).freeUntil - start in TIME_STAMP_24_HOURS..System.currentTimeMillis() - start + TIME_STAMP_24_HOURS)
        assertFalse(repo.getLoop(1).unlockedForSecondAd)
        activity.tapLoop("Rock Waltz")
        assertTrue(activity.pickers().isEmpty())

        activity.tapLoop("Funk Waltz")
        activity.choose(R.id.goPremiumButtonPayment)
        assertEquals("Payment was called from payment/ads popup", events.last().second?.getString(FirebaseAnalytics.Param.PAYMENT_TYPE))
        // The billing start may be recorded on the activity or on the application, so both are
        // read.
        val started = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
        assertEquals(ProxyBillingActivity::class.java.name, started.component?.className)
    }

    @Test
    fun everyThirdAdOffersUnlockForeverAndAnAdForAFreedLoopOnlyFlagsIt() {
        val activity = AppUnderTest.launch().get()
        activity.tapLoop("Rock Waltz")
        activity.choose(R.id.watchAdButtonPayment)
        // Two dialogs for one loop: the second ad finds it freed already.
        activity.tapLoop("Funk Waltz")
        activity.tapLoop("Funk Waltz")
        activity.choose(R.id.watchAdButtonPayment)
        activity.choose(R.id.watchAdButtonPayment)
        assertTrue(repo.getLoop(4).unlockedForSecondAd)
        // Worked count: the Rock Waltz ad makes 1 and the first Funk Waltz ad makes 2. The second
        // Funk Waltz ad only sets unlockedForSecondAd, so the count stays at 2 and no
        // unlock-forever dialog shows yet.
        assertEquals(2, rewardedAds())
        assertTrue(activity.supportFragmentManager.fragments.none { it is UnlockForeverAdFragmentPayment })

        activity.tapLoop("Rock Fill")
        activity.choose(R.id.watchAdButtonPayment)
        assertEquals(3, rewardedAds())
        assertTrue(activity.supportFragmentManager.fragments.any { it is UnlockForeverAdFragmentPayment })
    }

    @Test
    fun anAdWatchedBeforeTheNextOneLoadedAsksForTheInternetAndUnlocksNothing() {
        val activity = AppUnderTest.launch().get()
        activity.tapLoop("Rock Waltz")
        // The main looper stands still, so the next ad has not loaded yet.
        activity.choose(R.id.watchAdButtonPayment, idle = false)
        activity.tapLoop("Funk Waltz", idle = false)
        var tries = 0
        // Polls up to 500 times, 10 ms apart, until the repository's current loop is id 4, since
        // the main looper is not idled to finish the tap.
        while (runBlocking { repo.getCurrentLoop() }?.id != 4 && tries++ < 500) Thread.sleep(10)
        // Attaches the pending picker so choose can find its view.
        activity.supportFragmentManager.executePendingTransactions()
        activity.choose(R.id.watchAdButtonPayment)
        assertEquals(activity.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast())
        // Loop 4 stays locked, and the counter still holds only the first ad.
        assertFalse(repo.getLoop(4).isFree)
        assertEquals(1, rewardedAds())
    }
}
