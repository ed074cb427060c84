/*
 * Values are held as longs and mapped to x positions on a line inset by thumbRadius at both ends.
 * A touch down picks a thumb and moves it through the setters, whose clamps keep the left thumb
 * from passing the right. Up and cancel both clear the drag, but only up moves the thumb one last
 * time. onDraw paints a grey track, then the accent range between the thumbs, then both thumbs.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

/**
 * A bar with two thumbs that select a range of whole numbers between a minimum and a maximum.
 * Values come back as Integer when the range was given as two Integers, otherwise as Long.
 * Dragging moves the thumb nearest to the touch; the listener hears every move when
 * notifyWhileDragging is set, and always the release.
 */
public class BMPEProgressBar extends View {

    public interface RangeChangeListener {
        void onRangeChanged(Number min, Number max);
    }

    /**
     * Tells which thumb the current gesture moves; it is NONE between gestures.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * After any setter, minValue <= leftValue <= rightValue <= maxValue holds, as long as the
     * bounds were given with min <= max.
     */
    private long minValue = 0, maxValue = 100, leftValue = 0, rightValue = 100;
    private boolean integerValues = true;
    private boolean notifyWhileDragging;
    private int draggedThumb = NONE;
    private RangeChangeListener listener;

    public BMPEProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 10 dp in pixels. It sets the inset at each end of the line and, in onMeasure,
        // the view's height.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the bounds and selects the whole range. */
    public void setRangeValues(Number min, Number max) {
        // Example: setRangeValues(0, 100) makes the getters return Integers, while
        // setRangeValues(0L, 100L) or a mix of types makes them return Longs.
        integerValues = min instanceof Integer && max instanceof Integer;
        minValue = min.longValue();
        maxValue = max.longValue();
        leftValue = minValue;
        rightValue = maxValue;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedLeftValue(Number value) {
        // The value is clamped to [minValue, rightValue]. With range 0..100 and the right thumb at
        // 60, asking for 80 gives 60.
        leftValue = Math.max(minValue, Math.min(value.longValue(), rightValue));
        invalidate();
    }

    public void setSelectedRightValue(Number value) {
        // The value is clamped to [leftValue, maxValue]. With the left thumb at 20, asking for 5
        // gives 20.
        rightValue = Math.max(leftValue, Math.min(value.longValue(), maxValue));
        invalidate();
    }

    public Number getSelectedLeftValue() {
        return toNumber(leftValue);
    }

    public Number getSelectedRightValue() {
        return toNumber(rightValue);
    }

    private Number toNumber(long value) {
        // The int cast can't overflow in Integer mode, because the clamps keep values within the
        // Integer bounds given.
        return integerValues ? (Number) Integer.valueOf((int) value) : (Number) Long.valueOf(value);
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        // This is the distance between the thumb centres at the two ends. It can be zero or
        // negative before layout, which xToValue checks for.
        return getWidth() - getPaddingRight() - thumbRadius - startX();
    }

    private float valueToX(long value) {
        // Equal bounds put every value at the start, so there is no division by zero. Example:
        // start 10, width 200, range 0..100, value 25 gives 10 + 25*200/100 = 60.
        return maxValue == minValue ? startX() : startX() + (value - minValue) * lineWidth() / (maxValue - minValue);
    }

    private long xToValue(float x) {
        if (lineWidth() <= 0) {
            return minValue;
        }
        // Touches past either end clamp to fraction 0 or 1. With start 10, width 200 and range
        // 0..100, x = 110 gives fraction 0.5 and value 50.
        float fraction = Math.max(0, Math.min(1, (x - startX()) / lineWidth()));
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is two thumb diameters plus vertical padding. getDefaultSize uses 200 px only
        // when the width spec is unspecified.
        int height = (int) (4 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = valueToX(leftValue), right = valueToX(rightValue);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(0xFFBDBDBD);
        // The order matters: the full grey track is drawn first so the accent range and the thumbs
        // paint over it.
        canvas.drawLine(startX(), y, startX() + lineWidth(), y, paint);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each thumb is scored by the distance from the touch to its centre, so a touch
                // anywhere on the bar picks a thumb.
                float toLeft = Math.abs(x - valueToX(leftValue)), toRight = Math.abs(x - valueToX(rightValue));
                // on a tie (both thumbs on one spot) the touch side decides
                draggedThumb = toLeft < toRight || (toLeft == toRight && x < valueToX(leftValue)) ? LEFT : RIGHT;
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the gesture once a drag has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point right away, not only on the first
                // move.
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb != NONE) {
                    moveThumb(x, notifyWhileDragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (draggedThumb != NONE) {
                    // Release always notifies, even with notifyWhileDragging off, so the listener
                    // gets the final range.
                    moveThumb(x, true);
                }
                draggedThumb = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without moving a thumb or notifying.
                draggedThumb = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x, boolean notify) {
        if (draggedThumb == LEFT) {
            setSelectedLeftValue(xToValue(x));
        } else {
            setSelectedRightValue(xToValue(x));
        }
        if (notify && listener != null) {
            // Both values are reported after clamping, so a dragged thumb may show as stopped at
            // the other one.
            listener.onRangeChanged(getSelectedLeftValue(), getSelectedRightValue());
        }
    }
}
