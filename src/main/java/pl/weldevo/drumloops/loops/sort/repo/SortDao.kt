/*
 * Room access to the stored sort choice; REPLACE overwrites the row with the same key, and the
 * query re-emits after each change, giving null when there is no row.
 */
package pl.weldevo.drumloops.loops.sort.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pl.weldevo.drumloops.loops.sort.model.SortModel

@Dao
interface SortDao {

    @Query("select * from SortModel")
    fun getSortModel(): LiveData<SortModel?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSortModel(model: SortModel)
}
