/*
 * The fixed primary key 1 makes each REPLACE insert overwrite the single version row.
 */
package pl.weldevo.drumloops.utils.model.loop

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The version of the loops JSON imported last; one row only.
 */
@Keep
@Entity
data class LoopsJsonVersionModel(val lastJsonVersion: Int) {
    @PrimaryKey
    var id: Int = 1
}
