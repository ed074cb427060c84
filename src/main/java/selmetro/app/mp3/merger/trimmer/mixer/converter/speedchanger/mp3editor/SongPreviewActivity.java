/*
 * Plays back one saved audio file described by a SongModel passed in the launching intent, and
 * lets the user seek, share it, or make it the default ringtone, notification or alarm sound.
 * onCreate reads the extras, wires every control and prepares a MediaPlayer synchronously from the
 * file path. The playing and paused flags are shared by the play button, togglePlayback, onPause
 * and the completion listener; updatePlayButtonIcon picks the icon from them. While playing,
 * progressRunnable re-posts itself to poll the player position, and every pause, completion or
 * teardown path removes it. On Android M and later, setting a sound first needs the write-settings
 * permission, which showWriteSettingsDialog sends the user to grant.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The screen needs the "songmodel" extra: songModel is dereferenced in onCreate without a null
 * check, for its duration, title and path.
 */
public class SongPreviewActivity extends AppCompatActivity {
    /**
     * True from a successful start or resume until a pause or completion; togglePlayback,
     * updatePlayButtonIcon and the play button read it.
     */
    private boolean playing;
    /**
     * True only after a pause of a running player; with playing it marks three states: idle (both
     * false), playing, and paused.
     */
    private boolean paused;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView currentTimeTextView;
    private TextView totalTimeTextView;
    private TextView createdSongNameTextView;
    private TextView setAsRingtoneTextView;
    private TextView notificationTextView;
    private TextView alarmTextView;
    private TextView shareMp3TextView;
    private SongModel songModel;
    private AudioManager audioManager;
    private ImageView playButton;
    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private ImageView toolbarBackImageView;
    /**
     * Stays 0 when the intent has no extras, and Bundle.getInt also returns 0 for a missing key; 0
     * matches none of the branches at the end of onCreate.
     */
    private int saveAsType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before any getString, so whatever it changes is in place
        // when the layout and strings load.
        Mp3EditorApplication.setLocale(this);


        // Called before createBannerAdView further down in this method.
        AdHelper.initialize();

