// Stand-in for the player's playback parameters (ExoPlayer 2.5 PlaybackParameters).
package com.google.android.exoplayer2;

public class PlaybackParameters {

    final float speed;
    final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
