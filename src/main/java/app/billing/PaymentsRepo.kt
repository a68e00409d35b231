/*
 * Connects to Google Play Billing through a BillingClientImpl that uses this repo as both its
 * purchase listener and its connection listener, and keeps local state in LocalBillingDb.
 * Construction starts the connection. When setup succeeds, SKU details for the "inapp" and "subs"
 * lists are queried and stored, then owned purchases are queried. Purchases from updates or
 * queries go to processPurchases on IO coroutines. The cached purchases feed the ownership flow
 * and the owned-SKU LiveData. Several methods drive the client directly: they check readiness and
 * capability flags, submit a task, and on failure call the same listener a success would reach.
 * Errors become PaymentError events on eventChannel, plus toasts when showErrorToasts is set.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.asLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import app.common.EventChannel
import core.library.api.payments.SkuDetailsModel as PaymentSkuDetails
import app.payments.PaymentError
import app.payments.PaymentErrorCode
import core.library.api.payments.Payments
import core.library.api.payments.events.PaymentEvent
import core.library.api.payments.events.PurchaseEvent as PurchaseSkuEvent
import pl.weldevo.gms.payments.LocalBillingDb

import h.a.a.a.a0
import h.a.a.a.d0
import h.a.a.a.e0
import h.a.a.a.k0
import h.a.a.a.l0
import h.a.a.a.t
import h.a.a.a.v
import h.a.a.a.y
import h.a.a.a.z

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * inAppSkuList is queried as "inapp" and subscriptionsSkuList as "subs". SKUs found in
 * noAdsInAppSkuList are stored with the premium flag. showErrorToasts gates every toast shown
 * through showMessage and ToastRunnable.
 */
