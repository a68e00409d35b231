// Stand-in for Play Billing's BillingResult (Play Billing is not served by the registries reachable
// here): a response code (a) and a debug message (b).
package com.android.billingclient.api

/**
 * Code and message are public and mutable here; Play Billing builds a BillingResult only through
 * newBuilder().
 */
class BillingResult {

    var a = 0
    var b = ""

    val responseCode: Int
        get() = a

    val debugMessage: String
        get() = b
}
