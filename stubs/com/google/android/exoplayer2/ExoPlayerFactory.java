// Stand-in for the player's factory (ExoPlayer 2.5 ExoPlayerFactory).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        // Unlike ExoPlayer, ignores selector and load control.
        return new SimpleExoPlayer(context);
    }
}
