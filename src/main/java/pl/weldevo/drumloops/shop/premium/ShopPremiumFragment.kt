/*
 * Premium offer screen: the button label follows the premium SKU's stored price, and a click asks
 * the hosting MainActivity to start the purchase.
 */
package pl.weldevo.drumloops.shop.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import core.library.base.main.BaseFragment

import core.library.base.main.CoreMainViewModel

import kotlinx.android.synthetic.main.fragment_shop_premium.*

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.MainActivity

/**
 * Every pack is bought: premium is offered.
 */
class ShopPremiumFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so updates stop with the view; a null value shows the
        // placeholder price instead.
        viewModel.getProductLiveData(CoreMainViewModel.SKU_PREMIUM).observe(viewLifecycleOwner) {
            buyPremiumShop.text = getString(R.string.get_premium_version_for, it?.price ?: "--,--")
            // A TextView must be selected for a marquee ellipsize to scroll.
            buyPremiumShop.isSelected = true
        }
        // Under any host other than MainActivity the cast gives null and the click does nothing.
        buyPremiumShop.setOnClickListener {
            (activity as? MainActivity)?.initiateNoAdsPayment("Payment was called from Shop")
        }
    }
}
