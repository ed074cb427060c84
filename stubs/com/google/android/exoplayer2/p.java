// Stand-in for the obfuscated player's playback parameters (ExoPlayer 2.5 PlaybackParameters).
package com.google.android.exoplayer2;

public class p {

    final float speed;
    final float pitch;

    public p(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
