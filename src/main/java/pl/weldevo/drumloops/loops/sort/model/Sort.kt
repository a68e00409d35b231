/*
 * Sort choices for the loops list, by name, tempo or rating, in either direction.
 */
package pl.weldevo.drumloops.loops.sort.model

enum class Sort {
    DEFAULT,
    NAME_ASCENDING,
    NAME_DESCENDING,
    BPM_ASCENDING,
    BPM_DESCENDING,
    RATING_ASCENDING,
    RATING_DESCENDING
}
