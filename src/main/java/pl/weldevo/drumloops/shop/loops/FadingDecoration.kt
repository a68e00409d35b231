/*
 * Fades a RecyclerView grid at its edges and pads its first and last rows by the fade length.
 */
package pl.weldevo.drumloops.shop.loops

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Fades the list out at its top and bottom edges. The first and the last row get the length of the
 * fade as space, so at either end of the list they show unfaded. A fading decoration added before
 * is replaced, so the space does not add up.
 */
fun RecyclerView.addFadingDecoration(spanCount: Int) {
    isVerticalFadingEdgeEnabled = true
    (0 until itemDecorationCount).map { getItemDecorationAt(it) }
            .filterIsInstance<FadingDecoration>()
            .forEach { removeItemDecoration(it) }
    addItemDecoration(FadingDecoration(spanCount, verticalFadingEdgeLength))
}

private class FadingDecoration(private val spanCount: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position and get no offset.
        if (position == RecyclerView.NO_POSITION) return
        if (position < spanCount) outRect.top = space
        // This finds the start of the last row. With 7 items in 3 columns, 6 / 3 * 3 = 6, so only
        // position 6 is padded; with 6 items the start is 3, so positions 3 to 5 are padded.
        if (position >= (state.itemCount - 1) / spanCount * spanCount) outRect.bottom = space
    }
}
