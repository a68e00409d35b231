/*
 * Reads and writes the single shop first-open row; inserting again replaces its timestamp, because
 * the id is always 1.
 */
package pl.weldevo.drumloops.utils.model.shop.first

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShopFirstOpenDao {

    @Query("select * from ShopFirstOpenModel")
    fun getShopFirstOpenModel(): ShopFirstOpenModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertShopFirstOpen(model: ShopFirstOpenModel)
}
