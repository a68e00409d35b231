/*
 * The callback handed to the shop promo dialog. Invoking it navigates, through the owning
 * observer's activity, to the shop fragment with GO_TO_SALE_KEY set to true.
 */
package pl.weldevo.drumloops.activity

import android.os.Bundle

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.shop.ShopFragment

class MainActivityShowShopDialogAction(private val owner: MainActivityShowShopDialogObserver) : () -> Unit {

    override fun invoke() {
        owner.activity.navController.navigate(
                R.id.shopFragment,
                Bundle().apply { putBoolean(ShopFragment.GO_TO_SALE_KEY, true) },
                null
        )
    }

}
