package c.a.b.e.d

/**
 * SKU details as the store reports them: d is the formatted price, priceMicros the price in
 * millionths of the currency unit.
 */
open class SkuDetailsModel(
        open val sku: String,
        open val d: String,
        open val priceMicros: Long
)
