/*
 * Shows a dialog fragment that plays the song given to newInstance as soon as its view is built.
 * onCreateView makes a new MediaPlayer, prepares and starts it, and starts a runnable that reposts
 * itself every 50 ms to mirror the position into the seek bar and the time text. The seek bar
 * moves the player only on user input. onDestroyView stops the runnable and releases the player,
 * so each created view owns exactly one player.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

/**
 * Plays one song with play/pause, a seek bar and the current and total times. The player is
 * released when the dialog goes away.
 */
public class PlaybackDialog extends DialogFragment {
    private MediaPlayer mediaPlayer;
    private SeekBar progressSeekBar;
    private TextView currentTimeText;
    private ImageView playPauseButton;

    /** Copies the player position into the seek bar while playing. */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                // The loop ends by itself once playback pauses or completes, so resuming must post
                // it again.
                progressSeekBar.postDelayed(progressUpdater, 50);
            }
        }
    };

    /**
     * The framework recreates fragments through this no-argument constructor, so the song travels
     * in the arguments instead.
     */
    public PlaybackDialog() {
    }

    public static PlaybackDialog newInstance(SongModel song) {
        PlaybackDialog dialog = new PlaybackDialog();
        Bundle args = new Bundle();
        // Arguments are kept across recreation, so onCreateView can read the song back under
        // "song".
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title area.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playback, container, false);
        SongModel song = getArguments().getParcelable("song");
        TextView songNameText = view.findViewById(R.id.SongNameTextView);
        TextView totalTimeText = view.findViewById(R.id.totaltime);
        currentTimeText = view.findViewById(R.id.currentplaytime);
        progressSeekBar = view.findViewById(R.id.MusicProgressSeekbar);
        playPauseButton = view.findViewById(R.id.playpausefloating);
        songNameText.setText(song.getTitle());
        currentTimeText.setText(MediaUtils.formatDuration(0));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        });
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            // The length comes from the prepared player, not from the song model.
            progressSeekBar.setMax(mediaPlayer.getDuration());
            totalTimeText.setText(MediaUtils.formatDuration(mediaPlayer.getDuration()));
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_paus_player);
            progressSeekBar.post(progressUpdater);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_player);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    progressSeekBar.post(progressUpdater);
                }
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The updater calls setProgress too; filtering on fromUser keeps those calls from
                // seeking the player to where it already is.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    // The time text is updated here as well, because while paused the updater
                    // isn't running to do it.
                    currentTimeText.setText(MediaUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    /** Runs when the dialog is dismissed as well as when its host goes away. */
    @Override
    public void onDestroyView() {
        // Stopping the loop before release means no update is left queued once the player is gone.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }
}
