/*
 * A filter or sort option and whether it is chosen; isSelected is mutable.
 */
package pl.weldevo.drumloops.filters.model

import androidx.annotation.Keep

@Keep
data class SelectableString(val string: String, var isSelected: Boolean)
