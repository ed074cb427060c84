// Stand-in for the obfuscated image loader's drawable request (Glide 3's DrawableTypeRequest).
package com.a.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;

public class DrawableRequest {

    private final DrawableTypeRequest<String> request;

    DrawableRequest(DrawableTypeRequest<String> request) {
        this.request = request;
    }

    // asBitmap()
    public BitmapRequest a() {
        return new BitmapRequest(request.asBitmap());
    }

    // placeholder(Drawable)
    public DrawableRequest a(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    // error(Drawable)
    public DrawableRequest b(Drawable drawable) {
        request.error(drawable);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
