// Stand-in for the obfuscated player's data source type (ExoPlayer 2.5 DataSource) and its factory
// type.
package com.google.android.exoplayer2.g;

public interface f {

    interface a {
    }
}
