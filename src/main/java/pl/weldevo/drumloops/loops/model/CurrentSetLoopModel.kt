/*
 * Room entity storing the current loop's id, where every instance defaults to primary key 1.
 */
package pl.weldevo.drumloops.loops.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class CurrentSetLoopModel (
    val currentLoopModelId: Int
    ) {
    @PrimaryKey
    var id: Int = 1
}
