/*
 * Static screen for a user who owns premium: it only inflates its layout.
 */
package pl.weldevo.drumloops.shop.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import core.library.base.main.BaseFragment

import pl.weldevo.drumloops.R

/**
 * Premium is owned: nothing is left to buy.
 */
class ShopPremiumBoughtFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shop_premium_bought, container, false)
    }
}
