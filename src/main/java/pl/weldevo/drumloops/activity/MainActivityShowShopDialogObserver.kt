/*
 * Shows a new ShopPromoDialog each time the observed flag emits true; false or null emissions do
 * nothing.
 */
package pl.weldevo.drumloops.activity

import androidx.lifecycle.Observer

import pl.weldevo.drumloops.shop.dialog.ShopPromoDialog

class MainActivityShowShopDialogObserver(val activity: MainActivity) : Observer<Boolean> {
    override fun onChanged(show: Boolean?) {
        if (show == true) {
            ShopPromoDialog.newInstance(MainActivityShowShopDialogAction(this))
                    .show(activity.supportFragmentManager, null)
        }
    }
}
