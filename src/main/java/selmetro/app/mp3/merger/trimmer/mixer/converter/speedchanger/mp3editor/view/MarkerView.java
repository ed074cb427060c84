/*
 * A focusable image that reports touch drags and D-pad presses to a Listener. The listener decides
 * what a press, drag or step actually moves. Touches pass the raw screen X. Held D-pad keys send
 * steps that grow with the repeat count, and releasing any key resets that count and tells the
 * listener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MarkerView extends ImageView {

    public interface Listener {
        void onPress(float x);

        void onDrag(MarkerView markerView, float x);

        void onMoveLeft(MarkerView markerView, int steps);

        void onMoveRight(MarkerView markerView, int steps);

        void onRelease(MarkerView markerView);

        void onFocus(MarkerView markerView);

        void onKeyReleased();
    }

    /**
     * Counts onKeyDown calls since the last key release, and key repeats are included, so holding
     * a key raises it.
     */
    private int keyRepeatCount;
    private Listener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw X is in screen coordinates, so it stays stable while this view itself is
                // moved during the drag.
                listener.onPress(event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onDrag(this, event.getRawX());
                break;
        }
        // Every touch is consumed, so this view keeps receiving the move and up events of a
        // gesture it started.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            // The listener hears about focus before the base class updates its own focus state.
            listener.onFocus(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        keyRepeatCount++;
        int keyDiff = keyRepeatCount / 2;
        // The step grows with the square root of half the repeat count. For example, a count of 1
        // gives 1, a count of 6 gives sqrt(4) = 2, and a count of 16 gives sqrt(9) = 3.
        int multiplier = (int) Math.sqrt(keyDiff + 1);

        if (listener != null) {
            // D-pad left moves left and D-pad right moves right by the multiplier. D-pad centre is
            // consumed with no action. Other keys, or any key with no listener, go to ImageView.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMoveLeft(this, multiplier);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMoveRight(this, multiplier);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Resetting here makes the next press start again at a step of 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }
}
