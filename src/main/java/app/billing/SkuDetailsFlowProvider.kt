/*
 * Function object returning the LiveData list of SKU details from the local billing database's SKU
 * details DAO, fetched anew on every call.
 */
package app.billing

import androidx.lifecycle.LiveData
import core.library.api.payments.SkuDetailsModel as NetigenSkuDetails

class SkuDetailsFlowProvider(private val repo: PaymentsRepo) :
    () -> LiveData<List<NetigenSkuDetails>> {

    override fun invoke(): LiveData<List<NetigenSkuDetails>> = repo
        .getLocalBillingDb()
        .skuDetailsDao()
        .getWeldevoSkuDetailsLiveData()
}
