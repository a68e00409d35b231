/*
 * Which filter list a chip belongs to: measure, tempo or genre.
 */
package pl.weldevo.drumloops.filters.adapter

enum class StringFilterType {
    MEASURE, TEMPO, GENRE
}
