/*
 * Room access to the shop filters table, which the REPLACE insert keeps to one row per id.
 */
package pl.weldevo.drumloops.shop.filters.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShopFiltersDao {

    /**
     * Returns null when the table is empty, and the live query then emits null.
     */
    @Query("select * from ShopFiltersModel")
    suspend fun getShopFiltersModel(): ShopFiltersModel?

    @Query("select * from ShopFiltersModel")
    fun getLiveShopFiltersModel(): LiveData<ShopFiltersModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShopFilters(model: ShopFiltersModel)
}
