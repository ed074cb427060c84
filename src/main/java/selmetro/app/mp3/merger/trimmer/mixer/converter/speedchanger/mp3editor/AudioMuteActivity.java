/*
 * Lets the user pick a time span of one song and save a copy in which that span is silent. The
 * screen plays the song from the path in the incoming SongModel, and a two-thumb range bar selects
 * the span; dragging it or tapping the step buttons goes through updateRange, which refreshes the
 * labels, seeks the player to the span start and pauses playback. The save dialog builds a
 * CmdModel whose volume filter zeroes the span, hands it to PerformCommand through static fields,
 * and closes this screen. The mediaPlayer and paused fields are shared by the play button,
 * pausePlayback, startPlayback, updateRange and the teardown paths, and mediaPlayer is null
 * whenever no player exists.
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
import android.view.MenuItem;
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
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.util.ArrayList;
import java.util.Calendar;

public class AudioMuteActivity extends AppCompatActivity
{

    AudioManager audioManager;
    /**
     * Song parcelled in by the caller under "songmodel"; its duration is the length in ms that the
     * range bar, progress bar and step limits all use.
     */
    SongModel song;
    /**
     * Null before the first startPlayback, after a failed prepare, and after back, save or destroy
     * release it; every use checks for null first.
     */
    MediaPlayer mediaPlayer;
    /**
     * True only after pausePlayback has run on an existing player; the play button uses it to tell
     * a resume of the same player from a fresh start.
     */
    boolean paused;
    BMPEProgressBar mutePointBar;
    ImageView albumArt;
    ImageView playPauseButton;
    SeekBar progressSeekBar;
    TextView durationGapView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView startPointView;
    private TextView endPointView;
    private TextView muteButton;
    private AdView adView;
    private LinearLayout adLayout;
    private TextView songNameView;
    private TextView subtitleView;
    private ImageView startDownButton;
    private ImageView startUpButton;
    private ImageView endUpButton;
    private ImageView endDownButton;
    private ImageView backButton;

    /**
     * Pauses only on a permanent focus loss; transient losses and focus gains are ignored, so
     * playback carries on through short interruptions.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public final void onAudioFocusChange(int focusChange)
        {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                if (mediaPlayer != null)
                {
                    pausePlayback();
                }
            }
        }
    };

    /**
     * Progress loop: while the player is playing it posts itself again and copies the current
     * position into the seek bar and time label, and it stops rescheduling once playback halts.
     */
    Runnable progressUpdater = new Runnable()
    {

        @Override
        public final void run()
        {
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    // The next run is posted before the views are updated, so the loop continues
                    // even if an update step is slow.
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeView.setText(MediaUtils.formatTimecode(mediaPlayer.getCurrentPosition()));
                }
                else
                {
                    // Playback has paused or finished, so any pending run is dropped and the loop
                    // ends until it is posted again by a resume or onPrepared.
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout and its strings load in the
        // chosen language.
        Mp3EditorApplication.setLocale(this);

        setContentView(R.layout.activity_audio_mute);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.mute_text);

        // Every control below is wired only when a song arrived; otherwise the screen shows an
        // error and stays empty.
        song = getIntent().getParcelableExtra("songmodel");

        if (song != null)
        {

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            mutePointBar = findViewById(R.id.MutePointProgressSeekbar);
            albumArt = findViewById(R.id.AudioAlbumArt);
            progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
            currentTimeView = findViewById(R.id.currentplaytime);
            totalTimeView = findViewById(R.id.totaltime);
            playPauseButton = findViewById(R.id.playpausefloating);
            startPointView = findViewById(R.id.MuteStartPointTextview);
            endPointView = findViewById(R.id.MuteEndPointTextview);
            muteButton = findViewById(R.id.MuteAudioTextView);
            adLayout=findViewById(R.id.TopBannerAdLayout);
            songNameView=findViewById(R.id.SongNameTextView);
            subtitleView=findViewById(R.id.SongSubTitleTextView);
            durationGapView=findViewById(R.id.DurationGapTextView);

            startDownButton=findViewById(R.id.MuteStartDownImageView);
            startUpButton=findViewById(R.id.MuteStartUpImageView);
            endUpButton=findViewById(R.id.MuteEndUpImageView);
            endDownButton=findViewById(R.id.MuteEndDownImageView);
            backButton=findViewById(R.id.ToolbarBackImageView);

            // The banner is added only when a network is present and AdHelper returns a view; the
            // ad container stays hidden otherwise.
            if(MediaUtils.isNetworkConnected(this))
            {
                adView=AdHelper.createBannerAdView(this);
                if(adView!=null)
                {
                    findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                    adLayout.addView(adView);
                }
            }


            songNameView.setText(song.getTitle());
            subtitleView.setText(song.getArtist());
            // song.duration is used as the full track length throughout. The range bar spans 0
            // to it, the end label starts at it, and the "up" end button refuses to move past it.
            // Playback starts from 0, so the current time label does too.
            mutePointBar.setRangeValues(0, song.duration);
            currentTimeView.setText(MediaUtils.formatTimecode(0L));
            mutePointBar.setNotifyWhileDragging(true);
            startPointView.setText(MediaUtils.formatTimecode(0L) + "");
            // The label shows the step size saved in AppSettings, which the four step buttons
            // below move the thumbs by.
            durationGapView.setText(MediaUtils.getAdjustmentDurationLabel(this));
            endPointView.setText(MediaUtils.formatTimecode(song.duration) + "");
            totalTimeView.setText(MediaUtils.formatTimecode(song.duration));


            // load the album art as a bitmap
            try
            {
                // Glide delivers the art as a bitmap; the sharp image is shown at once and then
                // replaced by a blurred version built off the main thread by ArtworkTask.
                Glide
                        .with(this)
                        .load(MediaUtils.getAlbumArtUri(Long.valueOf(song.songId), Long.valueOf(song.albumId)).toString())
                        .asBitmap()
                        .into(new SimpleTarget()
                        {
                            @Override
                            public final void onResourceReady(Object resource, GlideAnimation transition)
                            {
                                Bitmap bitmap = (Bitmap) resource;
                                albumArt.setImageBitmap(bitmap);
                                new ArtworkTask().execute(bitmap);
                            }
                        });
            }
            catch (Exception e)
            {
                // Any failure while building the request is printed and the art view keeps its
                // layout default.
                e.printStackTrace();
            }

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onStartTrackingTouch(SeekBar seekbar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekbar)
                {
                }

                @Override
                public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
                {
                    // Only drags by the user seek the player; changes made by the progress loop
                    // report fromUser false and are not fed back into seekTo.
                    if (fromUser)
                    {
                        if (mediaPlayer != null)
                            mediaPlayer.seekTo(progress);
                    }
                }
            });

            // Each drag step, as well as the final release, goes through updateRange, so the
            // player is paused and moved to the new span start while the thumbs move.
            mutePointBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener()
            {

                @Override
                public final void onRangeChanged(Number minValue, Number maxValue)
                {
                    updateRange(minValue, maxValue);
                    mutePointBar.setSelectedLeftValue(minValue);
                    mutePointBar.setSelectedRightValue(maxValue);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            durationGapView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each tap raises the saved step size by one unit and refreshes the label; the
                    // new value applies to the next step button press.
                    AppSettings.getInstance(AudioMuteActivity.this).saveAdjustmentDuration(AppSettings.getInstance(AudioMuteActivity.this).getAdjustmentDuration()+1);
                    durationGapView.setText(MediaUtils.getAdjustmentDurationLabel(AudioMuteActivity.this));
                }
            });

            startDownButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each step button reads both thumbs as text and parses them as longs; a value
                    // that is not a whole number throws NumberFormatException, which the catch
                    // below treats as a no-op.
                    String startPosition = mutePointBar.getSelectedLeftValue().toString();
                    String endPosition = mutePointBar.getSelectedRightValue().toString();
                    try
                    {
                        if (!startPosition.isEmpty() && !endPosition.isEmpty())
                        {
                            long startSeek = Long.parseLong(startPosition);
                            long endSeek = Long.parseLong(endPosition);
                            long adjustedStart = startSeek - MediaUtils.getAdjustmentDurationMillis(AudioMuteActivity.this);
                            // The start moves down by one step only if it stays above zero; with
                            // start 5000 and a step of 1000 ms it becomes 4000, but from 1000 the
                            // result 0 is rejected and nothing changes.
                            if (adjustedStart > 0)
                            {
                                updateRange(adjustedStart, endSeek);
                                mutePointBar.setSelectedLeftValue(adjustedStart);
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        return;
                    }
                }
            });
            endDownButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String startPosition = mutePointBar.getSelectedLeftValue().toString();
                    String endPosition = mutePointBar.getSelectedRightValue().toString();
                    try
                    {
                        if (!startPosition.isEmpty() && !endPosition.isEmpty())
                        {
                            long startSeek = Long.parseLong(startPosition);
                            long endSeek = Long.parseLong(endPosition);
                            long adjustedEnd = endSeek - MediaUtils.getAdjustmentDurationMillis(AudioMuteActivity.this);
                            // The end moves down only while it stays strictly after the start;
                            // with start 2000, end 3000 and a 1000 ms step, 2000 is rejected so
                            // the span can never collapse to zero length.
                            if (adjustedEnd > startSeek)
                            {
                                updateRange(startSeek, adjustedEnd);
                                mutePointBar.setSelectedRightValue(adjustedEnd);
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        return;
                    }
                }
            });


            startUpButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String startPosition = mutePointBar.getSelectedLeftValue().toString();
                    String endPosition = mutePointBar.getSelectedRightValue().toString();
                    try
                    {
                        if (!startPosition.isEmpty() && !endPosition.isEmpty())
                        {
                            long startSeek = Long.parseLong(startPosition);
                            long endSeek = Long.parseLong(endPosition);
                            long adjustedStart = startSeek + MediaUtils.getAdjustmentDurationMillis(AudioMuteActivity.this);
                            // The start moves up only while it stays strictly before the end,
                            // keeping the span at least one ms long.
                            if (adjustedStart < endSeek)
                            {
                                updateRange(adjustedStart, endSeek);
                                mutePointBar.setSelectedLeftValue(adjustedStart);
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        return;
                    }
                }
            });
            endUpButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String startPosition = mutePointBar.getSelectedLeftValue().toString();
                    String endPosition = mutePointBar.getSelectedRightValue().toString();
                    try
                    {
                        if (!startPosition.isEmpty() && !endPosition.isEmpty())
                        {
                            long startSeek = Long.parseLong(startPosition);
                            long endSeek = Long.parseLong(endPosition);
                            long adjustedEnd = endSeek + MediaUtils.getAdjustmentDurationMillis(AudioMuteActivity.this);
                            // The end moves up only while it stays within the song; with duration
                            // 180000, end 179500 and a 1000 ms step, 180500 is rejected and the
                            // end stays put.
                            if (adjustedEnd <= song.duration)
                            {
                                updateRange(startSeek, adjustedEnd);
                                mutePointBar.setSelectedRightValue(adjustedEnd);
                            }
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        return;
                    }
                }
            });

            playPauseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // Three cases: never paused with a player, which toggles between play and
                    // pause; never paused without one, which builds a fresh player; and paused,
                    // which resumes the existing player.
                    if (!paused)
                    {
                        if (mediaPlayer != null)
                        {

                            // A player that is not paused and not playing has reached the end, so
                            // startPlayback replaces it and plays from 0.
                            if (!mediaPlayer.isPlaying())
                            {
                                startPlayback();
                            }
                            else
                            {

                                // stop the music
                                pausePlayback();
                                // Audio focus is requested again right after pausing, so the
                                // screen keeps holding focus while paused.
                                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            }
                        }
                        else
                            startPlayback();
                    }
                    // if music is already paused, resume playback from the same position
                    else
                    {

                        // With no player there is nothing to resume and the tap has no effect.
                        if (mediaPlayer != null)
                        {

                            // request the audio focus again
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            mediaPlayer.start();
                            paused = false;
                            // Resuming must restart the progress loop, since it ended itself when
                            // playback paused.
                            progressSeekBar.postDelayed(progressUpdater, 1);
                            playPauseButton.setImageResource(R.drawable.ic_paus_player);
                        }
                    }
                }
            });

            muteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {

                    // The thumbs hold ms values; they are parsed as ints, so the span is measured
                    // in ms and compared with song.duration below.
                    String leftValue = String.valueOf(mutePointBar.getSelectedLeftValue());
                    String rightValue = String.valueOf(mutePointBar.getSelectedRightValue());
                    int min = Integer.parseInt(leftValue);
                    int max = Integer.parseInt(rightValue);

                    // compute the difference between them
                    int difference = max - min;
                    // Playback is paused before any dialog opens so the song does not keep playing
                    // behind it.
                    pausePlayback();

                    // The save dialog opens only when the selected span (in ms) differs from the
                    // song's length. Otherwise the user sees the warn-mute message instead.
                    if (difference != song.duration)
                    {
                        final Dialog dialog = new Dialog(AudioMuteActivity.this, R.style.Mp3EditorDialog);
                        dialog.setContentView(R.layout.merge_filesavedialog);
                        final EditText fileNameText = dialog.findViewById(R.id.filename);
                        final Spinner typeSpinner = dialog.findViewById(R.id.ringtone_type);
                        final Spinner sampleRateSpinner = dialog.findViewById(R.id.SampleRateSpinner);
                        final Spinner bitrateSpinner = dialog.findViewById(R.id.BitrateSpinner);
                        Button save = dialog.findViewById(R.id.save);
                        Button cancel = dialog.findViewById(R.id.cancel);
                        final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);

                        // The suggested name is derived from the song title with a " Mute "
                        // marker, and the user can edit it.
                        String newFileName = MediaUtils.buildFileName(song.getTitle(), " Mute ");
                        fileNameText.setText(newFileName);

                        // Save types in this order become 1 to 4 on save, so the list order must
                        // match what PerformCommand expects for saveAsType.
                        final ArrayList<String> ringtoneType = new ArrayList<String>();
                        ringtoneType.add(getResources().getString((R.string.type_music)));
                        ringtoneType.add(getResources().getString((R.string.type_alarm)));
                        ringtoneType.add(getResources().getString((R.string.type_notification)));
                        ringtoneType.add(getResources().getString((R.string.type_ringtone)));

                        final ArrayList<String> bitrateRangen = new ArrayList<String>();
                        bitrateRangen.add("32k");
                        bitrateRangen.add("64k");
                        bitrateRangen.add("96k");
                        bitrateRangen.add("112k");
                        bitrateRangen.add("128k");
                        bitrateRangen.add("192k");
                        bitrateRangen.add("256k");
                        bitrateRangen.add("320k");


                        final ArrayList<String> sampleRateRangen = new ArrayList<String>();
                        sampleRateRangen.add("8000 Hz");
                        sampleRateRangen.add("11025 Hz");
                        sampleRateRangen.add("12000 Hz");
                        sampleRateRangen.add("16000 Hz");
                        sampleRateRangen.add("22050 Hz");
                        sampleRateRangen.add("24000 Hz");
                        sampleRateRangen.add("32000 Hz");
                        sampleRateRangen.add("44100 Hz");
                        sampleRateRangen.add("48000 Hz");


                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(AudioMuteActivity.this, R.layout.spinner_view_one, ringtoneType);
                        spinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                        typeSpinner.setAdapter(spinnerAdapter);

                        ArrayAdapter<String> sampleRateAdapter = new ArrayAdapter<String>(AudioMuteActivity.this, R.layout.spinner_view_one, sampleRateRangen);
                        sampleRateAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                        sampleRateSpinner.setAdapter(sampleRateAdapter);

                        ArrayAdapter<String> bitRateAdapter = new ArrayAdapter<String>(AudioMuteActivity.this, R.layout.spinner_view_one, bitrateRangen);
                        bitRateAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                        bitrateSpinner.setAdapter(bitRateAdapter);


                        // Position 7 in each list is "320k" and "44100 Hz", the preselected output
                        // quality.
                        bitrateSpinner.setSelection(7);
                        sampleRateSpinner.setSelection(7);

                        // cancel button
                        cancel.setOnClickListener(new View.OnClickListener()
                        {
                            // Cancel only closes the dialog; playback stays paused and the
                            // selection is kept.
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                            }
                        });
                        save.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                // The name is trimmed, so a name of only spaces counts as empty
                                // and fails the check below.
                                String newFileName = fileNameText.getText().toString().trim();
                                int saveAsType = typeSpinner.getSelectedItemPosition() + 1;
                                String selectedSampleRate = sampleRateSpinner.getSelectedItem().toString();
                                String selectedBitRate = bitrateSpinner.getSelectedItem().toString();
                                // On an empty name the dialog stays open with the error text and
                                // focus on the name field.
                                if (newFileName.length() == 0)
                                {
                                    errorText.setText("* " + getResources().getString(R.string.required_field));
                                    fileNameText.requestFocus();
                                    return;
                                }
                                //else
                                dialog.dismiss();

                                // "44100 Hz" becomes "44100 " after the unit is removed and
                                // "44100" after trimming, the bare number passed as the sample
                                // rate option.
                                String newSampleRate = selectedSampleRate.replaceAll("Hz", "");
                                newSampleRate = newSampleRate.trim();

                                // The player and its progress loop are torn down before the
                                // editing screen starts, so nothing keeps playing after this
                                // activity finishes.
                                progressSeekBar.removeCallbacks(progressUpdater);
                                if (mediaPlayer != null)
                                {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    paused = false;
                                }
                                // The result goes to the mute output directory with the typed name
                                // and an .mp3 extension.
                                String outputPath = FileNameUtils.buildFilePath(AppDirectories.mp3MuteDir, newFileName, ".mp3");


                                // The thumbs are read again at save time, so the range used is the
                                // one on screen when Save is pressed.
                                String leftValue = String.valueOf(mutePointBar.getSelectedLeftValue());
                                String rightValue = String.valueOf(mutePointBar.getSelectedRightValue());

                                // Both ms values are turned into seconds text for the filter,
                                // because its t variable is in seconds.
                                String startPosition = MediaUtils.formatSeconds(Long.valueOf(leftValue));
                                String endPosition = MediaUtils.formatSeconds(Long.valueOf(rightValue));

                                CmdModel cmdModel;
                                CmdModel.Builder builder = new CmdModel.Builder();
                                // -y lets an existing file at outputPath be overwritten without a
                                // prompt.
                                builder.addFlag("-y");

                                builder.addOption("-i", song.getPath());
                                // The volume filter is enabled only while t lies between the two
                                // positions and sets the volume to 0 there, so the rest of the
                                // song passes through unchanged.
                                builder.addOption("-af", "volume=enable='between(t," + startPosition + "," + endPosition + ")':volume=0");
                                builder.addOption("-"+Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(newSampleRate));
                                builder.addOption("-"+Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(selectedBitRate));
                                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), ( "title=" + newFileName ));
                                // The current year is written as the year tag of the output file.
                                builder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), ("year=" + Calendar.getInstance().get(Calendar.YEAR)));
                                builder.setOutput(outputPath);
                                cmdModel = builder.build();

                                // PerformCommand reads these static fields when it starts, so they
                                // must all be set before startActivity below.
                                PerformCommand.progressLabel = "Mute..";
                                PerformCommand.cmdModel = cmdModel;
                                PerformCommand.outputFilePath = outputPath;
                                PerformCommand.saveAsType = saveAsType;
                                // The full song length is passed on, since the output keeps the
                                // original length with only the span silenced.
                                PerformCommand.durationMillis = song.duration;

                                startActivity(new Intent(AudioMuteActivity.this, PerformCommand.class));
                                // This screen closes once the work is handed over, so back from
                                // the editing screen does not return here.
                                finish();
                            }
                        });
                        dialog.show();
                    }
                    else
                    {
                        // Shown when the span length equals the song length; the dialog does not
                        // open and nothing is saved.
                        MediaUtils.showAlertDialog(AudioMuteActivity.this, "" + getResources().getString(R.string.warning_mute_1));
                    }
                }
            });
            // Playback starts automatically once the screen is set up; the interstitial is
            // requested only when a network is present.
            startPlayback();
            if(MediaUtils.isNetworkConnected(this))
                AdHelper.showInterstitialAd(this);
        }
        else
        {
            // With no song the screen shows only this error and leaves every control unwired.
            MediaUtils.showAlertDialog(this,"" + getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Shared by the range bar and the four step buttons: both values are formatted from ms into
     * the start and end labels, and when a player exists it is moved to the span start and paused
     * so the user can play from there.
     */
    public final void updateRange(Number start, Number end)
    {
        String newStart = String.valueOf(start);
        String newEnd = String.valueOf(end);
        startPointView.setText(MediaUtils.formatTimecode(Long.valueOf(newStart)) + "");
        endPointView.setText(MediaUtils.formatTimecode(Long.valueOf(newEnd)) + "");
        if (mediaPlayer != null)
        {
            // The start is parsed as an int for seekTo and the seek bar, so it must be a whole
            // number of ms.
            mediaPlayer.seekTo(Integer.parseInt(newStart));
            progressSeekBar.setProgress(Integer.parseInt(newStart));
            // The label is read back from the player after seeking, so it shows the position the
            // player actually reports.
            currentTimeView.setText(MediaUtils.formatTimecode(Long.valueOf(mediaPlayer.getCurrentPosition())));
            if (mediaPlayer.isPlaying())
            {
                // pausePlayback sets paused, so the next tap on the play button resumes from the
                // new span start.
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    /**
     * Blurs the loaded album art on a background thread and swaps it into the art view on the main
     * thread.
     */
    final class ArtworkTask extends AsyncTask<Bitmap, Void, Drawable>
    {
        protected final void onPreExecute()
        {
        }

        @Override
        protected final Drawable doInBackground(Bitmap... bitmaps)
        {
            // Runs on the background thread; only the first bitmap passed to execute is used.
            return createDrawable(bitmaps);
        }

        @Override
        protected final void onPostExecute(Drawable drawable)
        {
            // A null result means the blur failed, and the sharp art already shown is kept.
            if (drawable != null)
            {
                if (albumArt.getDrawable() != null)
                {
                    // The current image and the blurred one are layered, and a transition of 0 ms
                    // switches straight to the blurred layer.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), drawable});
                    albumArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(0);
                }
                else
                {
                    albumArt.setImageDrawable(drawable);
                }
            }
        }

        /**
         * Any exception from the blur is printed and turned into a null result, which
         * onPostExecute skips.
         */
        private Drawable createDrawable(Bitmap... params)
        {
            Drawable drawable = null;
            try
            {
                drawable = MediaUtils.blurBitmap(params[0], AudioMuteActivity.this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return drawable;

        }
    }

    @Override
    public void onDestroy()
    {
        // The player, its progress loop and the audio focus are released here too, for a screen
        // closed other than by back or save.
        super.onDestroy();
        // The banner exists only when one was created in onCreate, hence the null check.
        if (adView != null)
        {
            adView.destroy();
        }
        if (progressSeekBar != null)
            progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null)
        {
            // onBackPressed and the save path have already released and cleared the player, so
            // this runs only when neither did.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Focus is given up only here; the back and save paths leave it held until the activity is
        // destroyed.
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Does nothing without a player; otherwise it marks the screen paused, pauses the player and
     * shows the play icon.
     */
    public final void pausePlayback()
    {
        if (mediaPlayer != null)
        {
            paused = true;
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    final void startPlayback()
    {
        // A replay after the song ended replaces the old player, which is released first.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = MediaUtils.createMediaPlayer(this);
        // A partial wake lock keeps the CPU running so playback continues while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Any progress loop from the old player is cancelled, and the bar is reset to 0 with its
        // maximum set to the song length.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        progressSeekBar.setMax(song.duration);
        // The listener is set before prepare so it is in place when preparing completes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public final void onPrepared(MediaPlayer mp)
            {
                mp.start();
                // The progress loop ends itself while nothing plays, so it starts only now.
                progressSeekBar.postDelayed(progressUpdater, 1);
            }
        });

        try
        {
            mediaPlayer.setDataSource(song.getPath());
            // prepare() is synchronous, so the prepared listener above fires and starts playback.
            // Audio focus is requested only after preparing succeeds; if the source fails, the
            // error is logged, no focus is taken, the player is dropped and the user is told.
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // catch the exception
        catch (Exception e)
        {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            // The failed player is released and cleared so later taps build a new one through
            // startPlayback.
            mediaPlayer.release();
            mediaPlayer = null;
            playPauseButton.setImageResource(R.drawable.ic_play_player);
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    @Override
    public void onBackPressed()
    {
        // The progress loop is cancelled first so it does not touch a released player.
        if (progressSeekBar != null)
            progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null)
        {
            // The player is stopped, reset, released and cleared, and the paused flag is cleared;
            // audio focus is given up later in onDestroy.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            this.mediaPlayer = null;
            paused = false;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar home button takes the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
