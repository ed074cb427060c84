/*
 * Previews a song at an adjusted speed and pitch through ExoPlayer, then builds a processing
 * command and hands it to the PerformCommand screen to write the changed copy. onCreate reads the
 * song from the intent, probes its sample rate, and wires two 50..200 sliders and their step
 * buttons to setSpeed and setPitch. Those two methods turn a slider value into a factor and push
 * both factors to the player together. A self-reposting Runnable keeps the progress bar in step
 * with playback until the shared paused flag stops it; audio focus loss, onPause and the play
 * button all pause through pausePlayback. Saving opens a dialog for name, type, sample rate and
 * bitrate, then processSpeedChange builds the command, stores it in static fields of
 * PerformCommand, starts that screen and finishes this one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the current speed and pitch factors, the probed source sample rate and at most one player
 * at a time. player is null before initPlayer and after releasePlayer, and the handlers that touch
 * it check for that first.
 */
public class SpeedChangerActivity extends AppCompatActivity {

    SeekBar progressSeekBar;
    ImageView albumArt;
    ImageView playPauseView;

    private TextView currentPlayTimeView;
    private TextView totalTimeView;
    private TextView changeNowTextView;
    private TextView songNameView;
    private TextView songSubTitleView;
    private TextView speedValueView;
    private TextView pitchValueView;
    private LinearLayout topBannerLayout;

    private ImageView speedDownView;
    private ImageView speedUpView;
    private ImageView pitchDownView;
    private ImageView pitchUpView;

    private ImageView toolbarBackView;

    SongModel song;
    private AdView adView;

    /**
     * Only startPlayback creates this, and only when it is null; releasePlayer sets it back to
     * null, so a null value makes the next play tap rebuild it through initPlayer.
     */
    SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    BMPEProgressBar speedSeekBar;
    BMPEProgressBar pitchSeekBar;
    /**
     * initPlayer sets this to true before each startPlayback call, so the value releasePlayer
     * saves here is replaced on the next start.
     */
    private boolean playWhenReady;

    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private Timeline.Window window;
    /**
     * Factors are slider values divided by 100, so the 50..200 range gives 0.5..2.0; 1f matches
     * the initial slider position of 100.
     */
    float speed = 1f;
    float pitch = 1f;
    /**
     * Source rate in Hz, set once in onCreate from the first track or from the 44100 fallback.
     */
    int sampleRate;
    private AudioManager audioManager;

    /**
     * Shared by the play button, pausePlayback, startPlayback, releasePlayer and progressUpdater;
     * while it is true the updater stops rescheduling itself.
     */
    boolean paused = false;

