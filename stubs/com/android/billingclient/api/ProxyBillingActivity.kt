// Stand-in for Play Billing's ProxyBillingActivity (Play Billing is not served by the registries
// reachable here): the in-process store shows no payment screen, so the user leaves it without
// buying and the client hears USER_CANCELED.
package com.android.billingclient.api

import android.app.Activity
import android.os.Bundle

class ProxyBillingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Play Billing's activity instead starts the store's buy screen and passes on the result
        // it returns.
        val canceled = BillingResult().apply {
            a = 1
            b = "User canceled."
        }
        BillingClientImpl.flowClient?.let { it.d.b.a_4.onPurchasesUpdated(canceled, null) }
        finish()
    }
}
