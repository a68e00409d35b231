/*
 * Callback for consume requests: success is silent, and any non-OK result is logged as a warning
 * and passed to the repo's billing error handler. The purchase token is not used.
 */
package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import timber.log.Timber

class PurchaseConsumeListener(private val repo: PaymentsRepo) : ConsumeResponseListener {
    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        if (result.responseCode != BillingResponseCode.OK) {
            Timber.w(result.debugMessage)
            repo.handleBillingError(result)
        }
    }
}
