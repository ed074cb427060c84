// Stand-in for the obfuscated image loader's simple target (Glide 3's SimpleTarget): the loaded
// resource is handed to a(resource, animation); no caller uses the animation, so it is null.
package com.a.a.h.b;

import com.a.a.h.a.c;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class g<Z> extends SimpleTarget<Z> {

    public abstract void a(Z resource, c animation);

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        a(resource, null);
    }
}
