/*
 * Billing access: ownership, owned SKUs, store details and payment events are observed as streams,
 * and makePurchase starts buying one SKU from an activity.
 */
package core.library.api.payments

import android.app.Activity
import androidx.lifecycle.LiveData
import core.library.api.payments.events.PaymentEvent
import kotlinx.coroutines.flow.Flow

interface Payments {

    /** Premium (no ads) owned. */
    val purchaseStateFlow: Flow<Boolean>

    /** SKUs of the owned purchases. */
    fun getOwnedSkus(): LiveData<List<String>>

    fun getPaymentEvents(): LiveData<PaymentEvent>

    fun getSkuDetails(): LiveData<List<SkuDetailsModel>>

    /** Prefix of every SKU of the app; the code names SKUs by suffix (".premium", ".noads"). */
    fun getInAppBillingId(): String

    /**
     * sku is the full id, the in-app billing id followed by its suffix.
     */
    fun makePurchase(activity: Activity, sku: String)
}
