package pl.weldevo.drumloops.shop.loops.viewmodel

/**
 * A pack as the list shows it: price is the store's formatted price of the SKU it sells.
 */
data class ShopPackModel(
    val packName: String,
    val price: String,
    val sku: String,
    val skuFirstOpen: String = ""
)
