/*
 * Room access to the single filters row: it can be observed, read once in a coroutine, or
 * replaced. Both reads give null while no row exists.
 */
package pl.weldevo.drumloops.filters.model.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pl.weldevo.drumloops.filters.model.FiltersModel

@Dao
interface FiltersDao {

    /**
     * The query has no where clause because only one row is ever stored.
     */
    @Query("select * from FiltersModel")
    fun getLiveFilters(): LiveData<FiltersModel?>

    @Query("select * from FiltersModel")
    suspend fun filtersModel(): FiltersModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFilters(model: FiltersModel)
}
