/*
 * Reads and stores the last imported loops JSON version; the single row keeps id 1, so each insert
 * replaces the previous version.
 */
package pl.weldevo.drumloops.utils.model.loop

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LoopsJsonVersionDao {

    @Query("select * from LoopsJsonVersionModel")
    fun getLastJsonVersion(): LoopsJsonVersionModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertJsonVersion(model: LoopsJsonVersionModel)
}
