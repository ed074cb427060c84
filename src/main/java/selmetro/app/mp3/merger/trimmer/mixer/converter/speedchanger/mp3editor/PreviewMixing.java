/*
 * Previews two songs together and builds a command to mix them. onCreate reads a song list from
 * the launching intent and shows art, titles and durations for the first two entries. It starts
 * both songs in separate MediaPlayers, so the user can hear them together while two seek bars
 * change each player's volume and two radio buttons choose shortest or longest mode. Tapping Mix
 * opens a save dialog, and a valid name leads to mixAndSave. mixAndSave releases the players,
 * turns the bar positions, track lengths and mode into a CmdModel, and hands it to PerformCommand
 * through static fields before starting that activity. The players are released by whichever of
 * back press, mixAndSave or onDestroy runs first, and nulling them stops a second release.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEWaveAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Setup before mixing..
 * allow to adjust volume, mixing type
 **/
public class PreviewMixing extends AppCompatActivity {
    /**
     * Songs passed in under "MixerList". Display, playback and the command read only indexes 0 and
     * 1, so the list must hold at least two entries.
     */
    private ArrayList<SongModel> songs;

    /*view elements*/
    private ImageView firstImage;
    private ImageView secondImage;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView firstDuration;
    private TextView secondDuration;
    private SeekBar firstVolumeSeekBar;
    private SeekBar secondVolumeSeekBar;
    /**
     * Preview players for the two songs. Each is set to null once released, so the other release
     * paths and the seek listeners can tell it is gone.
     */
    private MediaPlayer firstPlayer, secondPlayer;
    private LinearLayout mixLayout, cancelLayout;
    private RadioButton shortRadio, longRadio;
    /**
     * Holds "Shortest Audio" or "Longest Audio", written by the radio listeners and compared in
     * mixAndSave with contentEquals, which needs it to be non-null.
     */
    private String mixMode;

    private BMPEWaveAnimation visualizer;

