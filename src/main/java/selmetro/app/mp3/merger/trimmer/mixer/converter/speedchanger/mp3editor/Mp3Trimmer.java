/*
 * Loads a song by the "key" extra and lets the user drag or nudge two markers to pick a time
 * range. It previews that range and builds an ffmpeg stream-copy command for it. startMs and endMs
 * are the shared state: the marker callbacks change them only through moveMarker, which clamps
 * them and redraws through updateMarkers, while playback and the saved command read them. The
 * preview loop pauses at endMs, and play restarts from startMs when paused outside the range.
 * Saving frees the player, hands the command to PerformCommand through static fields and closes
 * this screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.SaveDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.MarkerView;

/**
 * The cutter: a start and an end marker over the track select the part to keep. Times are in
 * milliseconds; a marker's x offset on the track is its time scaled by the track width.
 */
public class Mp3Trimmer extends AppCompatActivity implements MarkerView.Listener {
    /**
     * One nudge step in milliseconds; three steps left from 5000 move a marker to 4700.
     */
    private static final long NUDGE_MS = 100;

    SongModel song;
    MediaPlayer mediaPlayer;
    /**
     * All in milliseconds. moveMarker keeps 0 <= startMs <= endMs <= duration.
     */
    long duration, startMs, endMs;
    private float touchStartX;
    /**
     * A snapshot taken in onPress, so a drag is measured from where the finger went down rather
     * than added up move by move.
     */
    private long touchStartMs, touchEndMs;
    private FrameLayout trackLayout;
    private MarkerView startMarker, endMarker;
    private TextView startTimeText, endTimeText, currentTimeText;
    private ImageView playPauseButton;

    /** Follows playback and pauses it at the end marker. */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentTimeText.setText(MediaUtils.formatTimecode(mediaPlayer.getCurrentPosition()));
                // This is checked every 50 ms, so playback can run up to about one tick past the
                // end marker before it pauses.
                if (mediaPlayer.getCurrentPosition() >= endMs) {
                    pausePlayback();
                } else {
                    currentTimeText.postDelayed(progressUpdater, 50);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_mp3_trimmer);

        song = SongLoader.loadSong(getIntent().getStringExtra("key"), this);
        // Returning here leaves the views and the player unset, which the null checks in
        // releasePlayer allow for.
        if (song.getPath().isEmpty()) {
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
            return;
        }
        duration = song.duration;
        startMs = 0;
        // The whole track starts out selected.
        endMs = duration;

