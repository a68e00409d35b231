package h.d.b.e

import android.widget.ImageView

import androidx.annotation.ColorRes

import i.b

object a {

    /**
     * A button that runs the action on each click and shows the colour while pressed.
     */
    fun D(view: ImageView, action: () -> Unit, @ColorRes color: Int) {
        view.setOnTouchListener(b(view, color))
        view.setOnClickListener { action() }
    }
}
