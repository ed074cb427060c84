// Stand-in for the obfuscated player's timeline (ExoPlayer 2.5 Timeline) and its window; holds
// nothing.
package com.google.android.exoplayer2;

public class w {

    public static class b {
    }
}
