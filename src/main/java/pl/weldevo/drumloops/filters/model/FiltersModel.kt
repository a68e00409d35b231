/*
 * A Room entity for the stored filters; its list columns go through ListConverters as JSON.
 */
package pl.weldevo.drumloops.filters.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored row. The bpm range 0..212 and no selection mean "no filter".
 */
@Keep
@Entity
data class FiltersModel(
    @PrimaryKey
    var id: Int = 1,
    var minBpm: Int = 0,
    var maxBpm: Int = 212,
    var isFavourite: Boolean = false,
    var isNew: Boolean = false,
    var measure: List<SelectableString> = emptyList(),
    var genre: List<SelectableString> = emptyList(),
    var tempo: List<SelectableString> = emptyList()
) {
    /**
     * True only when both bpm bounds equal their defaults, no flag is set and no chip in any list
     * is selected; maxBpm 200 alone makes it false.
     */
    fun isDefault() = minBpm == 0 && maxBpm == 212 && !isFavourite && !isNew &&
            (measure + genre + tempo).none { it.isSelected }
}
