// Stand-in for the player's bandwidth meter (ExoPlayer 2.5 DefaultBandwidthMeter); measures
// nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
