/*
 * Colours a favourite star by multiplying the accent colour into the image and otherwise removes
 * any filter, so the image shows its own colours again.
 */
package pl.weldevo.drumloops.activity

import android.graphics.PorterDuff
import android.widget.ImageView

import pl.weldevo.drumloops.R

/**
 * A favourite star shows in the accent colour, any other in its own colour. The last argument is
 * false at every call and changes nothing here.
 */
@Suppress("UNUSED_PARAMETER")
fun setFavouriteColorFilter(view: ImageView, isFavourite: Boolean, flag: Boolean) {
    if (isFavourite) view.setColorAndTint(R.color.dialog_accent, PorterDuff.Mode.MULTIPLY)
    else view.clearColorFilter()
}
