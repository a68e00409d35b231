/*
 * Room type converters that turn List<SelectableString> and List<Int> columns into JSON text and
 * back with Gson. The TypeToken keeps the element type, which erasure would otherwise lose.
 */
package pl.weldevo.drumloops.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pl.weldevo.drumloops.filters.model.SelectableString

/**
 * Lists are stored as JSON text.
 */
class ListConverters {

    @TypeConverter
    fun fromSelectableStrings(list: List<SelectableString>): String = Gson().toJson(list)

    @TypeConverter
    fun toSelectableStrings(json: String): List<SelectableString> =
        Gson().fromJson(json, object : TypeToken<List<SelectableString>>() {}.type)

    @TypeConverter
    fun fromInts(list: List<Int>): String = Gson().toJson(list)

    /**
     * For example, the text "[3,1]" comes back as the list 3, 1.
     */
    @TypeConverter
    fun toInts(json: String): List<Int> = Gson().fromJson(json, object : TypeToken<List<Int>>() {}.type)
}
