// Stand-in for the player's extractors factory (ExoPlayer 2.5 DefaultExtractorsFactory); holds
// nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
