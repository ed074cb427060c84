// Stand-in for the obfuscated image loader's entry point (Glide 3's Glide); hands each call on to
// Glide 3.7.0.
package com.a.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class g_2 {

    // The shared bitmap pool.
    public final BitmapPool b;

    private g_2(BitmapPool b) {
        this.b = b;
    }

    public static g_2 a(Context context) {
        return new g_2(Glide.get(context).getBitmapPool());
    }

    public static ImageRequests a(Activity activity) {
        return b(activity);
    }

    public static ImageRequests b(Context context) {
        return new ImageRequests(Glide.with(context));
    }
}
