// Stand-in for the player's data source factory (ExoPlayer 2.5 DefaultDataSourceFactory); holds
// what it is given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    final Context context;
    final String userAgent;
    final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
