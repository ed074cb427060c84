/*
 * A vertical scroll container that moves a chosen background view by a fraction of its own scroll,
 * giving a parallax effect. The background is set directly or found by id, either from XML
 * attributes when the view is attached or from a setter. Each scroll change and each changed
 * layout recomputes the offset. Before Honeycomb a proxy applies the offset instead of
 * setTranslationY.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.AppAttributes;

public class ParallaxScrollView extends NestedScrollView {
    private View backgroundView;
    private int backgroundViewId;
    /**
     * With the default 0.6, scrolling 100 px moves the background 60 px.
     */
    private float scrollFactor = 0.6f;

    private static final boolean legacyMode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            if(attrs !=null){
                // Index 0 holds the background view id and index 1 the scroll factor, with 0 and
                // 0.6 as defaults when they are absent.
                TypedArray array = context.obtainStyledAttributes(attrs, AppAttributes.Attrs.ParallaxScrollView, 0, 0);
                backgroundViewId = array.getResourceId(0, 0);
                scrollFactor = array.getFloat(1, 0.6f);
                array.recycle();
            }

            // In the layout editor, no attributes are read and the fading edge is left as it is.
            setVerticalFadingEdgeEnabled(false);
        }
    }

    public void setBackgroundView(int viewId) {
        // findViewById searches only this view and its descendants.
        this.backgroundView = findViewById(viewId);
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setScrollFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            applyParallax(getScrollY());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The XML id is resolved here because children are added after the constructor returns.
        // Clearing it afterwards means the lookup happens once and never overrides a view set
        // through a setter.
        if (backgroundViewId > 0 && backgroundView == null) {
            backgroundView = findViewById(backgroundViewId);
            backgroundViewId = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (legacyMode) {
            if (backgroundView != null) {
                backgroundView.clearAnimation();
            }
        }
        // Dropping the reference means a later reattach does not look the id up again, because it
        // was cleared to 0.
        backgroundView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyParallax(t);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyParallax(int t) {
        if (backgroundView != null) {
            // The offset is truncated to whole pixels, so with a factor of 0.6 a scroll of 5 px
            // gives 3.
            int offset = (int) (t * scrollFactor);

            if (legacyMode) {
                LegacyTranslationProxy.wrap(backgroundView).translationY = offset;
            } else {
                backgroundView.setTranslationY(offset);
            }
        }
    }
}
