/*
 * Stores the id of the current arrangement; ArrDao joins this row against ArrangementModel to find
 * it.
 */
package pl.weldevo.drumloops.arrangement.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class CurrentSetArrangementModel(
    val arrId: Int
) {
    // One row only: every save replaces it.
    @PrimaryKey
    var id: Int = 1
}
