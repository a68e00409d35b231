/*
 * A Room entity for the shop's loop filters, saved as one row under id 1.
 */
package pl.weldevo.drumloops.shop.filters.repo

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import pl.weldevo.drumloops.filters.model.SelectableString

/**
 * One stored row. The bpm range 0..212 and no selection mean "no filter".
 */
@Keep
@Entity
data class ShopFiltersModel(
    @PrimaryKey
    var id: Int = 1,
    var minBpm: Int = 0,
    var maxBpm: Int = 212,
    var measure: List<SelectableString> = emptyList(),
    var genre: List<SelectableString> = emptyList(),
    var tempo: List<SelectableString> = emptyList()
) {
    /**
     * Any changed bound or any selected chip makes it non-default; a maxBpm of 200 alone is
     * enough.
     */
    fun isDefault() = minBpm == 0 && maxBpm == 212 && (measure + genre + tempo).none { it.isSelected }
}
