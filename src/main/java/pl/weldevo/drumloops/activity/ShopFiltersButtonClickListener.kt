/*
 * A click resets the shop filters through the main view model held by the observer's activity.
 */
package pl.weldevo.drumloops.activity

import android.view.View

class ShopFiltersButtonClickListener(private val observer: MainActivitySetButtonsForShopFiltersObserver) : View.OnClickListener {

    override fun onClick(v: View?) {
        observer.activity.mainViewModel.resetShopFilters()
    }
}
