// Stand-in for the obfuscated image loader's video frame decoder (Glide 3's VideoBitmapDecoder).
package com.a.a.d.d.a;

import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

public class s extends VideoBitmapDecoder {

    // The byte only marks the obfuscated constructor.
    public s(byte unused) {
    }
}
