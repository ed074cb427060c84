// Stand-in for the obfuscated player's utilities (ExoPlayer 2.5 Util).
package com.google.android.exoplayer2.h;

import android.content.Context;
import android.os.Build;

public class u {

    // getUserAgent: the given name and the Android release.
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
