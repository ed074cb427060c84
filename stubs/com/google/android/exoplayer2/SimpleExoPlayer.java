// Stand-in for the player (ExoPlayer 2.5 SimpleExoPlayer); plays through
// android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;

public class SimpleExoPlayer {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private Player.EventListener listener;
    private PlaybackParameters params;
    private boolean prepared;
    private boolean playWhenReady;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onLoadingChanged(false);
                }
                if (playWhenReady) {
                    play();
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        // Keeps one listener, replacing any earlier one; ExoPlayer keeps all added listeners.
        this.listener = listener;
    }

    // Loads the source; it plays once prepared if play-when-ready is set.
    public void prepare(ExtractorMediaSource source) {
        try {
            mediaPlayer.setDataSource(context, source.uri);
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed source is only printed here; ExoPlayer reports load errors to its
            // listeners.
            e.printStackTrace();
        }
    }

    // Before the source is prepared the wish is only kept.
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                play();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    // A new speed would start a paused MediaPlayer, so it waits for play.
    public void setPlaybackParameters(PlaybackParameters params) {
        this.params = params;
        if (prepared && playWhenReady) {
            applyParams();
        }
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    private void play() {
        mediaPlayer.start();
        applyParams();
    }

    private void applyParams() {
        if (params != null && Build.VERSION.SDK_INT >= 23) {
            // Below API 23 the speed and pitch are dropped, while ExoPlayer applies them on any
            // level.
            mediaPlayer.setPlaybackParams(
                    new PlaybackParams().setSpeed(params.speed).setPitch(params.pitch));
        }
    }
}
