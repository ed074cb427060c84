// Stand-in for the obfuscated player's bandwidth meter type (ExoPlayer 2.5 BandwidthMeter).
package com.google.android.exoplayer2.g;

public interface d {
}