    /**
     * Each run posts the next run 1 ms later before updating the bar and time label, so the loop
     * continues until a run sees paused and removes pending callbacks. A null player also ends the
     * loop, because nothing is reposted in that case.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (!paused) {
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    progressSeekBar.setProgress((int) player.getCurrentPosition());
                    currentPlayTimeView.setText(MediaUtils.formatDuration(player.getCurrentPosition()));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * All setup after the song check needs a SongModel in the "songmodel" extra; without it no
     * views are bound, no player is made, and only a warning dialog appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_speed_changer);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.speed_text);
        song = getIntent().getParcelableExtra("songmodel");
        if (song != null) {

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            changeNowTextView = (TextView) findViewById(R.id.ChangeNowTextView);
            speedValueView = (TextView) findViewById(R.id.SpeedValueTextView);
            topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
            speedSeekBar = (BMPEProgressBar) findViewById(R.id.SpeedSeekbar);
            pitchSeekBar = (BMPEProgressBar) findViewById(R.id.PitchSeekbar);
            currentPlayTimeView = (TextView) findViewById(R.id.currentplaytime);
            albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
            totalTimeView = (TextView) findViewById(R.id.totaltime);
            songNameView = (TextView) findViewById(R.id.SongNameTextView);
            songSubTitleView = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseView = (ImageView) findViewById(R.id.playpausefloating);
            progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            pitchValueView = (TextView) findViewById(R.id.PitchValueTextView);
            speedDownView = (ImageView) findViewById(R.id.SpeedvalueDownImageView);
            speedUpView = (ImageView) findViewById(R.id.SpeedvalueUpImageView);
            pitchDownView = (ImageView) findViewById(R.id.PitchvalueDownImageView);
            pitchUpView = (ImageView) findViewById(R.id.PitchvalueUpImageView);
            toolbarBackView = (ImageView) findViewById(R.id.ToolbarBackImageView);

            // The banner is added only with a network connection and only when AdHelper returns a
            // view; otherwise adView stays null, which onDestroy checks.
            if (MediaUtils.isNetworkConnected(this)) {
                adView = AdHelper.createBannerAdView(this);
                if (adView != null) {
                    findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                    topBannerLayout.addView(adView);
                }
            }

            // Probes the path returned by getAlbum() with MediaExtractor and reads the sample rate
            // of track 0. A null or empty path skips probing and uses 44100.
            try {
                if (song.getAlbum() != null) {
                    if (!song.getAlbum().isEmpty()) {
                        MediaExtractor extractor = new MediaExtractor();
                        try {
                            extractor.setDataSource(song.getAlbum());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            MediaFormat format = extractor.getTrackFormat(0);
                            if (format != null) {
                                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            sampleRate = 44100;
                        }
                        extractor.release();
                    } else {
                        sampleRate = 44100;
                    }
                } else {
                    sampleRate = 44100;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sampleRate = 44100;
            } finally {
                // This finally block runs last on every path and keeps the rate the extractor
                // reported; only a path that set none falls back to 44100. processSpeedChange
                // scales this value by pitch.
                if (sampleRate == 0) sampleRate = 44100;
            }

            // Both sliders span 50..200 with the right thumb at 100, so their right values act as
            // percentages. setSpeed and setPitch read only the right value.
            speedSeekBar.setRangeValues(50, 200);
            speedSeekBar.setNotifyWhileDragging(true);
            speedSeekBar.setSelectedRightValue(100);
            // song.duration is the track duration in milliseconds, used both for the seek bar
            // maximum and for the total time label.
            progressSeekBar.setMax(song.duration);

            totalTimeView.setText(MediaUtils.formatDuration(Long.valueOf(song.duration)));
            pitchSeekBar.setRangeValues(50, 200);
            pitchSeekBar.setNotifyWhileDragging(true);
            pitchSeekBar.setSelectedRightValue(100);

            // Loads the art at the URI built from songId and albumId as a bitmap and shows it. It
            // then starts AlbumArtTask, which replaces the picture with the drawable
            // MediaUtils.blurBitmap makes from that bitmap.
            try {
                Glide.with(this)
                        .load(MediaUtils.getAlbumArtUri(Long.valueOf(song.songId), Long.valueOf(song.albumId))
                                .toString())
                        .asBitmap()
                        .into(new SimpleTarget() {
                            @Override
                            public final void onResourceReady(Object resource, GlideAnimation animation) {
                                Bitmap coverBitmap = (Bitmap) resource;
                                albumArt.setImageBitmap(coverBitmap);
                                new AlbumArtTask().execute(coverBitmap);
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            songNameView.setText(song.getTitle());
            songSubTitleView.setText(song.getArtist());

            // Only user drags seek the player. Progress set by progressUpdater arrives with
            // fromUser false, so it does not feed back into seekTo.
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && player != null) {
                        player.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Dragging applies the new speed first and then writes both thumb values back to the
            // bar.
            speedSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number leftValue, Number rightValue) {
                    setSpeed(rightValue);
                    speedSeekBar.setSelectedLeftValue(leftValue);
                    speedSeekBar.setSelectedRightValue(rightValue);
                }

            });

            pitchSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number leftValue, Number rightValue) {
                    setPitch(rightValue);
                    pitchSeekBar.setSelectedLeftValue(leftValue);
                    pitchSeekBar.setSelectedRightValue(rightValue);
                }
            });

            changeNowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveDialog(speed, pitch);
                }
            });

            // Steps pitch up by one percent and stops at the 200 cap; for example 100 becomes 101,
            // which setPitch turns into 1.01. A parse failure, here or inside setPitch, is a
            // NumberFormatException, which is an IllegalArgumentException, so the catch swallows
            // it and nothing changes.
            pitchUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = pitchSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!s.isEmpty()) {
                            long pitchValue = Long.parseLong(s);
                            if (pitchValue < 200) {
                                pitchValue += 1;
                                setPitch(pitchValue);
                                pitchSeekBar.setSelectedRightValue(pitchValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });

            // Handles three cases. With no player, which happens after releasePlayer, it rebuilds
            // through initPlayer. When paused, it resumes, clears paused and reposts
            // progressUpdater, because the updater stopped itself while paused. Otherwise it
            // pauses.
            playPauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        if (paused) {
                            playPauseView.setImageResource(R.drawable.ic_paus_player);
                            player.setPlayWhenReady(true);
                            paused = false;
                            progressSeekBar.postDelayed(progressUpdater, 10);
                        } else {
                            pausePlayback();
                        }
                    } else {
                        initPlayer();
                    }
                }
            });

            toolbarBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Mirrors the up button with a floor of 50, so 0.5 is the lowest pitch factor a tap
            // can reach.
            pitchDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = pitchSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!s.isEmpty()) {
                            long pitchValue = Long.parseLong(s);
                            if (pitchValue > 50) {
                                pitchValue -= 1;
                                setPitch(pitchValue);
                                pitchSeekBar.setSelectedRightValue(pitchValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });

            // Same one-step logic as the pitch buttons, applied to the speed bar; at 50 a tap does
            // nothing.
            speedDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = speedSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!s.isEmpty()) {
                            long speedValue = Long.parseLong(s);
                            if (speedValue > 50) {
                                speedValue -= 1;
                                setSpeed(speedValue);
                                speedSeekBar.setSelectedRightValue(speedValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });

            // At 200 a tap does nothing; otherwise 150 becomes 151 and setSpeed turns it into
            // 1.51.
            speedUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = speedSeekBar.getSelectedRightValue().toString();

                    try {
                        if (!s.isEmpty()) {
                            long speedValue = Long.parseLong(s);
                            if (speedValue < 200) {
                                speedValue += 1;
                                setSpeed(speedValue);
                                speedSeekBar.setSelectedRightValue(speedValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });
            // Playback starts as soon as the screen is built, after every listener is in place.
            initPlayer();

            if (MediaUtils.isNetworkConnected(this)) {
                AdHelper.showInterstitialAd(this);
            }

        } else {
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Builds the new drawable in doInBackground and swaps it into albumArt in onPostExecute on the
     * main thread. If blurBitmap throws, drawable stays null and the plain art remains.
     */
    final class AlbumArtTask extends AsyncTask<Bitmap, Void, Drawable> {
        /**
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            return createDrawable(bitmaps);
        }

        @Override
        protected void onPreExecute() {
            // Nothing
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                if (albumArt.getDrawable() != null) {
                    // When a picture is already shown, it becomes the first layer and the new
                    // drawable the second. startTransition(0) uses a 0 ms duration, so the second
                    // layer shows at once.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), drawable});
                    albumArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                } else {
                    albumArt.setImageDrawable(drawable);
                }
            }
        }

        private Drawable createDrawable(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                // Only the first bitmap passed to execute is used.
                drawable = MediaUtils.blurBitmap(bitmaps[0], SpeedChangerActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return drawable;
        }
    }


    /**
     * Creates the bandwidth meter and data source factory that startPlayback reads, so it must run
     * before startPlayback. startPlayback itself does nothing if a player already exists.
     */
    void initPlayer() {
        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The same meter object is passed as the transfer listener for the data sources this
        // factory creates.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        window = new Timeline.Window();
        startPlayback();
    }

