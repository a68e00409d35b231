/*
 * Caches the store's SKU details so prices can be read locally, either by SKU or as an observed
 * list.
 */
package pl.weldevo.gms.payments

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.library.api.payments.SkuDetailsModel
import com.android.billingclient.api.SkuDetails

@Dao
interface SkuDetailsDao {

    /**
     * null when the SKU's details have not been stored yet.
     */
    @Query("SELECT * FROM SkuDetailsModel WHERE sku = :skuId")
    fun findWeldevoSkuDetailsBySkuId(skuId: String): SkuDetailsModel?

    @Query("SELECT * FROM SkuDetailsModel")
    fun getWeldevoSkuDetailsLiveData(): LiveData<List<SkuDetailsModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(skuDetails: SkuDetailsModel)

    /**
     * Copies sku, price, micros and raw JSON from the store's SkuDetails, adds the premium flag,
     * then replaces any row with the same key.
     */
    suspend fun insertOrUpdate(skuDetails: SkuDetails, premium: Boolean) = insert(
        SkuDetailsModel(skuDetails.sku, skuDetails.price, skuDetails.priceAmountMicros, skuDetails.originalJson, premium)
    )
}
