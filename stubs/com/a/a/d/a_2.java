// Stand-in for the obfuscated image loader's decode format (Glide 3's DecodeFormat).
package com.a.a.d;

import com.bumptech.glide.load.DecodeFormat;

public final class a_2 {

    public static final DecodeFormat PREFER_ARGB_8888 = DecodeFormat.PREFER_ARGB_8888;
}
