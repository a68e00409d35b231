/*
 * Room DAO for the CachedPurchase table, offering inserts, a Flow of all rows, a bulk delete and a
 * lookup by stored purchase data.
 */
package app.billing

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.Flow

@Dao
interface PurchaseDao {

    @Insert
    suspend fun insert(cachedPurchase: CachedPurchase)

    @Query("SELECT * FROM CachedPurchase")
    fun observeCachedPurchases(): Flow<List<CachedPurchase>>

    @Query("DELETE FROM CachedPurchase")
    suspend fun clearAll()

    /**
     * Wraps each Purchase in a new CachedPurchase and inserts them all in one transaction; an
     * empty call inserts nothing.
     */
    @Transaction
    suspend fun insert(vararg purchases: Purchase) = purchases
        .forEach { insert(CachedPurchase(it)) }

    @Query("SELECT * FROM CachedPurchase WHERE data = :purchase")
    suspend fun getPurchase(purchase: Purchase): CachedPurchase?
}
