/*
 * Turns each emitted list of cached purchases into one Boolean: true when any purchase's SKU is in
 * the repo's no-ads SKU list, false for an empty list.
 */
package app.billing

import kotlinx.coroutines.flow.FlowCollector

class SkuMembershipCollector(
    private val downstream: FlowCollector<Boolean>,
    private val flow: SkuMembershipFlow
) : FlowCollector<List<CachedPurchase>> {

    override suspend fun emit(value: List<CachedPurchase>) {
        val containsAnySku = value
            .any { flow.repo.noAdsInAppSkuList.contains(it.data.sku) }
        downstream.emit(containsAnySku)
    }
}
