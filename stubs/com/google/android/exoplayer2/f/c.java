// Stand-in for the obfuscated player's track selector (ExoPlayer 2.5 DefaultTrackSelector); holds
// what it is given.
package com.google.android.exoplayer2.f;

public class c {

    final a.a_2 factory;

    public c() {
        this(null);
    }

    public c(a.a_2 factory) {
        this.factory = factory;
    }
}
