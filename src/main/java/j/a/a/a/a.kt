package j.a.a.a

import android.app.Activity
import android.content.Intent
import android.net.Uri

object a {

    /**
     * Opens the store page of the package.
     */
    @JvmStatic
    fun k0(activity: Activity, packageName: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
