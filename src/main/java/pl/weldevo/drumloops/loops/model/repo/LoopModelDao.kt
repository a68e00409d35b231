/*
 * Room data access for loop rows and the current-loop row. Flow and LiveData queries emit again
 * when Room sees the queried tables change, while suspend functions run once per call. The
 * distinct queries supply filter options, and the inserts and bulk update write what the
 * repository passes on.
 */
package pl.weldevo.drumloops.loops.model.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import java.util.Calendar
import pl.weldevo.drumloops.loops.model.CurrentSetLoopModel
import pl.weldevo.drumloops.loops.model.LoopModel

@Dao
interface LoopModelDao {

    @Query("select * from LoopModel")
    fun getAllLoopsList(): Flow<List<LoopModel>>

    /**
     * Each genre value appears once; with no order by clause, the order of results is left to
     * SQLite.
     */
    @Query("select distinct(genre) from loopmodel")
    suspend fun getDistinctGenre(): List<String>

    @Query("select distinct(timeMeasure) from loopmodel")
    suspend fun getDistinctMeasures(): List<String>

    @Query("select distinct(tempo) from loopmodel")
    suspend fun getDistinctTempos(): List<String>

    @Query("select * from LoopModel")
    fun getAllLoops(): LiveData<List<LoopModel>>

    @Query("select * from LoopModel where  id in (:ids)")
    fun getArrLoopsList(ids: List<Int>): LiveData<List<LoopModel>>

    @Query("select * from LoopModel where id = :id")
    fun getLoopWithId(id: Int): LiveData<LoopModel?>

    /**
     * Null while no row carries the mark; if several rows do, only one of them is returned.
     */
    @Query("select * from LoopModel where lastPlayingInfo = 'LAST_PLAYING'")
    fun getLastLoopLd(): LiveData<LoopModel?>

    @Update
    suspend fun update(loop: LoopModel)

    /**
     * The loop whose id is stored in the one CurrentSetLoopModel row. This is a blocking call
     * because it is not suspend.
     */
    @Query("select LoopModel.* from LoopModel inner join CurrentSetLoopModel on LoopModel.id = CurrentSetLoopModel.currentLoopModelId")
    fun getCurrentLoop(): LoopModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCurrentLoop(loop: CurrentSetLoopModel)

    /**
     * A row whose primary key already exists is replaced by the new one instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(loops: List<LoopModel>)

    /**
     * There is no where clause, so every loop row gets the same isFree value and timestamp; the
     * default timestamp is read when the call is made.
     */
    @Query("update loopmodel set isFree=:bought, newLoopBoughtTimestamp =:timeMillis")
    suspend fun updateLoopsBought(bought: Boolean, timeMillis: Long = Calendar.getInstance().timeInMillis)
}
