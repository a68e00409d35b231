/*
 * The primary key is fixed at 1, so a REPLACE insert always overwrites the single row.
 */
package pl.weldevo.drumloops.utils.model.shop

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The version of the shop JSON imported last; one row only.
 */
@Keep
@Entity
data class ShopVersionRoomModel(val lastJsonVersion: Int) {
    @PrimaryKey
    var id: Int = 1
}
