// Stand-in for the player's load control (ExoPlayer 2.5 DefaultLoadControl); holds nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
