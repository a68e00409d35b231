/*
 * Room entity holding the chosen sort option in one row, keyed by id 1 by default, with the enum
 * stored as text through TypeEnumConverter.
 */
package pl.weldevo.drumloops.loops.sort.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Keep
@Entity
data class SortModel(
    @PrimaryKey
    var id: Int = 1,
    @TypeConverters(TypeEnumConverter::class)
    var sortBy: Sort = Sort.DEFAULT,
) {
    @Ignore
    constructor(sortOption: Sort) : this(sortBy = sortOption)

    fun isDefault() = sortBy == Sort.DEFAULT
}
