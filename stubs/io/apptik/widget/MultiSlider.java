// Stand-in for io.apptik.widget.MultiSlider: the served version (1.2) lacks getMin/getMax, the
// tracking listener and a void Thumb.setValue, and the version with this API is not served.
// A plain two-thumb range slider with the members the app calls.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    public class Thumb {
        private int value;
        private final GradientDrawable thumb = new GradientDrawable();

        Thumb(int value) {
            this.value = value;
            thumb.setShape(GradientDrawable.OVAL);
            thumb.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = Math.max(min, Math.min(max, value));
            placeThumbs();
            if (onThumbValueChangeListener != null) {
                onThumbValueChangeListener.onValueChanged(MultiSlider.this, this, thumbs[0] == this ? 0 : 1, this.value);
            }
        }

        public Drawable getThumb() {
            return thumb;
        }
    }

    private int min = 0;
    private int max = 100;
    private final int thumbSize = Math.round(24 * getResources().getDisplayMetrics().density);
    /**
     * Always exactly two thumbs, starting at 0 and 100, whereas the library lets the thumb count
     * be set.
     */
    private final Thumb[] thumbs = {new Thumb(min), new Thumb(max)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnThumbValueChangeListener onThumbValueChangeListener;
    private OnTrackingChangeListener onTrackingChangeListener;
    private Thumb dragged;

    /**
     * Only the View itself reads attrs, so layout settings for the scale and thumbs are ignored,
     * whereas the library reads them from the layout attributes.
     */
    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(thumbSize / 6f);
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        placeThumbs();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        placeThumbs();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        onThumbValueChangeListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        onTrackingChangeListener = listener;
    }

    private int trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize;
    }

    private void placeThumbs() {
        for (Thumb t : thumbs) {
            int left = getPaddingLeft() + (max > min ? trackWidth() * (t.value - min) / (max - min) : 0);
            t.thumb.setBounds(left, getPaddingTop(), left + thumbSize, getPaddingTop() + thumbSize);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thumbSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        placeThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbSize / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(getPaddingLeft() + thumbSize / 2f, y, getWidth() - getPaddingRight() - thumbSize / 2f, y, paint);
        paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        canvas.drawLine(thumbs[0].thumb.getBounds().exactCenterX(), y, thumbs[1].thumb.getBounds().exactCenterX(), y, paint);
        for (Thumb t : thumbs) t.thumb.draw(canvas);
    }

    // A touch picks the nearest thumb and drags it between its neighbour and the scale's end.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(x - thumbs[0].thumb.getBounds().exactCenterX())
                        <= Math.abs(x - thumbs[1].thumb.getBounds().exactCenterX()) ? thumbs[0] : thumbs[1];
                if (thumbs[0].value == thumbs[1].value) dragged = x > thumbs[0].thumb.getBounds().exactCenterX() ? thumbs[1] : thumbs[0];
                if (onTrackingChangeListener != null) onTrackingChangeListener.onStartTrackingTouch(this, dragged, dragged.value);
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) return false;
                int value = min + Math.round((x - getPaddingLeft() - thumbSize / 2f) * (max - min) / Math.max(1, trackWidth()));
                value = dragged == thumbs[0] ? Math.min(value, thumbs[1].value) : Math.max(value, thumbs[0].value);
                if (value != dragged.value) dragged.setValue(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == null) return false;
                if (onTrackingChangeListener != null) onTrackingChangeListener.onStopTrackingTouch(this, dragged, dragged.value);
                dragged = null;
                return true;
        }
        return false;
    }
}
