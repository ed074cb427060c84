/*
 * Draws a row of filled bars rising from the bottom edge and gives each a new random height on
 * every redraw, so they look like a jumping level meter. One self-rescheduling task invalidates
 * the view every 150 ms, and each resulting onDraw picks fresh heights. The constructor starts
 * that loop, and window visibility changes restart or stop it. setColor changes the shared paint
 * used for every bar.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class BMPEWaveAnimation extends View {
    /**
     * Shared by every bar on every frame, so two frames never repeat a fixed pattern.
     */
    Random random = new Random();
    Paint paint = new Paint();

    public BMPEWaveAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing before posting keeps at most one copy of the task queued, so the loop never
        // runs twice as fast.
        removeCallbacks(animationTask);
        post(animationTask);
    }

    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // The task queues itself again before asking for a redraw, so one post keeps the loop
            // going until removeCallbacks is called.
            BMPEWaveAnimation.this.postDelayed(this, 150);
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Each bar's height is a random value from 20 to (int)(height / 1.5) pixels, measured up
        // from the bottom. For a 300 px tall view the bound is 200 - 19 = 181, nextInt gives
        // 0..180, plus 20 gives 20..200, so the top lands between 100 and 280. nextInt needs a
        // positive bound, so the view must be at least 30 px tall: (int)(30 / 1.5) - 19 = 1.
        canvas.drawRect(dpToPx(0), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(7), getHeight(), paint);
        // The bars are 7 dp wide and start every 10 dp, leaving 3 dp gaps; 27 bars span 0 to 267
        // dp.
        canvas.drawRect(dpToPx(10), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(17), getHeight(), paint);
        canvas.drawRect(dpToPx(20), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(27), getHeight(), paint);
        canvas.drawRect(dpToPx(30), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(37), getHeight(), paint);
        canvas.drawRect(dpToPx(40), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(47), getHeight(), paint);
        canvas.drawRect(dpToPx(50), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(57), getHeight(), paint);
        canvas.drawRect(dpToPx(60), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(67), getHeight(), paint);
        canvas.drawRect(dpToPx(70), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(77), getHeight(), paint);
        canvas.drawRect(dpToPx(80), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(87), getHeight(), paint);
        canvas.drawRect(dpToPx(90), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(97), getHeight(), paint);
        canvas.drawRect(dpToPx(100), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(107), getHeight(), paint);
        canvas.drawRect(dpToPx(110), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(117), getHeight(), paint);
        canvas.drawRect(dpToPx(120), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(127), getHeight(), paint);
        canvas.drawRect(dpToPx(130), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(137), getHeight(), paint);
        canvas.drawRect(dpToPx(140), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(147), getHeight(), paint);
        canvas.drawRect(dpToPx(150), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(157), getHeight(), paint);
        canvas.drawRect(dpToPx(160), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(167), getHeight(), paint);
        canvas.drawRect(dpToPx(170), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(177), getHeight(), paint);
        canvas.drawRect(dpToPx(180), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(187), getHeight(), paint);
        canvas.drawRect(dpToPx(190), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(197), getHeight(), paint);
        canvas.drawRect(dpToPx(200), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(207), getHeight(), paint);
        canvas.drawRect(dpToPx(210), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(217), getHeight(), paint);
        canvas.drawRect(dpToPx(220), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(227), getHeight(), paint);
        canvas.drawRect(dpToPx(230), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(237), getHeight(), paint);
        canvas.drawRect(dpToPx(240), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(247), getHeight(), paint);
        canvas.drawRect(dpToPx(250), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(257), getHeight(), paint);
        canvas.drawRect(dpToPx(260), getHeight() - (random.nextInt((int) (getHeight() / 1.5f) - 19) + 20), dpToPx(267), getHeight(), paint);
    }

    /**
     * The paint starts with its default colour, and calling this is the only way the bar colour
     * changes.
     */
    public void setColor(int color) {
        paint.setColor(color);
        this.invalidate();
    }

    private int dpToPx(int dp) {
        // The result is truncated to whole pixels, so bar edges can shift by under a pixel between
        // densities.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // VISIBLE restarts the loop and GONE stops it, while INVISIBLE matches neither branch and
        // leaves the loop posting as before.
        if (visibility == View.VISIBLE) {
            removeCallbacks(animationTask);
            post(animationTask);
        } else if (visibility == View.GONE) {
            removeCallbacks(animationTask);
        }
    }
}
