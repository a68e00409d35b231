package core.library.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object StorePage {

    /**
     * Opens the store page of the package.
     */
    @JvmStatic
    fun open(activity: Activity, packageName: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
