/*
 * Toggles the toolbar's right button from the shop filters. Default filters dim the button to half
 * opacity and remove its click handler. Any other filters make it fully opaque and route taps to
 * ShopFiltersButtonClickListener, which receives this observer.
 */
package pl.weldevo.drumloops.activity

import android.widget.ImageView

import androidx.lifecycle.Observer

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.shop.filters.repo.ShopFiltersModel

class MainActivitySetButtonsForShopFiltersObserver(val activity: MainActivity) : Observer<ShopFiltersModel> {

    override fun onChanged(shopFilters: ShopFiltersModel) {
        if (shopFilters.isDefault()) {
            activity.findViewById<ImageView>(R.id.rightToolbarButton).alpha = 0.5f
            activity.findViewById<ImageView>(R.id.rightToolbarButton).setOnClickListener(null)
        } else {
            activity.findViewById<ImageView>(R.id.rightToolbarButton).alpha = 1f
            activity.findViewById<ImageView>(R.id.rightToolbarButton).setOnClickListener(ShopFiltersButtonClickListener(this))
        }
    }

}
