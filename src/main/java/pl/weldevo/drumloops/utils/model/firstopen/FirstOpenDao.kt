/*
 * Reads and writes the single first-open row; because its id is always 1, a second insert replaces
 * the stored timestamp.
 */
package pl.weldevo.drumloops.utils.model.firstopen

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FirstOpenDao {

    @Query("select * from FirstOpenModel")
    fun getFirstOpenModel(): FirstOpenModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFirstOpen(model: FirstOpenModel)
}
