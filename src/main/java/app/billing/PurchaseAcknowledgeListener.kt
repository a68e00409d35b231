/*
 * Callback for the billing client's acknowledge request on one purchase. On OK, it sends a
 * purchase event carrying the SKU through the repo's event channel and shows a success message.
 * Any other response code goes to the repo's billing error handler. In both cases
 * repo.isQueryRunning is cleared afterwards.
 */
package app.billing

import core.library.api.payments.events.PurchaseEvent as SkuPurchased
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import timber.log.Timber

class PurchaseAcknowledgeListener(
    private val repo: PaymentsRepo,
    private val purchase: Purchase
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> { // purchase was successfully acknowledged
                Timber.d("purchase = [" + purchase + "]")

                val event = SkuPurchased(purchase.sku)
                repo.eventChannel.send(event)

                repo.showMessage("PAYMENT_SUCCESS: $event")
            }
            else -> {
                Timber.d("response is " + billingResult.debugMessage)
                repo.handleBillingError(billingResult)
            }
        }

        repo.isQueryRunning = false
    }
}
