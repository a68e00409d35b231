/*
 * Room access to the settings table: one query streams the stored row as LiveData, and one suspend
 * insert writes it.
 */
package pl.weldevo.drumloops.menu.settings

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SettingsDao {

    @Query("select * from SettingsModel")
    fun getSettings(): LiveData<SettingsModel>

    /**
     * REPLACE overwrites the row that has the same primary key, so saving id 1 updates that row
     * instead of adding another.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSettings(settings: SettingsModel)

}
