/*
 * Plays a song passed in the launching intent and lets the user choose a lower bitrate for a
 * converted copy, then hands the conversion to another screen. onCreate runs an input-only command
 * in the background, and each reported message that yields audio info sets the range bar's maximum
 * to the source bitrate. The save dialog reads the bar's right value, builds a command with the
 * output path, stores it in static fields of PerformCommand, starts that screen and finishes.
 * Playback shares mediaPlayer, the paused flag and the progressUpdater loop across the play
 * button, the focus listener, back handling and onDestroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Everything except the title and locale is set up only when the intent carries a song; otherwise
 * an alert is shown and the fields stay null, which the null checks in onDestroy and onBackPressed
 * allow for.
 */
public class AudioBitrateActivity extends AppCompatActivity {

    ImageView albumArt;
    AudioManager audioManager;
    ImageView playPauseButton;
    /**
     * True only after pausePlayback. It tells the play button to resume the existing player with
     * start() instead of building a new one.
     */
    boolean paused;
    /**
     * Null until startPlayback runs, and set back to null after release on save, back or destroy.
     */
    MediaPlayer mediaPlayer;
    SeekBar progressSeekBar;
    private TextView currentTimeText, totalTimeText;
    private TextView songNameText, songSubTitleText;
    private AdView adView;
    SongModel song;
    /**
     * Once the info pass has parsed a bitrate, its range is 0 to the source bitrate in kb/s, and
     * its right value is the bitrate used when saving.
     */
    BMPEProgressBar bitrateRangeBar;
    private ImageView backButton;
    private TextView changeBitrateText;
    TextView newBitrateText, originalBitrateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_bitrate);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.bitrate_text);
        Mp3EditorApplication.setLocale(this);
        // Read under the key "songmodel"; a null result skips every listener and player setup
        // below.
        song = getIntent().getParcelableExtra("songmodel");
        if (song != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
            progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            currentTimeText = (TextView) findViewById(R.id.currentplaytime);
            totalTimeText = (TextView) findViewById(R.id.totaltime);
            songNameText = (TextView) findViewById(R.id.SongNameTextView);
            songSubTitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
            topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
            bitrateRangeBar = (BMPEProgressBar) findViewById(R.id.NewBitrateRangeSeekbar);
            backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
            changeBitrateText = (TextView) findViewById(R.id.ChangeBitrateTextView);
            newBitrateText = (TextView) findViewById(R.id.NewBitrateTextView);
            originalBitrateText = (TextView) findViewById(R.id.OriginalBitrateTextView);

            // The banner is added only with a network connection and a non-null view from the
            // helper; adView is kept so onDestroy can destroy it.
            if (MediaUtils.isNetworkConnected(this)) {
                adView = AdHelper.createBannerAdView(this);
                if (adView != null) {
                    findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                    topBannerLayout.addView(adView);
                }
            }
            // The command has only an input option and no output, so it is run just for the
            // messages it reports about the input, which onProgress parses.
            final CmdModel.Builder builder = new CmdModel.Builder();
            builder.addOption("-i", song.getPath());
            final CmdModel model = builder.build();
            // The command runs off the main thread, so every view change inside the listener is
            // posted back with runOnUiThread.
            new AsyncTask<Void, Object, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Mp3EditorApplication.cache.execute(model, new FfmpegRunner.ExecutionListener() {
                            @Override
                            public void onProgress(String message) {
                                try {
                                    // onProgress is called once per output message. A null result
                                    // means that message held no audio info, so only matching
                                    // messages update the UI.
                                    String extract = MediaUtils.parseAudioInfo(message);
                                    if (extract != null) {
                                        // If the parsed info has fewer than four comma-separated
                                        // fields, strings[3] throws, the catch below logs it, and
                                        // that message is skipped.
                                        String[] strings = extract.split(",");
                                        // the fourth field of the parsed audio info holds the bitrate
                                        final String bitrateField = strings[3];
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Long bitRate;
                                                // Both texts show the raw field, unit text included,
                                                // before any parsing.
                                                newBitrateText.setText("" + bitrateField);
                                                originalBitrateText.setText("" + bitrateField);
                                                // This range is applied first; if parsing below
                                                // fails, the method returns and the bar keeps 0 to
                                                // song.duration.
                                                bitrateRangeBar.setRangeValues(0, song.duration);
                                                bitrateRangeBar.setNotifyWhileDragging(true);
                                                bitrateRangeBar.setSelectedRightValue(song.duration);

                                                try {
                                                    // Worked trace: a field " 128 kb/s" becomes " 128 "
                                                    // after removing "kb/s", then "128" after trim,
                                                    // giving 128.
                                                    bitRate = Long.parseLong(bitrateField.replaceAll("kb/s", "").trim());
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                // This replaces the 0 to duration range set
                                                // above, so the bar's maximum becomes the source
                                                // bitrate and the user can only pick a value at or
                                                // below it.
                                                bitrateRangeBar.setRangeValues(0, bitRate);
                                                bitrateRangeBar.setNotifyWhileDragging(true);
                                                bitrateRangeBar.setSelectedRightValue(bitRate);

                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(int exitCode) {
                                // Only the exit code is logged; the bar keeps whatever range the
                                // last matching message set.
                                Log.d("PROCESS COMPLETE", String.valueOf(exitCode));
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

            songNameText.setText(song.getTitle());
            songSubTitleText.setText(song.getArtist());
            // The same song.duration value later becomes the seek bar maximum in startPlayback.
            totalTimeText.setText("" + MediaUtils.formatDuration(Long.valueOf(song.duration)));
            try {
                // When the bitmap arrives it is shown sharp at once, then AlbumArtTask replaces it
                // with a blurred drawable. Any exception while building the request is logged and
                // the art is left unset.
                Glide.with(AudioBitrateActivity.this).load(MediaUtils.getAlbumArtUri(Long.valueOf(song.songId), Long.valueOf(song.albumId)).toString()).
                        asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                albumArt.setImageBitmap(resource);
                                new AlbumArtTask().execute(resource);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. The progressUpdater's setProgress calls arrive with
                    // fromUser false, so they never seek the player back.
                    if (fromUser && mediaPlayer != null)
                        mediaPlayer.seekTo(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bitrateRangeBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // The text shows the right value with its unit, e.g. 96 gives "96 kb/s". Only
                    // the right value is read when saving.
                    newBitrateText.setText(String.valueOf(maxValue) + " kb/s");
                    bitrateRangeBar.setSelectedLeftValue(minValue);
                    bitrateRangeBar.setSelectedRightValue(maxValue);
                }
            });
            changeBitrateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is paused while the dialog is open, which also sets paused so the
                    // play button later resumes instead of restarting.
                    pausePlayback();
                    final Dialog dialog = new Dialog(AudioBitrateActivity.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText fileNameText = (EditText) dialog.findViewById(R.id.filename);
                    Button saveButton = (Button) dialog.findViewById(R.id.save);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                    LinearLayout bitrateLayout = (LinearLayout) dialog.findViewById(R.id.BitrateDialogLayout);
                    TextView formateRateTextview = (TextView) dialog.findViewById(R.id.FormateRateLabel);
                    final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);
                    // The dialog layout is shared; its bitrate and sample-rate controls are hidden
                    // because the bitrate comes from the range bar here.
                    bitrateLayout.setVisibility(View.GONE);
                    bitrateSpinner.setVisibility(View.GONE);
                    sampleRateSpinner.setVisibility(View.GONE);
                    formateRateTextview.setVisibility(View.GONE);
                    // Four entries in fixed order; the save handler adds one to the position, so
                    // Music gives 1 and Ringtone gives 4.
                    ArrayList<String> typeList = new ArrayList<>();
                    typeList.add(getResources().getString(R.string.type_music));
                    typeList.add(getResources().getString(R.string.type_alarm));
                    typeList.add(getResources().getString(R.string.type_notification));
                    typeList.add(getResources().getString(R.string.type_ringtone));
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(AudioBitrateActivity.this,
                            R.layout.spinner_view_one, typeList);
                    adapter.setDropDownViewResource(R.layout.spinner_view_second);
                    typeSpinner.setAdapter(adapter);
                    bitrateSpinner.setSelection(7);
                    sampleRateSpinner.setSelection(7);
                    final TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                    // The default name is derived from the song title with the " Bitrate" suffix.
                    fileNameText.setText(MediaUtils.buildFileName(song.getTitle(), " Bitrate"));
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String filename = fileNameText.getText().toString().trim();
                            int saveasType = typeSpinner.getSelectedItemPosition() + 1;
                            // An empty or all-space name shows the error and keeps the dialog
                            // open; nothing else happens.
                            if (filename.length() == 0) {
                                errorText.setText("* required filed.");
                                fileNameText.requestFocus();
                            } else {
                                dialog.dismiss();
                                String ext = ".mp3";
                                try {
                                    // Takes the source extension, dot included, for example ".wav"
                                    // from "song.wav". With no dot in the file name, lastIndexOf
                                    // returns -1, substring throws, and the ".mp3" default is kept.
                                    String name = new File(song.getPath()).getName();
                                    ext = name.substring(name.lastIndexOf("."), name.length());
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                                String outputFile = FileNameUtils.buildFilePath(AppDirectories.bitrateDir,
                                        filename, ext);
                                // Worked trace: a right value of 96 gives "96", which the command
                                // receives as "96k".
                                String bitrate = String.valueOf(bitrateRangeBar.getSelectedRightValue());
                                CmdModel.Builder cmdBuilder = new CmdModel.Builder();
                                cmdBuilder.addOption("-i", song.getPath());
                                // Both option names are looked up at run time by the keys shown;
                                // their values are the bitrate with a "k" suffix and "title="
                                // followed by the chosen name.
                                cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), bitrate + "k");
                                cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + filename + "");
                                cmdBuilder.setOutput(outputFile);
                                CmdModel cmdModel = cmdBuilder.build();
                                // The progress loop and player are torn down here because this
                                // screen finishes right after starting PerformCommand.
                                progressSeekBar.removeCallbacks(progressUpdater);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    paused = false;
                                }
                                // The job is passed through static fields rather than intent
                                // extras, and they are assigned before the activity is started.
                                PerformCommand.progressLabel = "Bitrate...";
                                PerformCommand.cmdModel = cmdModel;
                                PerformCommand.outputFilePath = outputFile;
                                PerformCommand.saveAsType = saveasType;
                                // The duration is the same value used for the seek bar maximum and
                                // the total time text.
                                PerformCommand.durationMillis = song.duration;
                                startActivity(new Intent(AudioBitrateActivity.this, PerformCommand.class));
                                // Finishing removes this screen, so back from PerformCommand does
                                // not return here.
                                finish();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            // Four cases: not paused with a stopped player (for example after the song ended)
            // rebuilds and restarts from zero; not paused and playing pauses; no player builds
            // one; paused resumes the same player at its position.
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!paused) {
                        if (mediaPlayer != null) {
                            if (!mediaPlayer.isPlaying()) {
                                startPlayback();
                            } else {
                                pausePlayback();
                                audioManager.requestAudioFocus(audioFocusListener,
                                        AudioManager.STREAM_MUSIC,
                                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            }
                        } else {
                            startPlayback();
                        }
                    } else {
                        if (mediaPlayer != null) {
                            audioManager.requestAudioFocus(audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            mediaPlayer.start();
                            paused = false;
                            // The loop is reposted because it removes itself whenever the player
                            // is not playing.
                            progressSeekBar.postDelayed(progressUpdater, 1);
                            playPauseButton.setImageResource(R.drawable.ic_paus_player);
                        }
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Playback starts automatically as soon as the screen is set up.
            startPlayback();
        } else {
            MediaUtils.showAlertDialog(AudioBitrateActivity.this,
                    getResources().getString(R.string.wrong_warning) + "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run after onBackPressed or the save path has already released the player,
        // so each step is guarded by a null check.
        if (adView != null)
            adView.destroy();
        // The player, its progress loop and the audio focus are released whichever way the
        // screen closes.
        if (progressSeekBar != null)
            progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Only a permanent focus loss pauses playback; transient losses are ignored, and nothing
     * resumes playback when focus returns.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };

    /**
     * Reposts itself with a 1 ms delay while the player is playing, updating the bar and the time
     * text each pass. Once the player stops or pauses it removes itself, so every resume path must
     * post it again.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(MediaUtils.formatDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));

                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * Sets paused so the next play-button press calls start() on this player rather than
     * rebuilding it.
     */
    public final void pausePlayback() {
        paused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Builds a new player on every call and releases the previous one, so callers must not rely on
     * the previous instance.
     */
    final void startPlayback() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Any previous player was released just above, so only one player is alive at a time.
        mediaPlayer = MediaUtils.createMediaPlayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A pending loop from the old player is removed before the bar is reset to 0, so it cannot
        // overwrite the new position.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        // The maximum uses the song's duration, in the same units as getCurrentPosition.
        progressSeekBar.setMax(song.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The progress loop starts once playback runs, since it ends itself while
                // nothing is playing.
                progressSeekBar.postDelayed(progressUpdater, 1);
            }
        });
        try {
            mediaPlayer.setDataSource(song.getPath());
            // prepare is synchronous; the prepared callback then starts playback and the progress
            // loop. On failure the error is only logged.
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception ex) {
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
        }
    }

    /**
     * The player is stopped and released and the loop removed before finish, so onDestroy later
     * finds the player already null.
     */
    @Override
    public void onBackPressed() {
        if (progressSeekBar != null)
            progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
        finish();
    }

    /**
     * Blurs the album-art bitmap off the main thread, then swaps the blurred drawable into
     * albumArt, through a TransitionDrawable when a drawable is already shown.
     */
    final class AlbumArtTask extends AsyncTask<Bitmap, String, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {

            return createDrawable(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            if (result != null) {
                if (albumArt.getDrawable() != null) {
                    final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                            albumArt.getDrawable(),
                            result}
                    );
                    albumArt.setImageDrawable(transitionDrawable);
                    // With a duration of 0 the transition jumps straight to the second layer, so
                    // the blurred image replaces the sharp one immediately.
                    transitionDrawable.startTransition(0);
                } else {
                    albumArt.setImageDrawable(result);
                }
            }
        }

        /**
         * Returns null when blurring throws, and onPostExecute then leaves the current album art
         * unchanged.
         */
        private Drawable createDrawable(Bitmap... params) {
            Drawable drawable = null;
            try {
                drawable = MediaUtils.blurBitmap(params[0], AudioBitrateActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * Assigned in onCreate and receives the banner view when one is created.
     */
    private LinearLayout topBannerLayout;
    private boolean adsEnabled = false;

}
