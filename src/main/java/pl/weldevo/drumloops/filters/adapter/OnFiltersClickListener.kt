/*
 * Callback for a chip tap, carrying the tapped item and which list it is in.
 */
package pl.weldevo.drumloops.filters.adapter

import pl.weldevo.drumloops.filters.model.SelectableString

interface OnFiltersClickListener {
    fun onFilterClick(selectableString: SelectableString, stringFilterType: StringFilterType)
}
