// Stand-in for the player's media source (ExoPlayer 2.5 ExtractorMediaSource); keeps the Uri to
// play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {

    public final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory) {
        // Factories are ignored; MediaPlayer opens the Uri itself.
        this.uri = uri;
    }
}
