// Stand-in for the obfuscated image loader's file-descriptor decoder (Glide 3's
// FileDescriptorBitmapDecoder).
package com.a.a.d.d.a;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;

public class h extends FileDescriptorBitmapDecoder {

    public h(s videoDecoder, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        super(videoDecoder, bitmapPool, decodeFormat);
    }
}
