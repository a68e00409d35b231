/*
 * Reads and stores the last imported shop JSON version; the row's id is fixed at 1, so every
 * insert replaces the one before.
 */
package pl.weldevo.drumloops.utils.model.shop

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShopVersionDao {

    @Query("select * from ShopVersionRoomModel")
    fun getLastShopJsonVersion(): ShopVersionRoomModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShopJsonVersion(model: ShopVersionRoomModel)
}
