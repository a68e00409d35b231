/*
 * Tints an ImageView while a finger is on it by multiplying the resolved colour into the image,
 * and clears the tint on release or cancel.
 */
package core.library.utils

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Tints the image with the colour while it is pressed. The touch is not consumed, so a click
 * listener still gets the click.
 */
class PressedTintTouchListener(private val view: ImageView, @ColorRes private val color: Int) : View.OnTouchListener {

    /**
     * The lint warning is suppressed because clicks stay with the view's own click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // actionMasked strips the pointer index bits, so multi-touch events still match; moves
        // leave the tint as it is.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN ->
                view.setColorFilter(ContextCompat.getColor(view.context, color), PorterDuff.Mode.MULTIPLY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.clearColorFilter()
        }
        return false
    }
}
