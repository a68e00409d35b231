/*
 * Each collect starts its own collection of the source and passes every emitted list through a
 * SkuMembershipCollector, which reads the no-ads list from this flow's public repo.
 */
package app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether any cached purchase has a SKU from the repo's no-ads SKU list.
 */
class SkuMembershipFlow(
    private val source: Flow<List<CachedPurchase>>,
    val repo: PaymentsRepo
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SkuMembershipCollector(collector, this))
    }
}
