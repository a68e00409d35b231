/*
 * Draws a wedge sized by setAngle; every call redraws the view.
 */
package pl.weldevo.drumloops.utils.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A filled slice of a circle from twelve o'clock, clockwise by angle degrees.
 */
class CirclePieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Paint and oval are created once and reused, so onDraw allocates nothing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val oval = RectF()
    private var angle = 0f

    fun setAngle(angle: Float) {
        this.angle = angle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is the full view bounds, so a non-square view draws an elliptic slice.
        oval.set(0f, 0f, width.toFloat(), height.toFloat())
        // Canvas angles start at three o'clock, so -90 is twelve; useCenter true closes the wedge
        // at the centre. Angle 90 fills twelve to three.
        canvas.drawArc(oval, -90f, angle, true, paint)
    }
}
