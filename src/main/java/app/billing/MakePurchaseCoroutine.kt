/*
 * Starts a purchase for one SKU by looking up its stored SKU details and launching the billing
 * flow, or else reports why it cannot. Failures, including thrown exceptions, are sent through the
 * repo's error emitters rather than rethrown, so the caller never sees an exception.
 */
package app.billing

import android.app.Activity
import app.payments.PaymentErrorCode
import com.android.billingclient.api.BillingClient
import timber.log.Timber

class MakePurchaseCoroutine(
    private val repo: PaymentsRepo,
    private val skuId: String,
    private val activity: Activity
) {

    fun run() {
        val errorCode = PaymentErrorCode.DEVELOPER_ERROR

        try {
            val dbSkuDetails = repo.getLocalBillingDb().skuDetailsDao()
                .findWeldevoSkuDetailsBySkuId(skuId)

            if (dbSkuDetails != null) {
                repo.launchBillingFlow(activity, dbSkuDetails)
                return
            }

            // Read before the branch, but it is reported only when the client is not ready.
            val cause = repo.lastError
            // A ready client with no stored details is reported as a missing-SKU developer error;
            // when the client is not ready, the repo's last error is preferred, with a generic
            // error as the fallback.
            if (repo.gmsBillingClient.hasBillingSupport()) {
                repo.emitErrorWithMessage(
                    errorCode,
                    "WeldevoNoAdsSkuDetails with skuId = $skuId not found"
                )
            } else if (cause != null) {
                repo.emitError(cause)
            } else {
                repo.emitErrorWithMessage(
                    PaymentErrorCode.ERROR,
                    "Unknown error for skuId: $skuId"
                )
            }

        } catch (e: Exception) {
            Timber.e(e)
            repo.emitErrorWithMessage(
                errorCode,
                e.message ?: ""
            )
        }
    }
}

private fun BillingClient.hasBillingSupport() = isReady()
