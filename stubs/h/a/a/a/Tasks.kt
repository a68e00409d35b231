// Stand-in for Play Billing's internal classes (Play Billing is not served by the registries
// reachable here): preset results (t) and the requests a BillingClientImpl runs with f(...),
// each with the Runnable that reports a request without answer.
package h.a.a.a

import android.os.Bundle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.concurrent.Callable

object t {
    private fun result(code: Int, message: String) = BillingResult().apply {
        a = code
        b = message
    }

    val k = result(0, "")
    val l = result(-1, "Service connection is disconnected.")
    val m = result(-3, "Timeout communicating with service.")
    val n = result(-2, "Client does not support subscriptions.")
    val o = result(-2, "Client does not support subscriptions update.")
    val g = result(-2, "Client does not support extra params.")
    val h = result(-2, "Client does not support the feature.")
    val p = result(-2, "Client does not support multi-item purchases.")
    val i = result(5, "Invalid purchase token.")
    val b = result(-2, "Client does not support acknowledge.")
    val f = result(5, "SKU type can't be empty.")
}

/** A SKU asked for in a details query. */
class v(val sku: String)

/** Query of SKU details. */
class o_2(
    private val client: BillingClientImpl,
    private val skuType: String,
    private val skus: List<v>,
    private val listener: SkuDetailsResponseListener
) : Callable<Any?> {
    override fun call(): Any? {
        // Always reports the OK result t.k, whatever the client returns, whereas Play Billing
        // passes on the store's own response code.
        listener.onSkuDetailsResponse(t.k, client.skuDetails(skuType, skus.map { it.sku }))
        return null
    }
}

class y(private val listener: SkuDetailsResponseListener) : Runnable {
    override fun run() = listener.onSkuDetailsResponse(t.m, null)
}

/** Consume of a purchase. */
class z(
    private val client: BillingClientImpl,
    private val params: ConsumeParams,
    private val listener: ConsumeResponseListener
) : Callable<Any?> {
    override fun call(): Any? {
        listener.onConsumeResponse(client.consume(params.a), params.a)
        return null
    }
}

class a0(private val listener: ConsumeResponseListener, private val params: ConsumeParams) : Runnable {
    override fun run() = listener.onConsumeResponse(t.m, params.a)
}

/** Acknowledge of a purchase. */
class d0(
    private val client: BillingClientImpl,
    private val params: AcknowledgePurchaseParams,
    private val listener: AcknowledgePurchaseResponseListener
) : Callable<Any?> {
    override fun call(): Any? {
        listener.onAcknowledgePurchaseResponse(client.acknowledge(params.a))
        return null
    }
}

class e0(private val listener: AcknowledgePurchaseResponseListener) : Runnable {
    override fun run() = listener.onAcknowledgePurchaseResponse(t.m)
}

/** Buy intent with extra params. */
class k0(
    private val client: BillingClientImpl,
    private val apiVersion: Int,
    private val skuDetails: SkuDetails,
    private val skuType: String,
    private val params: BillingFlowParams,
    private val extraParams: Bundle
) : Callable<Bundle> {
    /**
     * Only skuDetails is used, and the API version, flow params, SKU type and extra bundle are
     * ignored, whereas Play Billing hands them to the store's buy-intent call.
     */
    override fun call() = client.buyIntent(skuDetails)
}

/** Buy intent. */
class l_2(
    private val client: BillingClientImpl,
    private val skuDetails: SkuDetails,
    private val skuType: String
) : Callable<Bundle> {
    /**
     * The SKU type is ignored, so this gives the same buy intent as k0.
     */
    override fun call() = client.buyIntent(skuDetails)
}

/** Buy intent replacing an old SKU. */
class l0(
    private val client: BillingClientImpl,
    private val params: BillingFlowParams,
    private val skuDetails: SkuDetails
) : Callable<Bundle> {
    /**
     * The old SKU in params is ignored, so this asks for the same buy intent as a plain purchase,
     * whereas Play Billing asks the store to replace the old SKU.
     */
    override fun call() = client.buyIntent(skuDetails)
}
