/*
 * Previews a song handed over by the caller and builds an ffmpeg command that rewrites it at the
 * chosen loudness. The song arrives as a parcelable extra, and a MediaPlayer starts playing it at
 * once while a runnable that reposts itself copies the player's position into the progress bar.
 * Tapping the change-volume text pauses playback and opens the save dialog. Its callback builds
 * the command from the volume bar, frees the player, hands the job to PerformCommand through
 * static fields and closes this screen. Back, save and destroy all tear down through
 * releasePlayer.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.SaveDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

/**
 * Changes the loudness of a song: the volume bar runs from 0 to 200 percent, which becomes the
 * factor of ffmpeg's volume filter (100 percent = 1.0).
 */
public class AudioVolumeActivity extends AppCompatActivity {
    /**
     * Arrives under the "songmodel" extra. Its duration is in the same units as the player
     * positions the progress bar shows.
     */
    SongModel song;
    /**
     * Null until startPlayback runs and again after releasePlayer. The play button treats null as
     * the sign that a new player must be made.
     */
    MediaPlayer mediaPlayer;
    SeekBar progressSeekBar, volumeSeekBar;
    private TextView currentTimeText, volumeValueText;
    private ImageView playPauseButton;

    /** Copies the player position into the seek bar while playing. */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                // Reposts itself every 50 ms only while playing, so the loop ends on pause or
                // completion and any code that resumes play has to post it again.
                progressSeekBar.postDelayed(progressUpdater, 50);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_audio_volume);
        song = getIntent().getParcelableExtra("songmodel");
        if (song == null) {
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
            // Returning here leaves every view field unbound, which is why releasePlayer checks
            // progressSeekBar for null.
            return;
        }
        TextView titleText = findViewById(R.id.ActivityTitleTextview);
        titleText.setText(getResources().getString(R.string.volume_text));
        TextView songNameText = findViewById(R.id.SongNameTextView);
        TextView subtitleText = findViewById(R.id.SongSubTitleTextView);
        TextView totalTimeText = findViewById(R.id.totaltime);
        currentTimeText = findViewById(R.id.currentplaytime);
        progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
        playPauseButton = findViewById(R.id.playpausefloating);
        volumeSeekBar = findViewById(R.id.VolumeSeekbar);
        volumeValueText = findViewById(R.id.VolumeValueTextView);
        ImageView backButton = findViewById(R.id.ToolbarBackImageView);
        TextView changeVolumeText = findViewById(R.id.ChangeVolumeTextView);

        songNameText.setText(song.getTitle());
        subtitleText.setText(song.getArtist());
        totalTimeText.setText(MediaUtils.formatDuration(song.duration));
        currentTimeText.setText(MediaUtils.formatDuration(0));
        progressSeekBar.setMax(song.duration);
        // The bar's 0 to 200 maps to a volume factor from 0.0 (silence) to 2.0 (twice the
        // amplitude), and 100 leaves the level unchanged.
        volumeSeekBar.setMax(200);
        volumeSeekBar.setProgress(100);
        volumeValueText.setText("100 %");

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The updater also calls setProgress every 50 ms. Only user moves seek; otherwise
                // the player would keep seeking to where it already is.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the bar. The value is read when saving, and the preview
                // player's level is never changed.
                volumeValueText.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no player yet, or it was released, so a fresh one is built and started.
                if (mediaPlayer == null) {
                    startPlayback();
                } else if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    // Resumes from the paused position; after completion, start() plays from the
                    // beginning, as MediaPlayer does. The updater loop had stopped, so it is
                    // posted again.
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    progressSeekBar.post(progressUpdater);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        changeVolumeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the preview from playing behind the dialog.
                pausePlayback();
                showSaveDialog();
            }
        });
        startPlayback();
    }

    final void startPlayback() {
        // Each call makes a new player, so it is reached only while mediaPlayer is null: once from
        // onCreate, or from the play button.
        mediaPlayer = MediaUtils.createMediaPlayer(this);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the icon is reset here. The updater stops by itself because isPlaying turns
                // false.
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        });
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_paus_player);
            progressSeekBar.post(progressUpdater);
        } catch (Exception e) {
            // A bad path or an unreadable file is only logged, and the screen stays open without
            // playback.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(R.drawable.ic_play_player);
    }

    final void showSaveDialog() {
        SaveDialog.show(this, MediaUtils.buildFileName(song.getTitle(), " Volume"), new SaveDialog.OnSaveListener() {
            @Override
            public void onSave(String fileName, int saveAsType) {
                String ext = ".mp3";
                // Keeps the source's extension, taken from the last dot in the path:
                // /music/song.m4a gives .m4a. A path without a dot falls back to .mp3.
                if (song.getPath().lastIndexOf(".") >= 0) {
                    ext = song.getPath().substring(song.getPath().lastIndexOf("."));
                }
                String outputFile = FileNameUtils.buildFilePath(AppDirectories.volumeDir, fileName, ext);

                CmdModel.Builder builder = new CmdModel.Builder();
                // -y lets ffmpeg overwrite an existing file at the output path without asking.
                builder.addFlag("-y");
                builder.addOption("-i", song.getPath());
                // 150 percent gives volume=1.5
                builder.addOption("-af", "volume=" + volumeSeekBar.getProgress() / 100.0);
                builder.setOutput(outputFile);

                // Frees the player and its updater before leaving, since finish() follows and this
                // screen won't play again.
                releasePlayer();
                // The job goes to PerformCommand through its static fields, so all of them are set
                // before that screen starts. durationMillis is the whole song because a volume
                // change keeps the length.
                PerformCommand.progressLabel = "Volume...";
                PerformCommand.cmdModel = builder.build();
                PerformCommand.outputFilePath = outputFile;
                PerformCommand.saveAsType = saveAsType;
                PerformCommand.durationMillis = song.duration;
                startActivity(new Intent(AudioVolumeActivity.this, PerformCommand.class));
                // Finishing means that going back from the command screen does not return to this
                // editor.
                finish();
            }
        });
    }

    /**
     * Calling this more than once does nothing extra (for example on save and then destroy),
     * because of the null checks and because mediaPlayer is set to null.
     */
    private void releasePlayer() {
        if (progressSeekBar != null) {
            progressSeekBar.removeCallbacks(progressUpdater);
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
