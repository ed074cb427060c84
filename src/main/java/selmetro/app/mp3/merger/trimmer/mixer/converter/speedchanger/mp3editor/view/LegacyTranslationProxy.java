/*
 * Attaches one held, zero-length animation per view whose matrix shifts the view down by
 * translationY; wrap reuses the view's proxy from a weak map only while it is still that view's
 * current animation.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.WeakHashMap;

/**
 * Moves a view before API 11 through a held animation whose transformation is translationY;
 * view.clearAnimation() removes it.
 */
public class LegacyTranslationProxy extends Animation {

    private static final WeakHashMap<View, LegacyTranslationProxy> PROXIES = new WeakHashMap<>();
    public float translationY;

    public static LegacyTranslationProxy wrap(View view) {
        LegacyTranslationProxy proxy = PROXIES.get(view);
        // After clearAnimation or another setAnimation the stored proxy no longer matches, so a
        // fresh one is attached in its place.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new LegacyTranslationProxy();
            proxy.setDuration(0);
            proxy.setFillAfter(true);
            view.setAnimation(proxy);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(0, translationY);
    }
}
