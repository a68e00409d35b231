/*
 * Robolectric tests of PaymentsRepo against the billing client used in tests. They cover fetching
 * SKU details on connect, a cancelled purchase, acknowledging granted purchases and mapping
 * negative response codes. Each test builds its repo through repo(), which records every payment
 * event and waits until all catalogue details are cached. Later checks can therefore read the
 * local database.
 */
package app.billing

import android.app.Activity
import android.os.Looper
import app.payments.PaymentError
import app.payments.PaymentErrorCode
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import core.library.api.payments.events.PaymentEvent
import core.library.api.payments.events.PurchaseEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentsRepoTest {

    private val id = "pl.weldevo.drumloops"
    private val premium = "$id.premium"
    private val pack = "$id.basic1"
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<PaymentEvent>()

    /**
     * Every in-app product the repo asks details for; repo() waits until each one has a row.
     */
    private val inApp = listOf("giga", "giga.info", "giga.firstopen", "mega1", "mega2", "basic1", "basic2", "basic3", "basic4", "premium")
        .map { "$id.$it" }

    /** The app's repo, once the SKU details it asked for on connecting are stored. */
    private fun repo() = PaymentsRepo(activity, inApp, listOf(premium, "$id.noads"), emptyList()).also { repo ->
        repo.getPaymentEvents().observeForever { events.add(it) }
        waitFor { inApp.all { repo.details(it) != null } }
    }

    /**
     * Up to 250 rounds of draining the main looper, checking, then sleeping 20 ms, so about 5 s
     * before failing.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun PaymentsRepo.details(sku: String) = getLocalBillingDb().skuDetailsDao().findWeldevoSkuDetailsBySkuId(sku)

    @Test
    fun connectsAndStoresSkuDetailsFromCatalogue() {
        val repo = repo()
        // Expected prices of the catalogue the tests run against: $1.99 for a basic pack and
        // 5,990,000 micros (5.99) for premium, flagged premium because it is in the premium list.
        assertEquals("$1.99", repo.details(pack)!!.price)
        assertEquals(5_990_000L, repo.details(premium)!!.priceMicros)
        assertTrue(repo.details(premium)!!.premium)
    }

    @Test
    fun purchaseFlowEndsWithNothingBought() {
        val repo = repo()
        repo.makePurchase(activity, premium)
        // makePurchase opens the proxy activity; creating it here runs the flow, which ends as
        // cancelled with no purchase.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ProxyBillingActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ProxyBillingActivity::class.java, intent).create()
        waitFor { events.isNotEmpty() }
        assertEquals(PaymentErrorCode.USER_CANCELED, (events.single() as PaymentError).code)
        assertFalse(runBlocking { repo.purchaseStateFlow.first() })
        assertTrue(repo.gmsBillingClient.queryPurchases("inapp").a!!.isEmpty())
    }

    @Test
    fun grantedPurchasesAreAcknowledgedAndOwned() {
        // Granted before the repo is built, so they are already owned when it first looks.
        BillingClientImpl.grantPurchase(activity, premium)
        BillingClientImpl.grantPurchase(activity, pack)
        val repo = repo()
        // The empty observer keeps the LiveData active so its value updates.
        val owned = repo.getOwnedSkus().also { it.observeForever { } }
        // Two events are expected, one PurchaseEvent for each granted SKU.
        waitFor { owned.value.orEmpty().containsAll(listOf(premium, pack)) && events.size == 2 }
        assertTrue(runBlocking { repo.purchaseStateFlow.first() })
        assertEquals(setOf(premium, pack), events.map { (it as PurchaseEvent).sku }.toSet())
        // Every stored purchase must be acknowledged once the repo has handled it.
        assertTrue(repo.gmsBillingClient.queryPurchases("inapp").a!!.all { it.c.getBoolean("acknowledged") })
    }

    @Test
    fun negativeResponseCodesMapToTheirErrorCodes() {
        val repo = repo()
        mapOf(
            -3 to PaymentErrorCode.SERVICE_TIMEOUT,
            -2 to PaymentErrorCode.FEATURE_NOT_SUPPORTED,
            -1 to PaymentErrorCode.SERVICE_DISCONNECTED
        ).forEach { (code, expected) ->
            repo.handleBillingError(BillingResult().apply { a = code })
            // handleBillingError stores the mapped error in lastError, which is checked right
            // after each call.
            assertEquals(expected, repo.lastError!!.code)
        }
    }
}