    /**
     * Turns a slider percentage into a factor, for example 150, then "150", then 1.5. It shows the
     * factor, stores it and reapplies speed and pitch together. A Number whose text is not a plain
     * integer throws NumberFormatException.
     */
    public final void setSpeed(Number newSpeed) {
        float sp = Integer.parseInt(String.valueOf(newSpeed)) / 100.0f;
        speedValueView.setText(String.valueOf(sp));
        speed = sp;
        applyPlaybackParams(speed, pitch);
    }

    /**
     * Uses the same conversion as setSpeed; the stored speed is passed unchanged, so one
     * PlaybackParameters object carries both factors.
     */
    public final void setPitch(Number newPitch) {
        float ptch = Integer.parseInt(String.valueOf(newPitch)) / 100.0f;
        pitchValueView.setText(String.valueOf(ptch));
        pitch = ptch;
        applyPlaybackParams(speed, pitch);
    }

    /**
     * Uses one layout for the closed spinner and another for the drop-down rows.
     */
    private void populateSpinner(Spinner spinner, ArrayList<String> collection) {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_one, collection);
        typeAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(typeAdapter);
    }

    /**
     * Does nothing until a player exists; factors set before then are kept only in the fields.
     */
    private void applyPlaybackParams(float speed, float pitch) {
        if (player == null) {
        } else {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    /**
     * Builds and prepares a player only when none exists, so repeated calls do nothing. Transient
     * audio focus is requested first. After prepare, paused is cleared before progressUpdater is
     * posted, so the loop keeps running.
     */
    private void startPlayback() {
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(new Player.EventListener() {
                @Override
                public void a() {
                }

                // Focus is requested again each time loading starts, with the same listener,
                // stream and gain type as the first request.
                @Override
                public void onLoadingChanged(boolean loading) {
                    if (loading) audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }

                @Override
                public void b() {
                }

                @Override
                public void c() {
                }

                @Override
                public void d() {
                }
            });
            player.setPlayWhenReady(playWhenReady);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The getAlbum() path is parsed as a URI and read through the data source factory from
            // initPlayer, so that factory must already be set.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(song.getAlbum()), dataSourceFactory, extractorsFactory);
            player.prepare(mediaSource);
            paused = false;
            progressSeekBar.postDelayed(progressUpdater, 1);
            progressSeekBar.setProgress(0);
            playPauseView.setImageResource(R.drawable.ic_paus_player);
        }
    }

    /**
     * Pauses on transient or permanent loss. Other changes, including regaining focus, are
     * ignored, so playback stays paused until the user taps play.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayback();
            }
        }
    };

    /**
     * Setting paused lets the next progressUpdater run remove its callbacks. Unlike releasePlayer,
     * this keeps the player and its position.
     */
    final void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            paused = true;
            playPauseView.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * The null check makes a second call do nothing, which matters because both onBackPressed and
     * onDestroy call it. Clearing player and paused sends the next play tap into initPlayer.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            // Focus was requested for this player, so it is given back with it.
            audioManager.abandonAudioFocus(audioFocusListener);
            paused = false;
            trackSelector = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Pauses without releasing, so the position is kept; onResume does not restart playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Destroys the banner if one was added, then releases the player and gives up audio focus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releasePlayer();
    }

