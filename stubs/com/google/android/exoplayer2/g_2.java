// Stand-in for the obfuscated player's factory (ExoPlayer 2.5 ExoPlayerFactory).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.f.c;

public class g_2 {

    public static v a(Context context, c trackSelector, c_2 loadControl) {
        return new v(context);
    }
}
