/*
 * Room access to arrangements and to the single pointer row that names the current one. The list
 * and by-id reads return LiveData that emits again after writes to the table. The current
 * arrangement comes from an inner join, so no row is found when the pointer is missing or its id
 * no longer matches a stored arrangement.
 */
package pl.weldevo.drumloops.arrangement.model.repo

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import pl.weldevo.drumloops.arrangement.model.ArrangementModel
import pl.weldevo.drumloops.arrangement.model.CurrentSetArrangementModel

@Dao
interface ArrDao {

    @Delete
    fun deleteArrModel(arr: ArrangementModel)

    @Query("select * from ArrangementModel")
    fun getArrModelList(): LiveData<List<ArrangementModel>>

    @Query("select * from ArrangementModel where arrId = :id")
    fun getArrModelById(id: Int): LiveData<ArrangementModel>

    /**
     * Blocking read on the calling thread, which the main-thread allowance in DatabaseModule
     * permits.
     */
    @Query("select ArrangementModel.* from ArrangementModel inner join CurrentSetArrangementModel on ArrangementModel.arrId = CurrentSetArrangementModel.arrId")
    fun getLastPlayedArr(): ArrangementModel

    @Query("select ArrangementModel.* from ArrangementModel inner join CurrentSetArrangementModel on ArrangementModel.arrId = CurrentSetArrangementModel.arrId")
    fun getLastPlayedArrLD(): LiveData<ArrangementModel>

    /**
     * REPLACE overwrites a row with the same arrId; arrId 0 gets a generated key, and the new
     * rowid is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(model: ArrangementModel): Long

    /**
     * The pointer's fixed key 1 together with REPLACE overwrites the previous current arrangement.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCurrentArr(model: CurrentSetArrangementModel)

    /**
     * Matches on arrId; if no stored row has it, nothing changes.
     */
    @Update
    fun updateArr(arr: ArrangementModel)
}
