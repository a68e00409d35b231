/*
 * Opens the URL with ACTION_VIEW; a null activity does nothing.
 */
package pl.weldevo.drumloops.menu

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun openWebPage(activity: Activity?, url: String) {
    activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
