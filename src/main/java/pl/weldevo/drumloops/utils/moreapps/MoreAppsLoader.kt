/*
 * Parses the promoted-apps list from a JSON array in assets, opening and closing the file on each
 * call.
 */
package pl.weldevo.drumloops.utils.moreapps

import android.content.Context
import com.google.gson.Gson

class MoreAppsLoader {

    fun getMoreAppsFromJson(context: Context): List<MoreAppModel> =
        context.assets.open(MORE_APPS_FILE).reader().use {
            Gson().fromJson(it, Array<MoreAppModel>::class.java).toList()
        }

    companion object {
        private const val MORE_APPS_FILE = "moreapps/moreapps.json"
    }
}