class PaymentsRepo(
    val activity: Activity,
    val inAppSkuList: List<String>,
    val noAdsInAppSkuList: List<String>,
    val subscriptionsSkuList: List<String>,
    val showErrorToasts: Boolean = false,
    val consumablesInAppSkuList: List<String> = emptyList()
) : PurchasesUpdatedListener, BillingClientStateListener, Payments {

    /**
     * Each purchase gets exactly one PurchaseConsumeListener callback on the paths below. If the
     * client is not ready, the listener gets t.l. If client.f returns null for the z task (30000
     * ms, with a0 as the third argument), the listener gets client.e() directly.
     */
    fun consumeValidPurchases(consumables: List<Purchase>) {
        Timber.d("consumables = [$consumables]")
        for (item in consumables) {
            Timber.d("foreach it is $item")
            // A purchase without a token throws here and aborts the loop, so later items in the
            // list are not consumed.
            val purchaseToken = item.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            val params = ConsumeParams()
            params.a = purchaseToken
            val responseListener = PurchaseConsumeListener(this@PaymentsRepo)

            val client = gmsBillingClient as BillingClientImpl
            if (!client.isReady()) {
                responseListener.onConsumeResponse(t.l, params.a)
                continue
            }

            if (client.f(
                    z(client, params, responseListener), 30000,
                    a0(
                        responseListener,
                        params
                    )
                ) == null
            ) {
                responseListener.onConsumeResponse(client.e(), params.a)
            }
        }
    }

    /**
     * Rebuilds SkuDetails from the stored JSON and fills BillingFlowParams with that single SKU
     * and no extra options. It then checks the client's capability flags and builds the buy-intent
     * extras. It waits up to 5000 ms for the resulting Bundle and opens ProxyBillingActivity with
     * its BUY_INTENT. Every failure path calls client.d.b.a_4.onPurchasesUpdated with a result and
     * null purchases, then returns.
     */
    fun launchBillingFlow(activity: Activity, paymentSkuDetails: PaymentSkuDetails) {
        Timber.d("activity = [$activity], paymentSkuDetails = [$paymentSkuDetails]")

        // Only SkuDetailsModel values that carry originalJson can be purchased, which means
        // details read back from the database.
        val sd = paymentSkuDetails.originalJson ?: throw IllegalStateException("SkuDetail doesn't contain original json, you should first fetch it from db")
        val skuDetails = SkuDetails(sd)

        Timber.d("activity = [$activity], skuDetails = [$skuDetails]")

        val params = BillingFlowParams()
        val skusList = ArrayList<SkuDetails>()
        skusList.add(skuDetails)

        require(skusList.isNotEmpty()) { "SkuDetails must be provided." }

        for (sku in skusList) {
            requireNotNull(sku) { "SKU cannot be null." }
        }
        // The list built above always holds one entry, so the same-type and same-package checks
        // only take effect if more SKUs are ever added.
        if (skusList.size > 1) {
            val paramsSkuDetails = skusList[0]
            val oldSkuType = paramsSkuDetails.type
            for (skuDetails in skusList) {
                require(oldSkuType == skuDetails.type) { "SKUs should have the same type." }
            }
            val packageName = paramsSkuDetails.c()
            for (skuDetails in skusList) {
                require(packageName == skuDetails.c()) { "All SKUs must have the same package name." }
            }
        }
        // params.a is true whenever the SKU's c() string is non-empty, and that alone makes
        // containExtraParams true below.
        params.a = !skusList[0].c().isEmpty()
        params.b = null
        params.e = null
        params.c = null
        params.d = null
        params.f = 0
        params.g = skusList
        params.h = false
        // The flag is set before the readiness and capability checks, so it is already true even
        // when one of the early returns follows.
        isLaunchingFlow = true

        val client = gmsBillingClient as BillingClientImpl

        if (!client.isReady()) {
            client.d.b.a_4.onPurchasesUpdated(t.l, null)
            return
        }

        val skuDetailsList = ArrayList<SkuDetails>()
        skuDetailsList.addAll(params.g)
        val sku = skuDetailsList[0]
        val skuType = sku.type

        if (skuType == "subs" && !client.i) {
            h.d.b.d.g.h.a.b("BillingClient", "Current client doesn't support subscriptions.")
            client.d.b.a_4.onPurchasesUpdated(t.n, null)
            return
        }

        // params.c was set to null just above, so the subscription-update check below is skipped
        // on this path.
        val oldSkuCode = params.c

        if (oldSkuCode != null && !client.j) {
            h.d.b.d.g.h.a.b("BillingClient", "Current client doesn't support subscriptions update.")
            client.d.b.a_4.onPurchasesUpdated(t.o, null)
            return
        }

        // With h false, b and e null and f zero as set above, this reduces to params.a.
        val containExtraParams =
            params.h || params.b != null || params.e != null || params.f != 0 || params.a
        if (containExtraParams && !client.l) {
            h.d.b.d.g.h.a.b("BillingClient", "Current client doesn't support extra params for buy intent.")
            client.d.b.a_4.onPurchasesUpdated(t.g, null)
            return
        }

        if (skuDetailsList.size > 1 && !client.q) {
            h.d.b.d.g.h.a.b("BillingClient", "Current client doesn't support multi-item purchases.")
            client.d.b.a_4.onPurchasesUpdated(t.p, null)
            return
        }

        // Builds the SKU text only for log messages. With one SKU, no ", " separator is added.
        var outSkuList = ""
        for (i in 0 until skuDetailsList.size) {
            outSkuList += java.lang.String.valueOf(skuDetailsList[i])
            if (i < skuDetailsList.size - 1) {
                outSkuList += ", "
            }
        }
        h.d.b.d.g.h.a.a(
            "BillingClient",
            "Constructing buy intent for $outSkuList, item type: $skuType"
        )

        // The value of this if-expression comes from client.f. The branch taken depends on
        // client.l. An early return inside the branch exits launchBillingFlow without submitting
        // anything.
        @Suppress("DEPRECATION") val future: Future<*>? = if (client.l) {
            val skusList = ArrayList<String>()
            val oldSkusList = ArrayList<String>()
            val offerIdTokenList = ArrayList<String>()
            val offerIdsList = ArrayList<String>()
            val offerTypeList = ArrayList<Int>()

            // Optional values are added only when they are set: prorationMode only when non-zero,
            // and strings only when non-empty.
            val buyIntentExtraParams = Bundle().apply {
                putString("playBillingLibraryVersion", client.b)
                val prorationMode = params.f
                if (prorationMode != 0) {
                    putInt("prorationMode", prorationMode)
                }
                if (!TextUtils.isEmpty(params.b)) {
                    putString("accountId", params.b)
                }
                if (!TextUtils.isEmpty(params.e)) {
                    putString("obfuscatedProfileId", params.e)
                }
                if (params.h) {
                    putBoolean("vr", true)
                }
                if (!TextUtils.isEmpty(params.c)) {
                    oldSkusList.add(params.c)
                    putStringArrayList("skusToReplace", oldSkusList)
                }
                if (!TextUtils.isEmpty(params.d)) {
                    putString("oldSkuPurchaseToken", params.d)
                }
                if (client.n && client.s) {
                    putBoolean("enablePendingPurchases", true)
                }
            }

            // The offer lists get one entry per SKU even when the value is empty, so their
            // positions line up with skuDetailsList. skuDetailsTokens keeps only the non-empty
            // tokens. Each has-flag records whether any entry was non-empty. For example, offer
            // types [0, 2] give hasOfferType 1, so the list is attached.
            var hasOfferIdToken = false
            var hasOfferIds = false
            var hasOfferType = 0
            for (i in 0 until skuDetailsList.size) {
                val skuDetails = skuDetailsList[i]
                val skuDetailsToken = skuDetails.b.optString("skuDetailsToken")
                if (!skuDetailsToken.isEmpty()) {
                    skusList.add(skuDetails.b.optString("skuDetailsToken"))
                }
                val skuDetailsJson = skuDetails.a
                var offerIdToken = ""
                // offer_id_token is read by parsing skuDetails.a again. Invalid JSON leaves it as
                // "".
                try {
                    offerIdToken = JSONObject(skuDetailsJson).optString("offer_id_token")
                } catch (ignored: JSONException) {
                }
                val offerId = skuDetails.b.optString("offer_id")
                val offerType = skuDetails.b.optInt("offer_type")
                offerIdTokenList.add(offerIdToken)
                hasOfferIdToken = hasOfferIdToken || !TextUtils.isEmpty(offerIdToken)
                offerIdsList.add(offerId)
                hasOfferIds = hasOfferIds || !TextUtils.isEmpty(offerId)
                offerTypeList.add(offerType)
                hasOfferType = hasOfferType or (if (offerType != 0) 1 else 0)
            }
            if (!skusList.isEmpty()) {
                buyIntentExtraParams.putStringArrayList("skuDetailsTokens", skusList)
            }
            // Offer ID tokens need client.q. Without it, the flow reports t.h and stops before any
            // task is submitted.
            if (hasOfferIdToken) {
                if (!client.q) {
                    client.d.b.a_4.onPurchasesUpdated(t.h, null)
                    return
                }
                buyIntentExtraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokenList)
            }
            if (hasOfferIds) {
                buyIntentExtraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIdsList)
            }
            if (hasOfferType != 0) {
                buyIntentExtraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypeList)
            }

            val hasSkuPackageName = !TextUtils.isEmpty(sku.c())
            if (hasSkuPackageName) {
                buyIntentExtraParams.putString("skuPackageName", sku.c())
            }
            // additionalSkus carries the SKU strings from index 1 onward. The first SKU travels in
            // the task itself.
            if (skuDetailsList.size > 1) {
                val additionalSkusList = ArrayList<String>(skuDetailsList.size - 1)
                for (i in 1 until skuDetailsList.size) {
                    additionalSkusList.add(skuDetailsList[i].sku)
                }
                buyIntentExtraParams.putStringArrayList("additionalSkus", additionalSkusList)
            }
            // PROXY_PACKAGE is read from the intent of the activity passed in, not from the repo's
            // own activity. If the package is not installed, its version becomes the literal
            // "package not found".
            if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                val proxyPackageName = activity.intent.getStringExtra("PROXY_PACKAGE")
                buyIntentExtraParams.putString("proxyPackage", proxyPackageName)
                try {
                    val packageInfo =
                        client.e.packageManager.getPackageInfo(proxyPackageName!!, 0)
                    buyIntentExtraParams.putString("proxyPackageVersion", packageInfo.versionName)
                } catch (e: PackageManager.NameNotFoundException) {
                    buyIntentExtraParams.putString("proxyPackageVersion", "package not found")
                }
            }

            val task: Callable<*>
            // The first matching condition wins. client.r true with a package name gives 15.
            // Otherwise client.n true gives 9, then params.h true gives 7, and anything else gives
            // 6.
            val apiVersion =
                if (client.r && hasSkuPackageName) 15 else if (client.n) 9 else if (params.h) 7 else 6
            task = k0(client, apiVersion, sku, skuType, params, buyIntentExtraParams)

            client.f(task, 5000, null)
        } else {
            // Because oldSkuCode is null on this path, the l_2 task is the one that is built.
            val task: Callable<*>
            if (oldSkuCode == null) {
                task = h.a.a.a.l_2(client, sku, skuType)
            } else {
                task = l0(client, params, sku)
            }
            client.f(task, 5000, null)
        }

        // If client.f returned null, future!! throws. The generic catch below turns that into a
        // t.l report.
        var timedOut = false
        try {
            @Suppress("DEPRECATION") val bundle: Bundle? =
                future!!.get(5000, TimeUnit.MILLISECONDS) as Bundle?
            val responseCode = h.d.b.d.g.h.a.d(bundle, "BillingClient")
            val debugMessage = h.d.b.d.g.h.a.e(bundle, "BillingClient")
            if (responseCode != 0) {
                h.d.b.d.g.h.a.b(
                    "BillingClient",
                    "Unable to buy item, Error response code: $responseCode"
                )
                val billingResult = BillingResult()
                billingResult.a = responseCode
                billingResult.b = debugMessage
                client.d.b.a_4.onPurchasesUpdated(billingResult, null)
                return
            }

            // ProxyBillingActivity is started from the activity passed in, with the PendingIntent
            // from the Bundle under the same BUY_INTENT key.
            val intent = Intent(activity, ProxyBillingActivity::class.java)

            @Suppress("DEPRECATION")
            intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))

            activity.startActivity(intent)
            return
        } catch (e: TimeoutException) {
            timedOut = true
        } catch (e: CancellationException) {
            timedOut = true
        } catch (e: Exception) {
            h.d.b.d.g.h.a.b(
                "BillingClient",
                "Exception while launching billing flow: ; for sku: $outSkuList; try to reconnect"
            )
            client.d.b.a_4.onPurchasesUpdated(t.l, null)
            return
        }

        if (timedOut) {
            h.d.b.d.g.h.a.b(
                "BillingClient",
                "Time out while launching billing flow: ; for sku: $outSkuList; try to reconnect"
            )
            client.d.b.a_4.onPurchasesUpdated(t.m, null)
        }
    }
    /**
     * A null application throws during construction.
     */
    var application: Application = activity.application ?: throw java.lang.IllegalArgumentException("Please provide a valid Context.")
    /**
     * Stops queryPurchasesIfNotRunning from starting overlapping queries while this flag is set.
     */
    var isQueryRunning: Boolean = false
    /**
     * Set while a connection attempt is pending, so repeated startConnection calls do nothing
     * until setup finishes or the service disconnects.
     */
    var isConnecting = false
    var isLaunchingFlow: Boolean = false
    var lastError: PaymentError? = null
    /**
     * The database is created on first access. The purchaseStateFlow initializer below touches it,
     * so it is in fact opened during construction.
     */
    @get:JvmName("lazyLocalBillingDb") private val localBillingDb: LocalBillingDb by lazy { LocalBillingDb.getInstance(application) }

    /**
     * The repo is passed as the purchases listener. This property must be initialized before the
     * init block, because Kotlin runs initializers in textual order and startConnection reads it.
     */
    val gmsBillingClient: BillingClient = BillingClientImpl(null, application, this)

    private val skuDetailsProvider by lazy { SkuDetailsFlowProvider(this) }

    /**
     * Emits values derived by SkuMembershipFlow from the cached purchases in the database, so it
     * changes whenever that table changes.
     */
    override val purchaseStateFlow: Flow<Boolean> =
        SkuMembershipFlow(localBillingDb.purchaseDao().observeCachedPurchases(), this)

    val eventChannel = EventChannel<PaymentEvent>()

    /**
     * Owned SKUs come only from the local purchase cache, mapped by SkuListMapper. They appear
     * only after purchases have been processed and stored.
     */
    override fun getOwnedSkus(): LiveData<List<String>> =
        Transformations.map(localBillingDb.purchaseDao().observeCachedPurchases().asLiveData(), SkuListMapper())

    override fun getPaymentEvents(): LiveData<PaymentEvent> = eventChannel

    override fun getSkuDetails() = skuDetailsProvider()

    override fun getInAppBillingId() = "pl.weldevo.drumloops"

    override fun makePurchase(activity: Activity, sku: String) = MakePurchaseCoroutine(this, sku, activity).run()

    /**
     * Runs after all the property initializers above it, so gmsBillingClient already exists when
     * the connection starts.
     */
    init {
        startConnection()
    }

    // Called by the Billing Library when new purchases are detected.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Timber.d("billingResult = [$billingResult], purchases = [$purchases]")
        // -1 reconnects. 0 hands the purchases to processPurchases, and a null list does nothing.
        // 7 re-queries purchases so the local cache catches up and emits ITEM_ALREADY_OWNED. Any
        // other code is mapped by handleBillingError.
        when (billingResult.a) {
            -1 -> {
                startConnection()
                if (showErrorToasts) {
                    activity.runOnUiThread(ToastRunnable(this, "SERVICE_DISCONNECTED"))
                }
            }
            0 -> {
                Timber.d(purchases?.joinToString("\n").toString())
                // Each call makes a new scope with its own Job that no lifecycle owns.
                // processPurchases launches yet another scope inside it.
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    purchases?.let { processPurchases(it.toSet()) }
                }
            }
            7 -> {
                Timber.d(billingResult.b)
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    queryPurchases()
                }
                // The event is sent straight to eventChannel rather than through emitError, so
                // lastError is not updated for this case.
                eventChannel.send(PaymentError(billingResult.b, PaymentErrorCode.ITEM_ALREADY_OWNED))
                showMessage("ITEM_ALREADY_OWNED ${billingResult.b}")
            }
            else -> {
                Timber.i(billingResult.b)
                handleBillingError(billingResult)
            }
        }
    }

    /**
     * isConnecting is cleared first so that a later startConnection can retry. Subscription
     * details are requested only when isSubscriptionSupported returns true.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("()")
        isConnecting = false
        if (billingResult.a == 0) {
            Timber.d(" Response: OK ${inAppSkuList.joinToString("\n")}")

            querySkuDetailsAsync("inapp", inAppSkuList)
            if (isSubscriptionSupported()) {
                querySkuDetailsAsync("subs", subscriptionsSkuList)
            }

            queryPurchasesIfNotRunning()

        } else {
            Timber.d(billingResult.b)
            handleBillingError(billingResult)
        }
    }

    /**
     * Only clears the pending flag and optionally shows a toast. Reconnection happens later, when
     * a call such as queryPurchasesIfNotRunning finds the client not ready.
     */
    override fun onBillingServiceDisconnected() {
        Timber.d("()")
        isConnecting = false
        if (showErrorToasts) {
            activity.runOnUiThread(ToastRunnable(this, "SERVICE_DISCONNECTED"))
        }
    }

    /**
     * A purchase without an "acknowledged" field counts as acknowledged. Acknowledged purchases
     * are stored and announced only when the database has no matching row, so repeated queries do
     * not emit duplicate PurchaseSkuEvents. The rest are acknowledged through the client, and each
     * gets exactly one PurchaseAcknowledgeListener callback.
     */
    suspend fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        Timber.d("nonConsumables = [$nonConsumables]")

        for (purchase in nonConsumables) {
            if (purchase.c.optBoolean("acknowledged", true)) {
                if (localBillingDb.purchaseDao().getPurchase(purchase) == null) {
                    val event = PurchaseSkuEvent(purchase.sku)
                    eventChannel.send(event)
                    showMessage(event.toString())
                    localBillingDb.purchaseDao().insert(purchase)
                    // This is the only place in this class that clears isQueryRunning, and it only
                    // happens when a new acknowledged purchase is stored.
                    isQueryRunning = false
                }
            } else {
                Timber.d("purchase = [$purchase]")
                val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val params = AcknowledgePurchaseParams()
                params.a = purchaseToken
                val acknowledgePurchaseResponseListener = PurchaseAcknowledgeListener(this, purchase)
                val client = gmsBillingClient as BillingClientImpl
                if (!client.isReady()) {
                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(t.l)
                    continue
                }
                // The checks run in order: readiness gives t.l, an empty token gives t.i, and a
                // missing client.n gives t.b. Each one skips to the next purchase.
                if (TextUtils.isEmpty(params.a)) {
                    h.d.b.d.g.h.a.b("BillingClient", "Please provide a valid purchase token.")
                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(t.i)
                    continue
                }
                if (!client.n) {
                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(t.b)
                    continue
                }
                if (client.f(
                        d0(
                            client,
                            params,
                            acknowledgePurchaseResponseListener
                        ), 30000, e0(acknowledgePurchaseResponseListener)
                    ) == null
                ) {
                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(client.e())
                }
            }
        }
    }

    /**
     * Returns true only when this call actually began a connection. It returns false when the
     * client is ready or an attempt is already pending.
     */
    fun startConnection(): Boolean {
        Timber.d("()")
        var isStarted = false;
        if (!gmsBillingClient.isReady() && !isConnecting) {
            isStarted = true
            isConnecting = true
            gmsBillingClient.startConnection(this)
        }
        return isStarted
    }

    fun showMessage(text: String) {
        if (showErrorToasts) {
            activity.runOnUiThread(ToastRunnable(this, text))
        }
    }

    /**
     * The result comes from client state: not ready gives t.l, i set gives t.k, otherwise t.h.
     * Only a result code of 0 returns true. A -1 starts a reconnect, and any other code emits an
     * error each time this is called, including from queryPurchases.
     */
    fun isSubscriptionSupported(): Boolean {
        val result: BillingResult = (gmsBillingClient as BillingClientImpl).let {
            if (!it.isReady()) {
                t.l
            } else if (it.i) {
                t.k
            } else {
                t.h
            }
        }
        when (result.a) {
            -1 -> {
                startConnection()
            }
            0 -> return true
            else -> {
                Timber.w(" error: ${result.b}")
                handleBillingError(result)
            }
        }
        return false
    }

    /**
     * Shifts the billing code into an index of PaymentErrorCode: negative codes get +3 and the
     * rest get +2. For example, -2 becomes index 1 and 3 becomes index 5. An index outside the
     * enum falls back to DEVELOPER_ERROR.
     */
    fun handleBillingError(billingResult: BillingResult) {
        var correctedValue = billingResult.a
        if (billingResult.a < 0) {
            correctedValue += 3
        } else {
            correctedValue += 2
        }

        val errorCode = PaymentErrorCode.values().run {
            val isInRange = correctedValue in 0..size - 1
            if (isInRange) this[correctedValue] else PaymentErrorCode.DEVELOPER_ERROR
        }
        emitErrorWithMessage(
            errorCode,
            billingResult.b
        )
    }

    /**
     * The event is sent before lastError is set, so listeners that read lastError on receipt may
     * still see the previous error.
     */
    fun emitError(error: PaymentError) {
        Timber.d("error = [$error]")
        eventChannel.send(error)
        showMessage("PAYMENT_ERROR: $error")
        lastError = error
    }

    fun emitErrorWithMessage(paymentErrorCode: PaymentErrorCode, message: String) {
        emitError(PaymentError(message, paymentErrorCode))
    }

    fun getLocalBillingDb(): LocalBillingDb = localBillingDb

    /**
     * Returns the launched Job right away. The purchases are processed by
     * ProcessPurchasesCoroutine on an IO thread.
     */
    fun processPurchases(purchases: Set<Purchase>) = CoroutineScope(Job() + Dispatchers.IO).launch {
        ProcessPurchasesCoroutine(this@PaymentsRepo, purchases).run()
    }

    /**
     * Merges "inapp" and "subs" results into one set, skipping null lists. It calls
     * processPurchases even when the set is empty. Subscriptions are skipped when
     * isSubscriptionSupported returns false.
     */
    suspend fun queryPurchases() {
        Timber.d("()")

        val purchases = hashSetOf<Purchase>()
        var result = gmsBillingClient.queryPurchases("inapp")
        Timber.d(" IN_APP results: ${result.a?.size})")
        result.a?.let {
            purchases += it
        }
        if (isSubscriptionSupported()) {
            result = gmsBillingClient.queryPurchases("subs")
            result.a?.let {
                purchases += it
            }
            Timber.d("SUBS results: ${result.a?.size}")
        }
        processPurchases(purchases)
    }

    /**
     * An unready client triggers a connection instead of a query. onBillingSetupFinished calls
     * this again once setup succeeds.
     */
    fun queryPurchasesIfNotRunning() {
        if (!gmsBillingClient.isReady()) {
            startConnection()
        } else if (!isQueryRunning) {
            isQueryRunning = true
            CoroutineScope(Job() + Dispatchers.IO).launch {
                queryPurchases()
            }
        }
    }

    /**
     * Copies the list before validating it. An empty SKU throws, while an empty item type reports
     * t.f to the listener. If client.f returns null for the o_2 task (30000 ms, with y as the
     * third argument), the listener gets client.e().
     */
    fun querySkuDetailsAsync(
        itemType: String,
        skuList: List<String>
    ) {
        Timber.d(skuList.joinToString("\n") + " skuType $itemType")
        val newSkuList = ArrayList<String>(skuList)
        val listener = SkuDetailsResponse(this)
        val client = gmsBillingClient as BillingClientImpl
        if (!client.isReady()) {
            listener.onSkuDetailsResponse(t.l, null)
            return
        }
        if (TextUtils.isEmpty(itemType)) {
            h.d.b.d.g.h.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.")
            listener.onSkuDetailsResponse(t.f, null)
            return
        }
        val skusList = ArrayList<v>()
        for (sku in newSkuList) {
            if (TextUtils.isEmpty(sku)) {
                throw IllegalArgumentException("SKU must be set.")
            }
            skusList.add(v(sku))
        }
        if (client.f(
                h.a.a.a.o_2(
                    client,
                    itemType,
                    skusList,
                    listener
                ), 30000, y(listener)
            ) == null
        ) {
            listener.onSkuDetailsResponse(client.e(), null)
        }
    }

    /**
     * On code 0, each SKU detail is stored on its own IO coroutine, with premium set when its SKU
     * is in noAdsInAppSkuList. A failed insert is emitted as DEVELOPER_ERROR. A null or empty list
     * stores nothing, and any other code goes to handleBillingError.
     */
    class SkuDetailsResponse(private val repo: PaymentsRepo) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
            when (billingResult.a) {
                0 -> {
                    Timber.d("skuDetailsList ${skuDetailsList?.joinToString(
                        "\n"
                    )}")

                    // Process the result.
                    if (!skuDetailsList.isNullOrEmpty()) {
                        skuDetailsList.forEach {
                            CoroutineScope(Job() + Dispatchers.IO).launch {
                                try {
                                    Timber.d("inserting $it")
                                    val premium =
                                        repo.noAdsInAppSkuList.contains(it.sku)
                                    repo.getLocalBillingDb().skuDetailsDao().insertOrUpdate(it, premium)
                                } catch (e: Exception) {
                                    Timber.e(e)
                                    repo.emitErrorWithMessage(PaymentErrorCode.DEVELOPER_ERROR, "querySkuDetailsAsync = ${e.message}")
                                }
                            }
                        }
                    }

                }
                else -> {
                    Timber.e(billingResult.b)
                    repo.handleBillingError(billingResult)
                }
            }
        }
    }

    /**
     * Builds a Toast, so it has to run on the UI thread. Every caller in this class posts it
     * through activity.runOnUiThread.
     */
    class ToastRunnable(private val repo: PaymentsRepo, private val message: String) : Runnable {
        override fun run() {
            Toast.makeText(repo.activity, "GSM_PAYMENTS $message", Toast.LENGTH_LONG).show()
        }
    }

}
