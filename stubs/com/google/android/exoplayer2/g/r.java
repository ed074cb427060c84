// Stand-in for the obfuscated player's transfer listener type (ExoPlayer 2.5 TransferListener).
package com.google.android.exoplayer2.g;

public interface r {
}
