/*
 * Handles a batch of purchases from the billing client. It keeps only PURCHASED ones, splits them
 * into consumables and non-consumables by the repo's consumable SKU list, and hands each group to
 * the repo. It then rewrites the local purchase cache. Pending and other states are logged or
 * dropped and never cached. Any exception is reported as a developer error and clears
 * repo.isQueryRunning.
 */
package app.billing

import app.payments.PaymentErrorCode
import com.android.billingclient.api.Purchase
import timber.log.Timber
import java.util.HashSet

class ProcessPurchasesCoroutine(
    private val repo: PaymentsRepo,
    private val purchases: Set<Purchase>
) {

    suspend fun run() {
        try {
            val validPurchases = HashSet<Purchase>(purchases.size)

            for (purchase in purchases) {
                Timber.d("purchase = [$purchase]" + purchase.purchaseState)
                // Only check for Purchase.PurchaseState.PURCHASED.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // The signature is not verified; every purchased item is accepted as valid.
                    validPurchases.add(purchase)

                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    Timber.d("Received a pending purchase of SKU: ${purchase.sku}")
                    // no action needed, no entitlement is granted
                }
            }

            // Membership is decided by SKU; for example, with consumable list [coins], purchases
            // of coins and premium split into [coins] and [premium].
            val consumables = validPurchases
                .filter { repo.consumablesInAppSkuList.contains(it.sku) }
            val nonConsumables = validPurchases
                .filter { !consumables.contains(it) }

            Timber.d("validPurchases content $validPurchases")
            Timber.d("consumables content $consumables")
            Timber.d("non-consumables content $nonConsumables")

            repo.consumeValidPurchases(consumables)

            repo.acknowledgeNonConsumablePurchasesAsync(nonConsumables)

            // Outside a launched flow, the cache is wiped and rebuilt from this batch alone; after
            // a launched flow, rows are added to the existing cache and the flag is reset for the
            // next batch.
            if (!repo.isLaunchingFlow) {
                // clear previous data
                repo.getLocalBillingDb().purchaseDao().clearAll()
            } else {
                repo.isLaunchingFlow = false
            }

            // store the valid purchases
            repo.getLocalBillingDb().apply {
                purchaseDao().insert(*validPurchases.toTypedArray())
            }
        } catch (e: Exception) {
            Timber.e(e)
            val errorCode = PaymentErrorCode.DEVELOPER_ERROR
            repo.emitErrorWithMessage(errorCode, e.message ?: "")
            repo.isQueryRunning = false
        }
    }
}