    /**
     * Kept as a field so onDestroy can abandon the audio focus that onCreate requests.
     */
    private AudioManager audioManager;
    private ImageView toolbarBackImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_preview_mixing);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.mix_text);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // init songs that need to mix
        songs = getIntent().getParcelableArrayListExtra("MixerList");

        // init view elements
        firstImage = (ImageView) findViewById(R.id.previewImageFirst);
        secondImage = (ImageView) findViewById(R.id.PreviewSecondImageView);

        firstTitle = (TextView) findViewById(R.id.FirstSong_title);
        secondTitle = (TextView) findViewById(R.id.SecondSong_title);

        firstVolumeSeekBar = (SeekBar) findViewById(R.id.FirstVolumeSeekbar);
        secondVolumeSeekBar = (SeekBar) findViewById(R.id.SecondVolumeSeekbar);

        visualizer = (BMPEWaveAnimation) findViewById(R.id.visualizer);

        mixLayout = (LinearLayout) findViewById(R.id.mixLinearlayout);
        cancelLayout = (LinearLayout) findViewById(R.id.CancelLinearlayout);

        shortRadio = (RadioButton) findViewById(R.id.ShortRadioButton);
        longRadio = (RadioButton) findViewById(R.id.LongestRadioButton);

        toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        firstDuration = (TextView) findViewById(R.id.FirstSongDurationTextView);
        secondDuration = (TextView) findViewById(R.id.SecondSongDurationTextView);

        visualizer.setColor(getResources().getColor(R.color.colorAccent));
        Typeface myFont = Typeface.createFromAsset(getAssets(), "Regular.ttf");
        shortRadio.setTypeface(myFont);
        longRadio.setTypeface(myFont);

        // load album arts
        Glide.with(PreviewMixing.this)
                .load(MediaUtils.getAlbumArtUri(songs.get(0).songId, songs.get(0).albumId)
                        .toString())
                .placeholder(getResources().getDrawable(R.drawable.ic_default_image))
                .error(getResources().getDrawable(R.drawable.ic_default_image))
                .into(firstImage);

        // Loads the second song's art the same way. The placeholder and error drawables are both
        // the default image, so a song without art still shows a picture.
        Glide.with(PreviewMixing.this)
                .load(MediaUtils.getAlbumArtUri(songs.get(1).songId, songs.get(1).albumId)
                        .toString())
                .placeholder(getResources().getDrawable(R.drawable.ic_default_image))
                .error(getResources().getDrawable(R.drawable.ic_default_image))
                .into(secondImage);

        // display song titles,default volume value, duration etc
        firstTitle.setText(songs.get(0).getTitle());
        secondTitle.setText(songs.get(1).getTitle());
        // Set before any listener is attached, so no callback runs. Both players start at their
        // own default volume until the user first moves a bar.
        firstVolumeSeekBar.setProgress(50);
        secondVolumeSeekBar.setProgress(50);
        // The duration label is formatted from the same value later used as the length in
        // milliseconds.
        firstDuration.setText("" + MediaUtils.formatDuration(Long.valueOf(songs.get(0).duration)));
        secondDuration.setText("" + MediaUtils.formatDuration(Long.valueOf(songs.get(1).duration)));

        // The interstitial is only requested when MediaUtils reports a network connection.
        if (MediaUtils.isNetworkConnected(this)) {
            AdHelper.showInterstitialAd(this);
        }

        // setup audio player
        firstPlayer = MediaUtils.createMediaPlayer(this);
        secondPlayer = MediaUtils.createMediaPlayer(this);

        // gesture controls
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A partial wake lock keeps the CPU awake for playback when the screen turns off, and
        // STREAM_MUSIC ties playback to the media volume.
        firstPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This prepared listener is the only place in the class that starts the first player; the
        // second player gets the same listener below.
        firstPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });

        secondPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        secondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });

        // Both data sources are set before either player is prepared. Any exception here is only
        // logged, so a bad path leaves the screen open with no preview, and the focus request,
        // which comes last, is skipped.
        try {
            firstPlayer.setDataSource(songs.get(0).getAlbum());
            secondPlayer.setDataSource(songs.get(1).getAlbum());
            firstPlayer.prepare();//Prepare audio
            secondPlayer.prepare();
            audioManager.requestAudioFocus
                    (null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }

        // set volume adjustment of 2 audios
        firstVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores programmatic changes, so only the user's own drags
                // change what is heard. The curve affects the preview only; mixAndSave reads the
                // raw progress and divides it by 100.
                if (fromUser) {
                    // Maps progress onto a log curve so the first steps change loudness least.
                    // With the bar's maximum of 50, progress 0 gives log(51)/log(51) = 1, so
                    // volume 0; progress 25 gives about 0.83, so volume about 0.17; progress 50
                    // gives log(1) = 0, so volume 1.
                    final int maxVolume = 50;

                    double log1 = Math.log(maxVolume + 1 - progress) / Math.log(maxVolume + 1);
                    float volume = (float) (1 - log1);
                    // The player is null after back press or mixAndSave has released it.
                    if (firstPlayer != null) {
                        firstPlayer.setVolume(volume, volume);
                    }
                }
            }
        });

        secondVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same log curve as the first bar: progress 0 is silent, 25 is about 0.17 and
                    // 50 is full volume.
                    final int maxVolume = 50;

                    double log1 = Math.log(maxVolume + 1 - progress) / Math.log(maxVolume + 1);
                    float volume = (float) (1 - log1);
                    if (secondPlayer != null) {
                        secondPlayer.setVolume(volume, volume);
                    }
                }
            }
        });

        // gesture controls
        shortRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears the other button by hand so at most one of the pair reads as checked.
                // mixMode takes this button's label whenever this listener runs, whether isChecked
                // is true or false.
                longRadio.setChecked(false);
                shortRadio.setChecked(isChecked);
                mixMode = "Shortest Audio";
            }
        });

        longRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shortRadio.setChecked(false);
                longRadio.setChecked(isChecked);
                mixMode = "Longest Audio";
            }
        });

        // Runs after the listeners are attached, so if this changes the button's state the long
        // listener sets mixMode. mixAndSave reads mixMode, so it needs a value before Mix is
        // tapped.
        longRadio.setChecked(true);

        mixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create a popup dialog to let user to set mixed audio info and property
                // filename, ringtone type; bitrate and sample rate are hidden
                final Dialog dialog = new Dialog(PreviewMixing.this, R.style.Mp3EditorDialog);
                // A new dialog is built on every tap of the Mix area, so it always starts with the
                // default name and the first type selected.
                dialog.setContentView(R.layout.merge_filesavedialog);

                final EditText fileNameText = (EditText) dialog.findViewById(R.id.filename);
                Button save = (Button) dialog.findViewById(R.id.save);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                final Spinner ringtoneType = (Spinner) dialog.findViewById(R.id.ringtone_type);
                LinearLayout bitrateLayout = (LinearLayout) dialog.findViewById(R.id.BitrateDialogLayout);
                TextView formatRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);

                Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                Spinner bitRateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

                // Only the name field and the type spinner stay visible. Nothing in this class
                // reads the hidden bitrate and sample rate spinners.
                bitrateLayout.setVisibility(View.GONE);
                bitRateSpinner.setVisibility(View.GONE);
                sampleRateSpinner.setVisibility(View.GONE);
                formatRateLabel.setVisibility(View.GONE);
                // init Spinner List
                List<String> list = new ArrayList<String>();
                // The order of these four entries fixes the type numbers that the save handler
                // computes from the selected position.
                list.add(getResources().getString(R.string.type_music));
                list.add(getResources().getString(R.string.type_alarm));
                list.add(getResources().getString(R.string.type_notification));
                list.add(getResources().getString(R.string.type_ringtone));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>
                        (PreviewMixing.this, R.layout.spinner_view_one, list);
                dataAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                ringtoneType.setAdapter(dataAdapter);
                // default data display song title
                fileNameText.setText(MediaUtils.buildFileName(songs.get(1).getTitle(), " Mixer"));
                final TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Trimmed, so a name of only spaces counts as empty.
                        String fileName = fileNameText.getText().toString().trim();

                        // Spinner positions start at zero, so this gives 1 for Music, 2 for Alarm,
                        // 3 for Notification and 4 for Ringtone. The number ends up in
                        // PerformCommand.saveAsType.
                        int saveAsType = ringtoneType.getSelectedItemPosition() + 1;

                        /* data validator */
                        if (!(fileName.length() == 0)) {
                            // The dialog is dismissed before mixAndSave because that method
                            // finishes this activity, and the dialog should not stay attached to
                            // it.
                            dialog.dismiss();
                            mixAndSave(fileName, saveAsType);
                        } else {
                            // On an empty name the dialog stays open, shows the error text and
                            // moves focus back to the name field.
                            errorText.setText(getResources().getString(R.string.filename_validation));
                            fileNameText.requestFocus();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Rounds to two decimals by way of a formatted string: 0.333 formats as "0.33" and parses to
     * 0.33f. Locale.US forces a dot as the separator, which Float.parseFloat needs; a comma locale
     * would produce "0,33".
     */
    private static float roundTwoDecimals(float data) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", data));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // when start a new activity, stop playing, release every instances
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }

        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives back the transient focus requested in onCreate, with the same (null) listener.
        audioManager.abandonAudioFocus(null);

        // Players are still non-null here only if neither back press nor mixAndSave released them,
        // for example when the system destroys the activity directly.
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }

        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
    }

    /**
     * Builds the mix command and hands it off. The steps run in order: release the preview
     * players, read both bar positions, pick the output length from mixMode, convert lengths to
     * whole seconds, scale the volumes, build the CmdModel, then set PerformCommand's fields,
     * start it and finish. fileName is non-empty and ringtoneType is the 1-based type from the
     * dialog.
     */
    private void mixAndSave(String fileName, int ringtoneType) {
        // when start a new activity, stop playing, release every instances
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }

        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }

        // Progress values are turned into text and parsed back below. With the default position of
        // 50, each becomes 0.5 after dividing by 100.
        String firstStreamVolume = String.valueOf(firstVolumeSeekBar.getProgress());
        String secondStreamVolume = String.valueOf(secondVolumeSeekBar.getProgress());

        int durationMillis = 0;

        // collect paths of the audios to mix
        ArrayList<String> paths = new ArrayList<>();

        // Collects the getAlbum() value of every song, but only the first two paths go into the
        // command.
        for (int i = 0; i < songs.size(); i++) {
            paths.add(songs.get(i).getAlbum());
        }

        // Stays empty if mixMode matches neither label, and the command then takes the else branch
        // below.
        String durationParams = "";

        // shortest audio
        if (mixMode.contentEquals("Shortest Audio")) {
            durationParams = "shortest";
            // duration is the track length in milliseconds. Shortest mode keeps the
            // smaller of the two lengths.
            durationMillis = songs.get(0).duration <= songs.get(1).duration ?
                    songs.get(0).duration : 0;
            // Example with lengths 180000 and 120000 ms: the first test fails and gives 0, and the
            // second test picks 120000. With equal lengths, the first test keeps songs.get(0)'s
            // value and the second leaves it unchanged.
            durationMillis =
                    songs.get(1).duration < songs.get(0).duration ?
                            songs.get(1).duration : durationMillis;
        }

        // longest audio
        if (mixMode.contentEquals("Longest Audio")) {
            durationParams = "longest";
            // Longest mode mirrors the shortest case: with 180000 and 120000 the first test keeps
            // 180000 and the second leaves it; if the second song is longer, its length replaces
            // the value. The result becomes PerformCommand.durationMillis.
            durationMillis = songs.get(0).duration >= songs.get(1).duration ?
                    songs.get(0).duration : 0;
            durationMillis =
                    songs.get(1).duration > songs.get(0).duration ?
                            songs.get(1).duration : durationMillis;
        }

        // The output is an .mp3 file named by the user inside AppDirectories.mixedSongDir.
        String songPath =
                FileNameUtils.buildFilePath(AppDirectories.mixedSongDir, fileName, ".mp3");

        // set duration of the audio
        Double startMillis = 0.000;
        Double endMillis = 0.000;

        // set end duration
        Double maxEndTime = (double) songs.get(0).duration;
        Double maxEndTimeSecond = (double) songs.get(1).duration;

        // Converts milliseconds to whole seconds by truncation. startMillis and endMillis are 0,
        // so nStartTime and nEndTime are 0, while a track of 125700 ms gives 125. Each start:end
        // pair goes into the command for its input.
        int nStartTime = (int) (startMillis / 1000);
        int nEndTime = (int) (endMillis / 1000);
        int nMaxEndTime = (int) (maxEndTime / 1000);
        int nMaxEndTimeSecond = (int) (maxEndTimeSecond / 1000);

        //set rough volumes of the 2 audios
        float firstVolume = 0.5f;
        float secondVolume = 0.5f;

        // Each volume is the bar progress divided by 100 and rounded to two places, so 37 gives
        // 0.37 and 50 gives 0.5. The 0.5 defaults remain if anything here throws.
        try {
            float streamVolume = Float.parseFloat(firstStreamVolume);
            float scndStreamVolume = Float.parseFloat(secondStreamVolume);
            float roundedFirstVolume = roundTwoDecimals(streamVolume / 100);
            secondVolume = roundTwoDecimals(scndStreamVolume / 100);
            firstVolume = roundedFirstVolume;
        } catch (Exception e) {
            // keep the default volumes
        }

        CmdModel.Builder cmdBuilder = new CmdModel.Builder();

        // "-y" comes first, then the two inputs in song order, so the first input is songs.get(0)
        // and the second is songs.get(1).
        cmdBuilder.addFlag("-y");

        cmdBuilder.addOption("-i",paths.get(0));
        cmdBuilder.addOption("-i", paths.get(1));

        // Both branches build the same arguments from keys looked up by name through
        // Mp3EditorApplication.getSecureKey. They differ in the key added after the second volume
        // (mixer_longest_cmd or mixer_shortest_cmd) and in the order of the title and year
        // metadata. The first long argument joins both second-based ranges and both volumes into
        // one string, with the first volume's part labelled [a0].
        if (durationParams.equals("longest")){
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_first")), Mp3EditorApplication.getSecureKey("mixer_atrim_cmd") + "=" + nStartTime + ":" + nMaxEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureKey("mixer_atrim_cmd_second") + "=" + nEndTime + ":" + nMaxEndTimeSecond + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd") + "=" + firstVolume + "[a0];" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd_second") + "=" + secondVolume + Mp3EditorApplication.getSecureKey("mixer_longest_cmd"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_second")), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
            cmdBuilder.addFlag("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_third")), Mp3EditorApplication.getSecureKey("mixer_fourth"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_accmd")), "2");
            // Metadata entries: title is the chosen file name, year is the current calendar year,
            // album is the app name string and artist is a fixed label.
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "title=" + fileName);
            Calendar calendar = Calendar.getInstance();
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "year=" + calendar.get(Calendar.YEAR));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "album=" + getResources().getString(R.string.app_name));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "artist=" + "Audio Mixer");

        } else {
            // Any mode other than "longest", including an empty durationParams, uses this branch.
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_first")), Mp3EditorApplication.getSecureKey("mixer_atrim_cmd") + "=" + nStartTime + ":" + nMaxEndTime + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd") + ";" + Mp3EditorApplication.getSecureKey("mixer_atrim_cmd_second") + "=" + nEndTime + ":" + nMaxEndTimeSecond + "," + Mp3EditorApplication.getSecureKey("mixer_seven_cmd_second") + ";" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd") + "=" + firstVolume + "[a0];" + Mp3EditorApplication.getSecureKey("mixer_volume_cmd_second") + "=" + secondVolume + Mp3EditorApplication.getSecureKey("mixer_shortest_cmd"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_second")), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
            cmdBuilder.addFlag("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_third")), Mp3EditorApplication.getSecureKey("mixer_fourth"));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("mixer_accmd")), "2");
            Calendar calendar = Calendar.getInstance();
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "year=" + calendar.get(Calendar.YEAR));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "title=" + fileName);
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "album=" + getResources().getString(R.string.app_name));
            cmdBuilder.addOption("-"+(Mp3EditorApplication.getSecureKey("metadata_tag")), "artist=" + "Audio Mixer");
        }

        // The output path is set last, after all options.
        cmdBuilder.setOutput(songPath);
        CmdModel cmdModel = cmdBuilder.build();

        // Values reach PerformCommand through static fields, all assigned before startActivity so
        // they are in place when that activity is created.
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.outputFilePath = songPath;
        PerformCommand.progressLabel = "Mixing...";
        PerformCommand.saveAsType = ringtoneType;
        PerformCommand.durationMillis = durationMillis;

        Intent intent = new Intent(this, PerformCommand.class);
        startActivity(intent);
        // The players are already null at this point, so the onDestroy that follows only abandons
        // audio focus.
        finish();
    }
}
