package pl.weldevo.drumloops.menu.settings

import androidx.annotation.Keep

/**
 * Kept from shrinking and renaming so field names stay stable; id defaults to 1.
 */
@Keep
data class SettingsModel(
    var id: Int = 1,
    var keepOnScreen: Boolean = true
)
