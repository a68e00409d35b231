/*
 * The fixed primary key 1 makes each REPLACE insert overwrite the one row.
 */
package pl.weldevo.drumloops.utils.model.firstopen

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When the app was opened for the first time; one row only.
 */
@Keep
@Entity
data class FirstOpenModel(val openAppDataTimeStamp: Long) {
    @PrimaryKey
    var id: Int = 1
}
