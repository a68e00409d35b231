/*
 * Builds the shop's list of packs by hand. On every emission of SKU details paired with the basic
 * packs, it clears the container and adds giga, mega and basic items in that order. The first
 * visit stores a first-open timestamp, which decides once per view whether giga packs show the
 * first-open price. A tapped item navigates to the loops list with its pack type and id.
 */
package pl.weldevo.drumloops.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import core.library.api.payments.SkuDetailsModel
import core.library.base.main.BaseFragment

import kotlinx.android.synthetic.main.fragment_shop.*

import org.koin.android.ext.android.inject

import pl.weldevo.drumloops.R
import pl.weldevo.drumloops.activity.navigateSafety
import pl.weldevo.drumloops.activity.viewmodel.zipLiveData
import pl.weldevo.drumloops.shop.loops.ShopLoopsListFragment
import pl.weldevo.drumloops.shop.model.repo.IShopRepository
import pl.weldevo.drumloops.utils.model.shop.first.ShopFirstOpenModel

/**
 * The packs not bought yet, the giga pack first; a pack opens its loops.
 */
class ShopFragment : BaseFragment() {

    private val shopRepository: IShopRepository by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first open of the shop starts the first-open sale.
        if (shopRepository.getShopFirstOpen() == null) {
            shopRepository.insertShopFirstOpen(ShopFirstOpenModel(System.currentTimeMillis()))
        }
        // Read once per view, so the end of the sale is seen only when the view is built again.
        val isFirstOpenSaleTime = shopRepository.getShopFirstOpen()?.checkIsFirstOpenSaleTime() == true
        // Only giga packs receive this flag, so only they can show the sale badge.
        val isSale = arguments?.getBoolean(GO_TO_SALE_KEY) == true
        // Drawn again when the prices arrive and when the stored packs change (a purchase).
        viewModel.getSkuDetails().zipLiveData(shopRepository.getAllBasicPackLD()).observe(viewLifecycleOwner) { (details, _) ->
            packsShop.removeAllViews()
            shopRepository.getAllAvailableGigaPacks().forEach {
                // During the first-open sale the first-open SKU is sold, at its price.
                val sku = if (isFirstOpenSaleTime) it.getSkuFirstOpen() else it.sku
                addPack(GIGA, R.string.giga_pack, it.id, it.packName, details.formattedPrice(sku), isSale)
            }
            shopRepository.getAllAvailableMegaPacks().forEach {
                addPack(MEGA, R.string.mega_pack, it.id, it.packName, details.formattedPrice(it.sku))
            }
            shopRepository.getAllAvailableBasicPacks().forEach {
                addPack(BASIC, R.string.basic_pack, it.id, it.packName, details.formattedPrice(it.sku))
            }
        }
    }

    private fun addPack(
        packType: String,
        @StringRes typeName: Int,
        packId: Int,
        packName: String,
        price: String,
        isSale: Boolean = false
    ) {
        // Inflated unattached and added at the end, after its fields are filled.
        val item = layoutInflater.inflate(R.layout.item_shop_pack, packsShop, false)
        item.findViewById<TextView>(R.id.packTypeItemShop).setText(typeName)
        item.findViewById<TextView>(R.id.packNameItemShop).text = packName
        item.findViewById<TextView>(R.id.priceItemShop).text = price
        item.findViewById<View>(R.id.saleItemShop).visibility = if (isSale) View.VISIBLE else View.GONE
        item.setOnClickListener {
            // The type string and the pack id tell the loops list which pack to load.
            findNavController().navigateSafety(
                R.id.action_shopFragment_to_shopLoopsListFragment,
                bundleOf("tag_type" to packType, ShopLoopsListFragment.PACK_ID_TAG to packId)
            )
        }
        packsShop.addView(item)
    }

    // "--,--" until the store reports the SKU.
    private fun List<SkuDetailsModel>.formattedPrice(sku: String) = find { it.sku == sku }?.price ?: "--,--"

    companion object {
        /**
         * The key of a Boolean argument; when it is true, giga packs show the sale badge.
         */
        const val GO_TO_SALE_KEY = "goToSaleKey"
        /**
         * Pack types passed as "tag_type" to the loops list.
         */
        const val BASIC = "basic"
        const val MEGA = "mega"
        const val GIGA = "giga"
    }
}
