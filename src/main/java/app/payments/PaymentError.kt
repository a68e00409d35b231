/*
 * A payment event that carries an error message together with its billing error code.
 */
package app.payments

import core.library.api.payments.events.PaymentEvent

data class PaymentError(val message: String, val code: PaymentErrorCode) : PaymentEvent()
