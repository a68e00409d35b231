/*
 * Stores Sort as its enum name; reading a name that is not a Sort constant makes valueOf throw.
 */
package pl.weldevo.drumloops.loops.sort.model

import androidx.room.TypeConverter

class TypeEnumConverter {
    @TypeConverter
    fun fromEnum(sort: Sort?): String? {
        return sort?.name
    }

    @TypeConverter
    fun toEnum(string: String): Sort {
        return Sort.valueOf(string)
    }
}
