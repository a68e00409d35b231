package pl.weldevo.drumloops.utils.moreapps

import androidx.annotation.Keep

/**
 * A promoted app: its icon in assets and its store page. Its promo sound is the .wav asset
 * beside the icon.
 */
@Keep
data class MoreAppModel(
    val iconPath: String,
    val appUrl: String
)
