/*
 * Watches payment events. For each PurchaseEvent, it asks the main view model whether the SKU is a
 * shop SKU and passes the result to the snackbar content observer.
 */
package pl.weldevo.drumloops.activity

import androidx.lifecycle.Observer

import core.library.api.payments.events.PaymentEvent
import core.library.api.payments.events.PurchaseEvent

class ManageNewLoopsBoughtSnackbarObserver(val activity: MainActivity) : Observer<PaymentEvent> {
    override fun onChanged(iabEvent: PaymentEvent?) {
        when (iabEvent) {
            is PurchaseEvent -> {
                activity.mainViewModel.isShopSku(iabEvent.sku).observe(activity, ManageNewLoopsBoughtSnackbarContentObserver(this))
            }
        }
    }
}
