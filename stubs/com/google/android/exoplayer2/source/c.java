// Stand-in for the obfuscated player's media source (ExoPlayer 2.5 ExtractorMediaSource); keeps the
// Uri to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.g.f;

public class c {

    public final Uri uri;

    public c(Uri uri, f.a dataSourceFactory, c_2 extractorsFactory) {
        this.uri = uri;
    }
}
