// Stand-in for the obfuscated player's data source factory (ExoPlayer 2.5
// DefaultDataSourceFactory); holds what it is given.
package com.google.android.exoplayer2.g;

import android.content.Context;

public class l implements f.a {

    final Context context;
    final String userAgent;
    final r listener;

    public l(Context context, String userAgent, r listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