        setContentView(R.layout.activity_song_preview);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.play_text);

        // Without extras both fields keep their defaults, so saveAsType is 0 and songModel is
        // null.
        if (getIntent().getExtras() != null) {
            saveAsType = getIntent().getExtras().getInt("saveastype");
            songModel = (SongModel) getIntent().getSerializableExtra("songmodel");
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        playButton = findViewById(R.id.PlayButton);
        seekBar = findViewById(R.id.SongDurationSeekBar);
        currentTimeTextView = findViewById(R.id.CurrentTimeTextView);
        totalTimeTextView = findViewById(R.id.TotaltimeTextview);
        createdSongNameTextView = findViewById(R.id.CreatedSongNameTextView);
        setAsRingtoneTextView = findViewById(R.id.SetasRingtoneTextView);
        notificationTextView = findViewById(R.id.NotificationTextView);
        alarmTextView = findViewById(R.id.AlarmTextView);
        shareMp3TextView = findViewById(R.id.ShareMp3TextView);

        // duration is the track length in milliseconds, the same unit
        // MediaPlayer positions use.
        totalTimeTextView.setText("" + MediaUtils.formatDuration(Long.valueOf(songModel.duration)));


        createdSongNameTextView.setText(songModel.getTitle());
        // The player starts idle, so the button starts with the play icon.
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
        topBannerAdLayout = findViewById(R.id.TopBannerAdLayout);
        // The banner is only requested when a network is present; the ad container is made visible
        // only if an AdView was actually returned.
        if (MediaUtils.isNetworkConnected(this)) {
            adView = AdHelper.createBannerAdView(this);

            if (adView != null) {
                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);

                topBannerAdLayout.addView(adView);
            }


        }

        toolbarBackImageView = findViewById(R.id.ToolbarBackImageView);
        // The toolbar arrow goes through onBackPressed, so it gets the same player release and
        // dashboard navigation as the system back key.
        toolbarBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // On M and later, changing the default sound needs Settings.System.canWrite; without it
        // the user gets the permission dialog instead of the confirmation. Older versions go
        // straight to the confirmation. setCancelable(false) means the dialog closes only through
        // one of its buttons.
        setAsRingtoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                                .setTitle(getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_ringtone) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Only the positive button writes the default; the path
                                        // and TYPE_RINGTONE go to MediaUtils.setDefaultRingtone.
                                        MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
                                    }
                                }).show();


                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }
                } else {

                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                            .setTitle(getResources().getString(R.string.set_as_text))

                            .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_ringtone) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
                                }
                            }).show();

                }

            }
        });


        // The same permission check and confirmation flow as the ringtone button, but it sets
        // TYPE_NOTIFICATION and uses the notification wording.
        notificationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                                .setTitle(getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_notification) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                                    }
                                }).show();

                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }

                } else {

                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                            .setTitle(getResources().getString(R.string.set_as_text))

                            .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_notification) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                                }
                            }).show();
                }

            }
        });


        // The same flow again, for TYPE_ALARM with the alarm wording.
        alarmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                                .setTitle(getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_alaram) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
                                    }
                                }).show();

                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }

                } else {

                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)

                            .setTitle(getResources().getString(R.string.set_as_text))

                            .setMessage("\n" + getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + getResources().getString(R.string.as_alaram) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    MediaUtils.setDefaultRingtone(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
                                }
                            }).show();
                }


            }
        });


        // The seek bar range is the track duration, so a progress value is directly a player
        // position in milliseconds: dragging to 30000 calls seekTo(30000), which is 30 s in.
        seekBar.setMax(songModel.duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progressRunnable calls setProgress on every tick; without the fromUser filter
                // each of those programmatic updates would seek the player back onto itself.
                if (fromUser) {
                    // mediaPlayer is null when prepare failed or after onBackPressed or onDestroy
                    // released it.
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        try {
            // The data source and stream type are set before prepare(). prepare() is synchronous,
            // so onCreate blocks until the file is ready to play.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // Completion resets both flags to idle, so the next play tap takes the fresh-start
            // branch; start() on a completed player plays again from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stops the polling loop; otherwise it would keep writing the end position
                    // over the reset below.
                    seekBar.removeCallbacks(progressRunnable);
                    playing = false;
                    paused = false;
                    currentTimeTextView.setText("00:00");
                    seekBar.setProgress(0);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A song that can't be opened gets no player, so play does nothing, and the user is told.
            mediaPlayer.release();
            mediaPlayer = null;
            MediaUtils.showAlertDialog(this, getResources().getString(R.string.wrong_warning));
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is requested on every tap, with no listener, as a transient gain on the
                // music stream; it is given up with abandonAudioFocus(null) in onDestroy and
                // onBackPressed.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Once either flag is set, the tap toggles between pause and resume; from idle it
                // starts the player, but only if one was prepared.
                if (playing || paused) {
                    togglePlayback();
                } else if (mediaPlayer != null) {
                    try {
                        mediaPlayer.start();
                        // The flags are set only once start() has returned, so the icon update
                        // below shows the pause image and a failed start leaves them unset.
                        playing = true;
                        paused = false;

                        // The first post starts the progress loop, which keeps re-posting itself
                        // until removeCallbacks.
                        seekBar.postDelayed(progressRunnable, 1);
                        updatePlayButtonIcon();
                    } catch (Exception ignored) {
                    }
                }
            }
        });


        shareMp3TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");

                File media = new File(songModel.getPath());

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SongPreviewActivity.this, getApplicationContext().getPackageName() + ".fileprovider", media));
                }
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_audio)));
            }
        });

        // Apply the sound type chosen when the file was saved (2 alarm, 3 notification, 4 ringtone)
        if (saveAsType == 2) {
            // Runs on every onCreate, including when the activity is re-created, because
            // saveAsType is read again from the same intent.
            MediaUtils.updateMediaStoreFlags(this, songModel.getPath(), RingtoneManager.TYPE_ALARM);

        } else if (saveAsType == 3) {
            MediaUtils.updateMediaStoreFlags(this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);

        } else if (saveAsType == 4) {
            MediaUtils.updateMediaStoreFlags(this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);

        }

    }

    // Keeps the seek bar and elapsed time in step with playback
    public Runnable progressRunnable = new Runnable() {
        // Posted through the seek bar, so it runs on the UI thread and cannot interleave with the
        // release and removeCallbacks in onDestroy or onBackPressed.
        @Override
        public void run() {
            // Read before the seek bar check, so the loop relies on mediaPlayer being non-null for
            // as long as it stays posted.
            long currentPosition = mediaPlayer.getCurrentPosition();
            if (seekBar != null) {
                seekBar.setProgress((int) currentPosition);
                // Re-posting with a 1 ms delay keeps the loop alive; only removeCallbacks ends it.
                seekBar.postDelayed(progressRunnable, 1);

                if (currentTimeTextView != null) {
                    // Uses the same millisecond formatter as the total time label.
                    currentTimeTextView.setText(MediaUtils.formatDuration(Long.valueOf(currentPosition)));

                }
            }
        }
    };


    /**
     * Does nothing below M or when the permission is already granted, so it can be called without
     * checking first. Otherwise it shows a non-cancelable dialog whose positive button opens the
     * system write-settings screen for this package.
     */
    public static void showWriteSettingsDialog(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                    .setTitle(context.getResources().getString(R.string.permission_text))
                    .setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n")
                    .setCancelable(false)
                    .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null));
                                // Starting an intent that no activity handles would throw
                                // ActivityNotFoundException, so the user gets a toast instead.
                                if (isIntentResolvable(context, intent)) {
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .show();

            // createFromAsset throws if the font asset is missing. The fonts are applied after
            // show(), because the dialog's title, message and button views exist only once it has
            // been shown.
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
            Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            TextView titleView = dialog.findViewById(R.id.alertTitle);
            Button positiveButton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
            Button negativeButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);

            messageView.setTypeface(lightTypeface);
            titleView.setTypeface(regularTypeface);
            negativeButton.setTypeface(regularTypeface);
            positiveButton.setTypeface(regularTypeface);
        }

    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, which restricts the query
     * to activities that accept CATEGORY_DEFAULT, the ones an implicit startActivity can reach.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    
    /**
     * Pauses a running player or resumes a paused one; if neither applies, the flags stay
     * unchanged and only the icon is refreshed.
     */
    private synchronized void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                playing = false;
                // With the loop stopped, the seek bar and time label stay at the pause point.
                seekBar.removeCallbacks(progressRunnable);
            } else if (paused) {
                mediaPlayer.start();
                playing = true;
                paused = false;
                // Resuming restarts the progress loop from the current player position.
                seekBar.postDelayed(progressRunnable, 1);
            }
            updatePlayButtonIcon();
        }
    }

    /**
     * Shows the pause icon while playing; idle and paused both show play.
     */
    private void updatePlayButtonIcon() {
        if (playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_paus_player));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
        }
    }

    /**
     * Releases the ad view and the player, then gives up audio focus. If onBackPressed already
     * ran, mediaPlayer is null here and only the focus and callback cleanup repeat.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // stop() is called only while playing; release() follows in every case where a
                // player exists.
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        audioManager.abandonAudioFocus(null);

        seekBar.removeCallbacks(progressRunnable);
        // Clearing the reference makes the seek listener and the play button skip the released
        // player.
        mediaPlayer = null;
    }

    /**
     * Leaving the foreground pauses a running track and marks it paused, so a later play tap
     * resumes from the same position through togglePlayback.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                playing = false;
                seekBar.removeCallbacks(progressRunnable);

            }
            updatePlayButtonIcon();
        }
    }

    /**
     * Nothing restarts playback on return; the track stays paused until the user taps play.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Does not call super. It tears down playback and starts DashboardActivity with
     * FLAG_ACTIVITY_CLEAR_TOP; if the dashboard is already in the task, the activities above it
     * are finished, including this one.
     */
    @Override
    public void onBackPressed() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Matches the null-listener requestAudioFocus made by the play button.
        audioManager.abandonAudioFocus(null);

        // The order is the same as in onDestroy: release the player, stop the progress loop, then
        // drop the player reference.
        seekBar.removeCallbacks(progressRunnable);
        mediaPlayer = null;

        Intent i = new Intent(SongPreviewActivity.this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }
}
