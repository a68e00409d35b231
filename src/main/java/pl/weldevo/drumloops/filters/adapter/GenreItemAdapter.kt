/*
 * Genre chips coloured per genre, falling back to the base accent colour for genres that have no
 * entry.
 */
package pl.weldevo.drumloops.filters.adapter

import android.content.Context
import android.graphics.Color
import pl.weldevo.drumloops.filters.model.GenreColor
import pl.weldevo.drumloops.filters.model.SelectableString

/**
 * Genre chips, each in the colour of its genre.
 */
class GenreItemAdapter(
    type: StringFilterType,
    listener: OnFiltersClickListener,
    private val genreColors: List<GenreColor>
) : FiltersItemAdapter(type, listener) {

    /**
     * Uses the first GenreColor whose genre equals the chip text exactly. Color.parseColor throws
     * IllegalArgumentException on a malformed colour string.
     */
    override fun chipColor(context: Context, item: SelectableString) =
        genreColors.find { it.genre == item.string }?.let { Color.parseColor(it.color) }
            ?: super.chipColor(context, item)
}
