package pl.weldevo.drumloops.filters.model

import androidx.annotation.Keep

/**
 * A genre and its colour, e.g. "#E53935".
 */
@Keep
data class GenreColor(val genre: String, val color: String)
