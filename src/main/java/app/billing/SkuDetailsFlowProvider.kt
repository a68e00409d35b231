package app.billing

import androidx.lifecycle.LiveData
import c.a.b.e.d.SkuDetailsModel as NetigenSkuDetails

class SkuDetailsFlowProvider(private val repo: PaymentsRepo) :
    () -> LiveData<List<NetigenSkuDetails>> {

    override fun invoke(): LiveData<List<NetigenSkuDetails>> = repo
        .getLocalBillingDb()
        .skuDetailsDao()
        .getWeldevoSkuDetailsLiveData()
}
