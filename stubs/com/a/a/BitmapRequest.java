// Stand-in for the obfuscated image loader's bitmap request (Glide 3's BitmapRequestBuilder).
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.d.d.a.h;
import com.a.a.h.b.g;
import com.bumptech.glide.BitmapRequestBuilder;

public class BitmapRequest {

    private final BitmapRequestBuilder<String, Bitmap> request;

    BitmapRequest(BitmapRequestBuilder<String, Bitmap> request) {
        this.request = request;
    }

    // centerCrop()
    public BitmapRequest a() {
        request.centerCrop();
        return this;
    }

    // placeholder(Drawable)
    public BitmapRequest a(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    // error(Drawable)
    public BitmapRequest b(Drawable drawable) {
        request.error(drawable);
        return this;
    }

    // videoDecoder(decoder)
    public BitmapRequest a(h decoder) {
        request.videoDecoder(decoder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }

    public void a(g<Bitmap> target) {
        request.into(target);
    }
}
