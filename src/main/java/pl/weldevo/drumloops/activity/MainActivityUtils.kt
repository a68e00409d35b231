/*
 * Helpers for the main activity: navigation that is skipped when it does not apply, tinting an
 * image with a colour resource, and a short toast.
 */
package pl.weldevo.drumloops.activity

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavOptions

/**
 * Navigates only when the action belongs to the current destination, so a repeated click or a late
 * callback from another screen does nothing instead of crashing.
 */
fun NavController.navigateSafety(@IdRes resId: Int, args: Bundle?, navOptions: NavOptions? = null) {
    // A null current destination, or an action that the destination lacks, skips the call, where
    // navigate would throw IllegalArgumentException.
    if (currentDestination?.getAction(resId) != null) {
        navigate(resId, args, navOptions)
    }
}

fun ImageView.setColorAndTint(@ColorRes color: Int, mode: PorterDuff.Mode) {
    // The resource id is resolved to a colour int first, because setColorFilter takes a colour
    // value, not a resource id.
    setColorFilter(ContextCompat.getColor(context, color), mode)
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
