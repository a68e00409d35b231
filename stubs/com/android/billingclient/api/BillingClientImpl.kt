// Stand-in for Play Billing's BillingClientImpl (Play Billing is not served by the registries
// reachable here): an in-process billing service. The products and prices it reports come from its
// catalogue file, assets/billing/catalogue.json. It holds no purchase and a billing flow ends
// without buying; only a test's own grantPurchase call gives the store a purchase.
package com.android.billingclient.api

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import h.a.a.a.t
import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

class BillingClientImpl(
    version: String?,
    val e: Context,
    listener: PurchasesUpdatedListener
) : BillingClient() {

    /** Library version reported in a buy intent. */
    val b = version ?: "stand-in"

    /** Delivers purchase updates: d.b.a_4 is the app's listener. */
    val d = Broadcasts(listener)

    // Features the store supports: subscriptions (i), subscription update (j), extra buy-intent
    // params (l), acknowledge and pending purchases (n, s), multi-item and offers (q), SKU package (r).
    val i = true
    val j = true
    val l = true
    val n = true
    val q = true
    val r = true
    val s = true

    private var ready = false

    private val catalogue by lazy {
        val json = JSONArray(e.assets.open("billing/catalogue.json").bufferedReader().use { it.readText() })
        (0 until json.length()).map { SkuDetails(json.getJSONObject(it).toString()) }
    }

    override fun isReady() = ready

    override fun startConnection(listener: BillingClientStateListener) {
        ready = true
        // Reports setup as finished at once, on the caller's thread, and never drops the
        // connection, whereas Play Billing binds to the Play Store service asynchronously.
        listener.onBillingSetupFinished(t.k)
    }

    override fun queryPurchases(skuType: String) = synchronized(store) {
        Purchase.PurchasesResult(owned(e).filter { typeOf(it.sku) == skuType })
    }

    /** Runs a request; the in-process store answers at once, so none times out. */
    fun f(task: Callable<*>, timeoutMillis: Long, onTimeout: Runnable?): Future<*>? =
        FutureTask { task.call() }.also { it.run() }

    /** Result of a request that got no answer. */
    fun e() = if (ready) t.m else t.l

    internal fun skuDetails(skuType: String, skus: List<String>) =
        catalogue.filter { it.type == skuType && it.sku in skus }

    internal fun buyIntent(skuDetails: SkuDetails): Bundle {
        flowClient = this
        val owned = synchronized(store) { owned(e).any { it.sku == skuDetails.sku } }
        val intent = Intent(e, ProxyBillingActivity::class.java).putExtra("productId", skuDetails.sku)
        return Bundle().apply {
            putInt("RESPONSE_CODE", if (owned) 7 else 0)
            putParcelable("BUY_INTENT", PendingIntent.getActivity(e, skuDetails.sku.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    internal fun acknowledge(purchaseToken: String): BillingResult = synchronized(store) {
        val purchases = owned(e)
        val index = purchases.indexOfFirst { it.purchaseToken == purchaseToken }
        if (index >= 0) {
            val json = JSONObject(purchases[index].originalJson).put("acknowledged", true)
            purchases[index] = Purchase(json.toString(), purchases[index].signature)
        }
        t.k
    }

    internal fun consume(purchaseToken: String): BillingResult = synchronized(store) {
        owned(e).removeAll { it.purchaseToken == purchaseToken }
        t.k
    }

    private fun typeOf(sku: String) = catalogue.find { it.sku == sku }?.type

    class Broadcasts(listener: PurchasesUpdatedListener) {
        val b = Receiver(listener)
    }

    class Receiver(val a_4: PurchasesUpdatedListener)

    companion object {

        /** Purchases the store holds, per application. */
        private val store = WeakHashMap<Context, MutableList<Purchase>>()

        /** Client whose billing flow ProxyBillingActivity shows. */
        internal var flowClient: BillingClientImpl? = null

        private fun owned(context: Context) = store.getOrPut(context.applicationContext) { mutableListOf() }

        /** For tests only: the store records a purchase of sku, not yet acknowledged. */
        fun grantPurchase(context: Context, sku: String) {
            val json = JSONObject()
                .put("productId", sku)
                .put("purchaseToken", "token.$sku")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("acknowledged", false)
            synchronized(store) { owned(context).add(Purchase(json.toString(), "")) }
        }
    }
}
