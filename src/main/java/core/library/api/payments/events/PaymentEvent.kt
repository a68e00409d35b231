/*
 * The base of the events Payments reports; PurchaseEvent carries the bought SKU and prints it in
 * toString.
 */
package core.library.api.payments.events

open class PaymentEvent

class PurchaseEvent(val sku: String) : PaymentEvent() {

    override fun toString() = "PurchaseEvent(sku=$sku)"
}