    /**
     * The speed and pitch parameters shadow the fields, so the save uses the values passed when
     * the dialog was opened.
     */
    private void showSaveDialog(final float speed, final float pitch) {
        final Dialog dialog = new Dialog(this, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.merge_filesavedialog);
        final EditText fileNameEdit = (EditText) dialog.findViewById(R.id.filename);
        final Button saveButton = (Button) dialog.findViewById(R.id.save);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
        final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
        final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
        final Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

        final ArrayList<String> saveTypes = new ArrayList<String>();
        saveTypes.add(getResources().getString(R.string.type_music));
        saveTypes.add(getResources().getString(R.string.type_alarm));
        saveTypes.add(getResources().getString(R.string.type_notification));
        saveTypes.add(getResources().getString(R.string.type_ringtone));

        final ArrayList<String> bitRate = new ArrayList<String>();
        bitRate.add("32k");
        bitRate.add("64k");
        bitRate.add("96k");
        bitRate.add("112k");
        bitRate.add("128k");
        bitRate.add("192k");
        bitRate.add("256k");
        bitRate.add("320k");

        final ArrayList<String> sampRate = new ArrayList<String>();
        sampRate.add("8000 Hz");
        sampRate.add("11025 Hz");
        sampRate.add("12000 Hz");
        sampRate.add("16000 Hz");
        sampRate.add("22050 Hz");
        sampRate.add("24000 Hz");
        sampRate.add("32000 Hz");
        sampRate.add("44100 Hz");
        sampRate.add("48000 Hz");

        populateSpinner(typeSpinner, saveTypes);
        populateSpinner(sampleRateSpinner, sampRate);
        populateSpinner(bitrateSpinner, bitRate);

        // Index 7 selects "320k" in the bitrate list and "44100 Hz" in the sample rate list.
        bitrateSpinner.setSelection(7);
        sampleRateSpinner.setSelection(7);

        fileNameEdit.setText(MediaUtils.buildFileName(song.getTitle(), "change_speed"));
        final TextView errorview = (TextView) dialog.findViewById(R.id.mp3CutnameError);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String filename = fileNameEdit.getText().toString().trim();
                // Spinner positions 0..3 become types 1..4: music 1, alarm 2, notification 3,
                // ringtone 4.
                int selectedType = typeSpinner.getSelectedItemPosition() + 1;
                String selectedRate = sampleRateSpinner.getSelectedItem().toString();
                String selectedBitrate = bitrateSpinner.getSelectedItem().toString();
                // A name that is empty after trim keeps the dialog open and shows an error under
                // the field.
                if (filename.length() == 0) {
                    errorview.setText(getResources().getString(R.string.filename_validation));
                    fileNameEdit.requestFocus();
                } else {
                    dialog.dismiss();
                    // "44100 Hz" becomes "44100 " after the replace, and then "44100" after trim.
                    String formattedRate = selectedRate.replaceAll("Hz", "");
                    formattedRate = formattedRate.trim();
                    processSpeedChange(filename, song, speed, pitch, selectedType, formattedRate, selectedBitrate);
                }
            }

        });

        dialog.show();
    }

    /**
     * The sampleRate parameter is the output rate text chosen in the dialog and shadows the field,
     * so this.sampleRate reads the probed source rate. The command and its settings go to
     * PerformCommand, and this screen then closes.
     */
    private void processSpeedChange(String fileName, SongModel songmodel, float speed, float pitch, int saveType, String sampleRate, String bitRate) {
        int sampling = this.sampleRate;
        // Speed divided by pitch; for example speed 1.5 and pitch 1.25 give 1.2, while the second
        // number, source rate times pitch, is 44100 * 1.25 = 55125.0.
        float inverseSpeed = speed / pitch;
        String extension;
        try {
            // Takes the text from the last dot to the end, so "/music/a.mp3" gives ".mp3". With no
            // dot, lastIndexOf returns -1, substring throws, and ".mp3" is used.
            extension = song.getAlbum().substring(song.getAlbum().lastIndexOf("."), song.getAlbum().length());
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            extension = ".mp3";
        }
        String outPath = FileNameUtils.buildFilePath(AppDirectories.mp3SpeedDir, fileName, extension);
        CmdModel.Builder cmdBuilder = new CmdModel.Builder();
        // Options are added in order: a -y flag, the input path, a filter option whose name and
        // text come from getSecureKey lookups joined with the two computed numbers, another
        // looked-up option, the chosen sample rate and bitrate as given by the dialog, and a final
        // looked-up flag.
        cmdBuilder.addFlag("-y");
        cmdBuilder.addOption("-i", songmodel.getAlbum());
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("pitch_filter"), Mp3EditorApplication.getSecureKey("tempo_tag") + inverseSpeed + Mp3EditorApplication.getSecureKey("pitch_tag") + (sampling * pitch));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(sampleRate));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitRate));
        cmdBuilder.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
        cmdBuilder.setOutput(outPath);
        CmdModel cmdModel = cmdBuilder.build();
        // Settings reach PerformCommand through static fields, not intent extras, so all of them
        // are assigned before startActivity.
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.outputFilePath = outPath;
        PerformCommand.progressLabel = "Processing...";
        PerformCommand.saveAsType = saveType;
        // The expected output length is the source duration divided by speed; for example 180000
        // ms at 1.5 gives 120000 ms.
        PerformCommand.durationMillis = (long) (songmodel.duration / speed);
        Intent intent = new Intent(this, PerformCommand.class);
        startActivity(intent);
        // Closing this screen leads to onDestroy, which releases the player and its audio focus.
        finish();
    }

}
