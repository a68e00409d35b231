/*
 * Pairs the press tint with a click action on one image; the touch listener returns false, so the
 * clicks still arrive.
 */
package core.library.utils

import android.widget.ImageView

import androidx.annotation.ColorRes

object TintedButton {

    /**
     * A button that runs the action on each click and shows the colour while pressed.
     */
    fun setUp(view: ImageView, action: () -> Unit, @ColorRes color: Int) {
        view.setOnTouchListener(PressedTintTouchListener(view, color))
        view.setOnClickListener { action() }
    }
}
