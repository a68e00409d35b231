// Stand-in for Play Billing's ConsumeParams and AcknowledgePurchaseParams (Play Billing is not
// served by the registries reachable here): a is the purchase token.
package com.android.billingclient.api

/**
 * The token is the public field a, with no builder or getter as in Play Billing.
 */
class ConsumeParams {
    lateinit var a: String
}

class AcknowledgePurchaseParams {
    lateinit var a: String
}
