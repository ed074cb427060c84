// Stand-in for the obfuscated player (ExoPlayer 2.5 SimpleExoPlayer); plays through
// android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.google.android.exoplayer2.source.c;

import java.io.IOException;

public class v {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private q.a listener;
    private p params;
    private boolean prepared;
    private boolean playWhenReady;

    v(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.a(false);
                }
                if (playWhenReady) {
                    play();
                }
            }
        });
    }

    // addListener
    public void a(q.a listener) {
        this.listener = listener;
    }

    // prepare: loads the source; it plays once prepared if play-when-ready is set.
    public void a(c source) {
        try {
            mediaPlayer.setDataSource(context, source.uri);
            if (listener != null) {
                listener.a(true);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // setPlayWhenReady: before the source is prepared the wish is only kept.
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                play();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    // getPlayWhenReady
    public boolean b() {
        return playWhenReady;
    }

    // getCurrentPosition
    public long g() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    // seekTo
    public void a(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    // setPlaybackParameters: a new speed would start a paused MediaPlayer, so it waits for play.
    public void a(p params) {
        this.params = params;
        if (prepared && playWhenReady) {
            applyParams();
        }
    }

    // release
    public void d() {
        prepared = false;
        mediaPlayer.release();
    }

    private void play() {
        mediaPlayer.start();
        applyParams();
    }

    private void applyParams() {
        if (params != null && Build.VERSION.SDK_INT >= 23) {
            mediaPlayer.setPlaybackParams(
                    new PlaybackParams().setSpeed(params.speed).setPitch(params.pitch));
        }
    }
}
