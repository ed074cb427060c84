// Stand-in for the obfuscated player's adaptive track selection (ExoPlayer 2.5
// AdaptiveTrackSelection) and its factory.
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.g.d;

public class a {

    public static class a_2 {

        final d bandwidthMeter;

        public a_2(d bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
