package pl.weldevo.drumloops.loops.viewmodel

import pl.weldevo.drumloops.filters.model.SelectableString

// Keeps the first entry for each string; ascending order for filters, descending otherwise.
internal fun mergeStrings(originalStrings: List<SelectableString>, stringsToFilter: List<String>, isFilters: Boolean) : List<SelectableString> {
    val allElements = mutableListOf<SelectableString>()
    val elementsToFilter = stringsToFilter.getSelectableStrings()
    // Originals go in first so distinctBy keeps their selection state. For example, [("Rock",
    // true)] plus ["Rock", "Jazz"] gives Jazz(false), Rock(true).
    allElements.addAll(originalStrings)
    allElements.addAll(elementsToFilter)

    val newList = mutableListOf<SelectableString>()

    if (isFilters) {
        newList.addAll(allElements.distinctBy { it.string }.sortedBy { it.string })
    } else {
        newList.addAll(allElements.distinctBy { it.string }.sortedByDescending { it.string })
    }

    return newList
}

private fun List<String>.getSelectableStrings(): List<SelectableString> {
    val newList = mutableListOf<SelectableString>()
    for (genre in this) {
        // Newly merged entries always start unselected.
        newList.add(SelectableString(genre, false))
    }
    return newList
}

private const val OLD_MAX_BPM = 200
private const val FOUNDED_BUG_JSON_VERSION = 3