        TextView titleText = findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.cut_text));
        TextView songNameText = findViewById(R.id.SongNameTextView);
        TextView subtitleText = findViewById(R.id.SongSubTitleTextView);
        songNameText.setText(song.getTitle());
        subtitleText.setText(song.getArtist());
        trackLayout = findViewById(R.id.TrimTrackLayout);
        startMarker = findViewById(R.id.StartMarkerView);
        endMarker = findViewById(R.id.EndMarkerView);
        startTimeText = findViewById(R.id.TrimStartTextView);
        endTimeText = findViewById(R.id.TrimEndTextView);
        currentTimeText = findViewById(R.id.currentplaytime);
        TextView totalTimeText = findViewById(R.id.totaltime);
        playPauseButton = findViewById(R.id.playpausefloating);
        ImageView backButton = findViewById(R.id.ToolbarBackImageView);
        TextView trimText = findViewById(R.id.TrimAudioTextView);

        totalTimeText.setText(MediaUtils.formatTimecode(duration));
        currentTimeText.setText(MediaUtils.formatTimecode(0L));
        startMarker.setListener(this);
        endMarker.setListener(this);
        // The markers can only be placed once the track has its width.
        trackLayout.post(new Runnable() {
            @Override
            public void run() {
                updateMarkers();
            }
        });
        // Before layout the track width is 0, so this call only fills in the time texts; the
        // posted call above places the markers.
        updateMarkers();

        mediaPlayer = MediaUtils.createMediaPlayer(this);
        // The player is prepared but not started; the preview waits for the play button.
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    // Plays the selection: from the start marker unless paused inside it.
                    int position = mediaPlayer.getCurrentPosition();
                    // With a 10000 to 20000 selection, a pause at 25000 or at 4000 jumps back to
                    // 10000, while a pause at 15000 resumes there.
                    if (position < startMs || position >= endMs) {
                        mediaPlayer.seekTo((int) startMs);
                    }
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    // Removing first keeps a single updater loop running, even if one was still
                    // queued.
                    currentTimeText.removeCallbacks(progressUpdater);
                    currentTimeText.post(progressUpdater);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        trimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                showSaveDialog();
            }
        });
    }

    /** Moves the markers to their times and shows the times. */
    final void updateMarkers() {
        int width = trackWidth();
        if (width > 0 && duration > 0) {
            // Long math multiplies before dividing, so small times don't truncate to 0. With width
            // 900 and duration 180000, 60000 ms lands at 300 px.
            startMarker.setTranslationX(startMs * width / duration);
            endMarker.setTranslationX(endMs * width / duration);
        }
        startTimeText.setText(MediaUtils.formatTimecode(startMs));
        endTimeText.setText(MediaUtils.formatTimecode(endMs));
    }

    private int trackWidth() {
        // The marker's own width is taken off, so a marker at the full duration still ends inside
        // the track.
        return trackLayout.getWidth() - startMarker.getWidth();
    }

    /** Keeps the start between 0 and the end, and the end between the start and the duration. */
    private void moveMarker(MarkerView marker, long ms) {
        if (marker == startMarker) {
            // A start asked for at -300 becomes 0, and one past the end stops at endMs, so the
            // selection can shrink to zero length but never inverts.
            startMs = Math.max(0, Math.min(ms, endMs));
        } else {
            // The end is held between the current start and the track length; asking for 200000 on
            // a 180000 track gives 180000.
            endMs = Math.max(startMs, Math.min(ms, duration));
        }
        updateMarkers();
    }

    @Override
    public void onPress(float x) {
        touchStartX = x;
        touchStartMs = startMs;
        touchEndMs = endMs;
    }

    @Override
    public void onDrag(MarkerView marker, float x) {
        int width = trackWidth();
        // Before layout the width is 0 or less, and returning avoids dividing by it.
        if (width <= 0) {
            return;
        }
        // Converts pixels to milliseconds: a 45 px move on a 900 px track of 180000 ms is 9000 ms,
        // added to the marker's time at press.
        long delta = (long) ((x - touchStartX) * duration / width);
        moveMarker(marker, (marker == startMarker ? touchStartMs : touchEndMs) + delta);
    }

    @Override
    public void onMoveLeft(MarkerView marker, int steps) {
        // Each step moves 100 ms, and moveMarker still clamps the result.
        moveMarker(marker, (marker == startMarker ? startMs : endMs) - steps * NUDGE_MS);
    }

    @Override
    public void onMoveRight(MarkerView marker, int steps) {
        moveMarker(marker, (marker == startMarker ? startMs : endMs) + steps * NUDGE_MS);
    }

    @Override
    public void onRelease(MarkerView marker) {
    }

    @Override
    public void onFocus(MarkerView marker) {
    }

    @Override
    public void onKeyReleased() {
    }

    final void showSaveDialog() {
        SaveDialog.show(this, MediaUtils.buildFileName(song.getTitle(), " Cut"), new SaveDialog.OnSaveListener() {
            @Override
            public void onSave(String fileName, int saveAsType) {
                String ext = ".mp3";
                if (song.getPath().lastIndexOf(".") >= 0) {
                    ext = song.getPath().substring(song.getPath().lastIndexOf("."));
                }
                String outputFile = FileNameUtils.buildFilePath(AppDirectories.trimmedSongDir, fileName, ext);

                CmdModel.Builder builder = new CmdModel.Builder();
                builder.addFlag("-y");
                builder.addOption("-i", song.getPath());
                // Placed after -i, these act as output options: ffmpeg skips to the start marker,
                // then keeps the selection's length.
                builder.addOption("-ss", MediaUtils.formatSeconds(startMs));
                builder.addOption("-t", MediaUtils.formatSeconds(endMs - startMs));
                // -c copy copies the streams without re-encoding, and -map_metadata 0 carries over
                // the tags of input 0.
                builder.addOption("-c", "copy");
                builder.addOption("-map_metadata", "0");
                builder.setOutput(outputFile);

                // The player is freed before leaving, since finish() follows.
                releasePlayer();
                PerformCommand.progressLabel = "Cutting...";
                PerformCommand.cmdModel = builder.build();
                PerformCommand.outputFilePath = outputFile;
                PerformCommand.saveAsType = saveAsType;
                // The job's length is the selection's, not the whole song's.
                PerformCommand.durationMillis = endMs - startMs;
                startActivity(new Intent(Mp3Trimmer.this, PerformCommand.class));
                finish();
            }
        });
    }

    final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(R.drawable.ic_play_player);
    }

    private void releasePlayer() {
        if (currentTimeText != null) {
            currentTimeText.removeCallbacks(progressUpdater);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
