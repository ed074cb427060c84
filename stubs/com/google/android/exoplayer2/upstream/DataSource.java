// Stand-in for the player's data source type (ExoPlayer 2.5 DataSource) and its factory type.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
