// Stand-in for the player's utilities (ExoPlayer 2.5 Util).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

    // The given name and the Android release.
    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer also adds the app version and its library tag.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
