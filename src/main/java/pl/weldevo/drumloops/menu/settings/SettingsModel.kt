/*
 * Single Room settings row; id defaults to 1, so default-built instances all target one row.
 */
package pl.weldevo.drumloops.menu.settings

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class SettingsModel(
    @PrimaryKey
    var id: Int = 1,
    var keepOnScreen: Boolean = true
)
