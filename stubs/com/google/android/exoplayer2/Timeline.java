// Stand-in for the player's timeline (ExoPlayer 2.5 Timeline) and its window; holds nothing.
package com.google.android.exoplayer2;

public class Timeline {

    public static class Window {
    }
}
