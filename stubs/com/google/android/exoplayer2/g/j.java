// Stand-in for the obfuscated player's bandwidth meter (ExoPlayer 2.5 DefaultBandwidthMeter);
// measures nothing.
package com.google.android.exoplayer2.g;

public class j implements d, r {
}
