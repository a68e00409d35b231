/*
 * Maps a list of cached purchases to their SKUs, keeping order and duplicates.
 */
package app.billing

import androidx.arch.core.util.Function

class SkuListMapper( ) : Function<List<CachedPurchase>, List<String>> {

    override fun apply(input: List<CachedPurchase>): List<String> {
        return input.map { it.data.sku }
    }
}
