// Stand-in for the player's track selector (ExoPlayer 2.5 DefaultTrackSelector); holds what it is
// given.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    final AdaptiveTrackSelection.Factory factory;

    public DefaultTrackSelector() {
        this(null);
    }

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory factory) {
        this.factory = factory;
    }
}
