// Stand-in for the obfuscated player's extractors factory (ExoPlayer 2.5 DefaultExtractorsFactory);
// holds nothing.
package com.google.android.exoplayer2.c;

public class c_2 {
}
