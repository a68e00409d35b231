package pl.weldevo.drumloops.arrangement.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A named arrangement; loops holds the ids of its loops in playing order.
 */
@Keep
@Entity
data class ArrangementModel(
    @PrimaryKey(autoGenerate = true)
    var arrId: Int = 0,
    var name: String = "",
    var loops: List<Int> = emptyList()
)
