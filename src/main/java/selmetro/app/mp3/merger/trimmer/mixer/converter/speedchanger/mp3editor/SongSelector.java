/*
 * Lists the device's audio library so the user can pick one song, then sends that song to the
 * operation chosen by the ACTION extra. onCreate sets the title and optional banner, wires search
 * and the picker button, and starts loadSongs. loadSongs either runs SongLoadTask or asks for
 * storage permission, and onRequestPermissionsResult retries it. SongLoadTask fills the shared
 * songs and songAdapter fields and attaches them to the RecyclerView. Taps on list rows and files
 * returned by the picker both end in onSongSelected, which opens an editor, returns the song to
 * the caller, or builds a command for PerformCommand.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePickerBuilder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Implements the song-selected callback that list rows call once SongLoadTask registers this
 * activity as the adapter's listener; onActivityResult also calls it directly for picked files.
 */
public class SongSelector extends AppCompatActivity implements OnSongSelectedListener {
    private ImageView backButton;
    private TextView titleTextView;
    /**
     * Operation code read from the ACTION extra; it selects the toolbar title in onCreate and the
     * destination in onSongSelected. A missing key makes getInt return 0, which matches no branch,
     * so the layout's title stays and a tapped song triggers nothing.
     */
    private int action;
    private RecyclerView songRecyclerView;
    private SongAdapter songAdapter;
    /**
     * Full library list, assigned on the background thread by SongLoadTask; it is null until that
     * finishes, which is why the search code checks it before reading.
     */
    private ArrayList<SongModel> songs;
    private EditText searchEditText;
    /**
     * A single list reused for every search: it is cleared and refilled in place, and while a
     * query is active the adapter holds this same instance, so refilling it changes what the
     * adapter shows.
     */
    private ArrayList<SongModel> filteredSongs;
    /**
     * Created only when the action is not merge and the network is up, and only if AdHelper
     * returns a view; onDestroy releases it when present.
     */
    private com.facebook.ads.AdView adView;
    private LinearLayout topBannerLayout;
    private ImageView settingsButton;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        AdHelper.initialize();
        setContentView(R.layout.activity_song_selector);
        songRecyclerView = findViewById(R.id.SongRecyclerView);
        titleTextView = findViewById(R.id.ActivityTitleTextview);
        backButton = findViewById(R.id.ToolbarBackImageView);
        Bundle extras = getIntent().getExtras();
        action = extras.getInt("ACTION");
        // Each known code sets the title from its string resource: 111 cut, 4444 speed, 6666
        // convert, 3333 merge, 5554 mute, 7777 split, 8888 reverse, 999 bitrate, 1010 volume. Any
        // other value leaves the title as inflated.
        if(action==111){
            titleTextView.setText(getResources().getString(R.string.cut_text));
        } else if (action == 4444) {
            titleTextView.setText(getResources().getString(R.string.speed_text));
        }else if (action == 6666) {
            titleTextView.setText(getResources().getString(R.string.convert_text));
        }else if(action == 3333){
            titleTextView.setText(getResources().getString(R.string.merge_text));
        }
        else if (action == 5554) {
            titleTextView.setText(getResources().getString(R.string.mute_text));
        }
        else if (action == 7777) {
            titleTextView.setText(getResources().getString(R.string.split_text));
        }
        else if (action == 8888) {
            titleTextView.setText(getResources().getString(R.string.reverse_text));
        }else if (action == 999) {
            titleTextView.setText(getResources().getString(R.string.bitrate_text));
        }else if (action == 1010) {
            titleTextView.setText(getResources().getString(R.string.volume_text));
        }
        topBannerLayout = findViewById(R.id.TopBannerAdLayout);
        searchEditText = findViewById(R.id.SearchEditText);
        settingsButton = findViewById(R.id.AppSettingImageView);
        filteredSongs = new ArrayList<>();

        // The merge flow never gets a banner. For other actions the ad container is switched to
        // visible only after a banner view exists, so an offline start or a null view leaves it
        // untouched.
        if (action != 3333) {
            if (MediaUtils.isNetworkConnected(this)) {
                adView = AdHelper.createBannerAdView(this);
                if (adView != null) {
                    findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                    topBannerLayout.addView(adView);
                }
            }
        }
        // This button opens a file picker rather than a settings screen; its result comes back to
        // onActivityResult, where request code 978 is checked.
        settingsButton.setOnClickListener(v -> {
            FilePickerBuilder pickerBuilder = new FilePickerBuilder().withActivity(this);
            // (?i) makes the extension test case-insensitive and $ anchors it to the end, so
            // "Live.Track.FLAC" passes while "song.mp3.txt" does not.
            pickerBuilder.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
            FilePickerBuilder configuredBuilder = pickerBuilder.withRequestCode().withDefaults();
            configuredBuilder.title = getString(R.string.app_name);
            configuredBuilder.start();
        });
        // Loading starts before the watcher is attached; typing before the task finishes finds
        // songs or songAdapter still null, and the watcher skips those steps.
        loadSongs();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the matches from the full list instead of narrowing the
                // previous result, so deleting characters widens the matches again.
                String query = s.toString();
                filteredSongs.clear();
                if (!query.isEmpty()) {
                    if (filteredSongs == null) {
                        filteredSongs = new ArrayList<>();
                    }
                    // The adapter shows the filtered list even when nothing matches.
                    if (songAdapter != null) {
                        songAdapter.songs = filteredSongs;
                    }
                    if (songs != null) {
                        // Match the query against title, artist and album, ignoring case
                        for (int i = 0; i < songs.size(); i++) {
                            SongModel songModel = songs.get(i);
                            if (songModel.getTitle().toLowerCase().contains(query.toLowerCase()) || songModel.getArtist().toLowerCase().contains(query.toLowerCase()) || songModel.getAlbum().toLowerCase().contains(query.toLowerCase())) {
                                filteredSongs.add(songModel);
                            }
                        }
                    }
                } else {
                    // An empty query points the adapter back at the full list itself rather than a
                    // copy, so clearing the search restores every song.
                    if (songAdapter != null) {
                        songAdapter.songs = songs;
                    }
                }
                // The notify call runs on every edit, including one that yields no matches. In
                // that case the list shows empty.
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
        });
        backButton.setOnClickListener(v -> finish());
    }
    /**
     * On API 23 and above, loading runs only when both storage permissions are granted; otherwise
     * the system prompt is shown with request code 101 and loading waits for
     * onRequestPermissionsResult. Below API 23 permissions are granted at install time, so loading
     * starts directly.
     */
    private void loadSongs() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // doInBackground never reads its parameters; the empty string only satisfies the
                // raw AsyncTask execute signature.
                SongLoadTask loadSongsTask = new SongLoadTask();
                loadSongsTask.execute("");
            } else {

                ActivityCompat.requestPermissions(this, new String[]{

                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                        Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        } else {

            SongLoadTask loadSongsTask = new SongLoadTask();
            loadSongsTask.execute("");
        }
    }
    /**
     * Only requestCode 101 is handled. The first grant result, WRITE_EXTERNAL_STORAGE as requested
     * first, alone decides success; an empty array, which the platform delivers when the request
     * is interrupted, is treated as a denial and shows the dialog.
     */
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Granted", "hurray");
                SongLoadTask loadSongsTask = new SongLoadTask();
                loadSongsTask.execute("");
                return;
            }
            // The dialog cannot be dismissed. Its grant button calls loadSongs again, so the user
            // is asked again; its cancel button leaves this screen, so a permanent denial does not
            // keep the user here.
            new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)

                    .setTitle(getResources().getString(R.string.permission_text))

                    .setMessage("\n"+getResources().getString(R.string.permission_message_text)+"\n")

                    .setCancelable(false)

                    .setNegativeButton(getResources().getString(R.string.progress_dialog_cancel),(dialog, which) -> finish())

                    .setPositiveButton(getResources().getString(R.string.lets_grant),(dialog, which) -> {
                        loadSongs();
                    }).show();

        }
    }


    /**
     * Routes the chosen song by action. Most editors open their activity with the song; merge
     * hands it back to the caller; bitrate checks the extension first; convert and reverse ask for
     * a file name in a dialog and pass a built command to PerformCommand. A null song or null path
     * shows the generic warning instead.
     */
    @Override
    public void onSongSelected(final SongModel songModel, int i) {
        if(songModel!=null) {
            if(songModel.getPath()!=null) {
                // Cut passes only the path under "key"; the other editors pass the whole model
                // under "songmodel" as a Parcelable, so the cast throws ClassCastException if
                // SongModel is not Parcelable.
                if (action == 111) {
                    Intent intent = new Intent(SongSelector.this, Mp3Trimmer.class);
                    intent.putExtra("key", songModel.getPath());
                    startActivity(intent);
                }
                else if(action == 3333) {
                    // Merge ends this screen with RESULT_OK, so the activity that started it for a
                    // result receives the song under "selectedaudio"; no new screen opens.
                    Intent mergeIntent = new Intent();
                    mergeIntent.putExtra("selectedaudio", (Parcelable) songModel);
                    setResult(RESULT_OK, mergeIntent);
                    finish();
                }else if (action == 4444) {
                    Intent speedIntent = new Intent(SongSelector.this, SpeedChangerActivity.class);
                    speedIntent.putExtra("songmodel",(Parcelable) songModel);
                    startActivity(speedIntent);
                    // Passing 0 for both animations switches screens without the enter and exit
                    // transitions.
                    overridePendingTransition(0,0);
                } else if (action == 5554) {
                    Intent muteIntent = new Intent(SongSelector.this, AudioMuteActivity.class);
                    muteIntent.putExtra("songmodel",(Parcelable) songModel);
                    startActivity(muteIntent);
                    overridePendingTransition(0,0);
                }else if (action == 1010) {
                    Intent volumeIntent = new Intent(SongSelector.this, AudioVolumeActivity.class);
                    volumeIntent.putExtra("songmodel",(Parcelable) songModel);
                    startActivity(volumeIntent);
                    overridePendingTransition(0,0);
                }else if (action == 7777) {
                    Intent splitIntent = new Intent(SongSelector.this, AudioSplitActivity.class);
                    splitIntent.putExtra("songmodel",(Parcelable) songModel);
                    startActivity(splitIntent);
                    overridePendingTransition(0,0);
                }
                else if (action == 999) {
                    try {
                        // The extension is everything from the last dot to the end, dot included:
                        // "/music/live.set/track.mp3" gives ".mp3", because only the last dot
                        // counts.
                        String ext = songModel.getPath().substring(songModel.getPath().lastIndexOf("."), songModel.getPath().length());
                        // contentEquals is case-sensitive, so "track.MP3" yields ".MP3" and gets
                        // the bitrate warning like any format other than mp3 and m4a.
                        if(ext.contentEquals(".mp3")|| ext.contentEquals(".m4a")){
                            Intent bitrateIntent = new Intent(SongSelector.this, AudioBitrateActivity.class);
                            bitrateIntent.putExtra("songmodel", (Parcelable) songModel);
                            startActivity(bitrateIntent);
                            overridePendingTransition(0, 0);
                        }else{
                            MediaUtils.showAlertDialog(this,""+getResources().getString(R.string.bitrate_warn));
                        }
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                        MediaUtils.showAlertDialog(this,""+getResources().getString(R.string.bitrate_warn));
                    }

                }
                else if(action == 6666){
                    // The interstitial is requested before the save dialog is built, and only when
                    // a network connection is reported.
                    if (MediaUtils.isNetworkConnected(this)) {
                        AdHelper.showInterstitialAd(this);
                    }
                    final Dialog dialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.mp3_converter_savedialog);

                    final EditText ringtoneNameEdittext = dialog.findViewById(R.id.filename);
                    final Spinner spinner = dialog.findViewById(R.id.FileTypeSpinner);
                    final Spinner bitrateSpinner = dialog.findViewById(R.id.SampleRateSpinner);
                    // The name field is prefilled from the song title and "convert" through
                    // MediaUtils, so the user can save without typing.
                    ringtoneNameEdittext.setText(MediaUtils.buildFileName(songModel.getTitle(),
                            "convert"));
                    final Button save = dialog.findViewById(R.id.save);
                    Button cancel = dialog.findViewById(R.id.cancel);
                    final TextView error_text = dialog.findViewById(R.id.mp3CutnameError);
                    final Spinner setAsSpinner = dialog.findViewById(R.id.ringtone_type);
                    // This order fixes the save-as code read on save: the selected position plus
                    // one gives Music 1, Alarm 2, Notification 3, Ringtone 4.
                    ArrayList<String> ringtoneType = new ArrayList<>();
                    ringtoneType.add(getResources().getString(R.string.type_music));
                    ringtoneType.add(getResources().getString(R.string.type_alarm));
                    ringtoneType.add(getResources().getString(R.string.type_notification));
                    ringtoneType.add(getResources().getString(R.string.type_ringtone));
                    ArrayAdapter<String> ringtypeSpinnerAdapter = new ArrayAdapter<>(SongSelector.this, R.layout.spinner_view_one, ringtoneType);
                    ringtypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                    setAsSpinner.setAdapter(ringtypeSpinnerAdapter);
                    // The chosen string becomes both the output extension and the key that picks
                    // the command branch on save.
                    ArrayList<String> fileTypes = new ArrayList<>();
                    fileTypes.add("mp3");
                    fileTypes.add("wav");
                    fileTypes.add("aac");
                    fileTypes.add("m4a");
                    // The chosen string is passed unchanged as the value of the bitrate option,
                    // for example "128k", in the m4a and aac branches.
                    ArrayList<String> bitrateTypes = new ArrayList<>();
                    bitrateTypes.add("32k");
                    bitrateTypes.add("64k");
                    bitrateTypes.add("128k");
                    bitrateTypes.add("192k");
                    populateSpinner(spinner,fileTypes);
                    populateSpinner(bitrateSpinner, bitrateTypes);
                    dialog.show();
                    cancel.setOnClickListener(v -> dialog.dismiss());
                    save.setOnClickListener(v -> {
                        // Spinner values are read when save is tapped, not when the dialog opens,
                        // so the last choices made win.
                        String fileName = ringtoneNameEdittext.getText().toString().trim();
                        String fileType = spinner.getSelectedItem().toString();
                        String bitrate = bitrateSpinner.getSelectedItem().toString();
                        int saveAs = setAsSpinner.getSelectedItemPosition() + 1;
                        // A name of only spaces trims to empty and is rejected like an empty one;
                        // the dialog then stays open with the error shown.
                        if (fileName.length() != 0) {
                            dialog.dismiss();
                            // For type "aac" the extension argument becomes ".aac"; FileNameUtils
                            // joins it with the typed name inside the converter directory.
                            String path = FileNameUtils.buildFilePath(AppDirectories.mp3ConverterDir, fileName, "."
                                    .concat(String.valueOf(fileType)));
                            CmdModel.Builder cmdModel=new CmdModel.Builder();
                            // m4a goes to the middle branch and aac to the inner else; mp3 and wav
                            // skip this block and use the outer else.
                            if (fileType.equals("m4a") || fileType.equals("aac")) {
                                if(fileType.equals("mp3")){

                                    cmdModel.addFlag("-y");

                                    cmdModel.addOption("-i", songModel.getPath());

                                    cmdModel.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album="+
                                            getResources().getString(R.string.app_name));

                                    cmdModel.setOutput(path);

                                }else if(fileType.equals("m4a")) {

                                    // The m4a and aac branches add the same options in the same
                                    // order, including the bitrate option with the spinner value,
                                    // so the two outputs differ only in their file extension.
                                    cmdModel.addFlag("-y");

                                    cmdModel.addOption("-i", songModel.getPath());

                                    cmdModel.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"),String.valueOf(bitrate));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album="+
                                            getResources().getString(R.string.app_name));

                                    cmdModel.setOutput(path);

                                }
                                else {

                                    cmdModel.addFlag("-y");

                                    cmdModel.addOption("-i", songModel.getPath());

                                    cmdModel.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_catag"), Mp3EditorApplication.getSecureKey("cnvrt_aactag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"),String.valueOf(bitrate));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("cnvrt_tag"), Mp3EditorApplication.getSecureKey("cnvrt_tag_value"));

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");

                                    cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album="+
                                            getResources().getString(R.string.app_name));

                                    cmdModel.setOutput(path);

                                }
                            }
                            else{

                                // mp3 and wav outputs use the mixer key pair in place of the cnvrt
                                // and bitrate options, and write album metadata before artist.
                                cmdModel.addFlag("-y");

                                cmdModel.addOption("-i", songModel.getPath());

                                cmdModel.addFlag("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));

                                cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));

                                cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);

                                cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album="+
                                        getResources().getString(R.string.app_name));

                                cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Converter");

                                cmdModel.setOutput(path);

                            }
                            // PerformCommand reads these static fields when it starts, so all of
                            // them must be set before startActivity.
                            PerformCommand.cmdModel = cmdModel.build();
                            PerformCommand.progressLabel = "Converting...";
                            PerformCommand.outputFilePath = path;
                            PerformCommand.saveAsType = saveAs;
                            PerformCommand.durationMillis = songModel.duration;
                            startActivity(new Intent(SongSelector.this, PerformCommand.class));
                            // finish removes the selector from the back stack, so leaving
                            // PerformCommand does not return here.
                            finish();

                        } else {
                            error_text.setText(getResources().getString(R.string.filename_validation));
                            ringtoneNameEdittext.requestFocus();
                        }
                    });
                }
                 else if (action == 8888) {

                    // Reverse reuses the merge save dialog and hides its bitrate layout, sample
                    // rate and bitrate spinners and format label, leaving only the name field and
                    // the save-as type.
                    final Dialog dialog = new Dialog(SongSelector.this, R.style.Mp3EditorDialog);

                    dialog.setContentView(R.layout.merge_filesavedialog);

                    final EditText ringtoneNameEdittext = dialog.findViewById(R.id.filename);

                    final Button save = dialog.findViewById(R.id.save);

                    Button cancel = dialog.findViewById(R.id.cancel);

                    final Spinner setAsSpinner = dialog.findViewById(R.id.ringtone_type);

                    LinearLayout bitrateLayout = dialog.findViewById(R.id.BitrateDialogLayout);

                    TextView formatRateLabel = dialog.findViewById(R.id.FormateRateLabel);
                    Spinner sampleRateSpin = dialog.findViewById(R.id.SampleRateSpinner);
                    Spinner bitrateSpin = dialog.findViewById(R.id.BitrateSpinner);
                    bitrateLayout.setVisibility(View.GONE);
                    bitrateSpin.setVisibility(View.GONE);
                    sampleRateSpin.setVisibility(View.GONE);
                    formatRateLabel.setVisibility(View.GONE);

                    ArrayList<String> ringtoneType = new ArrayList<>();

                                // Same order as the convert dialog, so the save-as code again runs
                                // from Music 1 to Ringtone 4.
                                ringtoneType.add(getResources().getString(R.string.type_music));

                    ringtoneType.add(getResources().getString(R.string.type_alarm));

                    ringtoneType.add(getResources().getString(R.string.type_notification));

                    ringtoneType.add(getResources().getString(R.string.type_ringtone));

                    ArrayAdapter<String> ringtypeSpinnerAdapter = new ArrayAdapter<>(SongSelector.this, R.layout.spinner_view_one, ringtoneType);

                    ringtypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_view_second);

                    setAsSpinner.setAdapter(ringtypeSpinnerAdapter);

                    // The name field is prefilled from the song title and " reverse " through
                    // MediaUtils.
                    ringtoneNameEdittext.setText(MediaUtils.buildFileName(songModel.getTitle(), " reverse "));

                    final TextView error_text = dialog.findViewById(R.id.mp3CutnameError);

                    dialog.show();

                    cancel.setOnClickListener(v -> dialog.dismiss());
                    save.setOnClickListener(v -> {

                        String fileName = ringtoneNameEdittext.getText().toString().trim();

                        // No file type is chosen here, since the output extension is fixed below.
                        int saveAs = setAsSpinner.getSelectedItemPosition() + 1;

                        if (fileName.length() != 0) {

                            dialog.dismiss();

                            // Reversed output is always written as .mp3 in the reverser directory,
                            // whatever the input format.
                            String path = FileNameUtils.buildFilePath(AppDirectories.mp3ReverserDir, fileName, ".mp3");

                            CmdModel.Builder cmdModel=new CmdModel.Builder();

                            cmdModel.addFlag("-y");

                            cmdModel.addOption("-i", songModel.getPath());

                            cmdModel.addOption("-af", "areverse");

                            cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");

                            cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);

                            cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album="+
                                    getResources().getString(R.string.app_name));

                            cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Reverser");

                            // The year tag is the device's current calendar year at the moment
                            // save is tapped.
                            cmdModel.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "year="+
                                    Calendar.getInstance().
                                            get(Calendar.YEAR));

                            cmdModel.setOutput(path);


                            PerformCommand.cmdModel = cmdModel.build();

                            // Apart from the label, the handoff matches the convert path: the
                            // command, output path, save-as code and song duration are all set
                            // before the activity starts.
                            PerformCommand.progressLabel = "Reversing...";

                            PerformCommand.outputFilePath = path;

                            PerformCommand.saveAsType = saveAs;

                            PerformCommand.durationMillis = songModel.duration;

                            startActivity(new Intent(SongSelector.this, PerformCommand.class));

                            finish();

                        } else {
                            // Unlike convert, the error uses the required_field string with a "* "
                            // prefix.
                            error_text.setText("* " + getResources().getString(R.string.required_field));

                            ringtoneNameEdittext.requestFocus();

                        }

                    });

                }

            }else{
                MediaUtils.showAlertDialog(this,""+getResources().getString(R.string.wrong_warning));
            }
        }
        else{
            MediaUtils.showAlertDialog(this,""+getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Handles only a successful result with request code 978; cancelled results and other request
     * codes are ignored without a message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Result of the file picker started from the settings button
        if (resultCode == RESULT_OK && requestCode == 978) {


            if (intent != null) {
                // The picker returns the chosen path under "result_file_path"; SongLoader builds a
                // model from it, and a non-empty path sends it through onSongSelected with index
                // 0, so picked files follow the same action routing as list taps.
                SongModel songModel = SongLoader.loadSong(intent.getStringExtra("result_file_path"), this);
                if (!songModel.getPath().isEmpty()) {
                    onSongSelected(songModel, 0);
                }
            }
            else{
                // A successful result without data shows the generic warning.
                MediaUtils.showAlertDialog(this,""+getResources().getString(R.string.wrong_warning));
            }
        }
    }

    /**
     * doInBackground fills songs and creates songAdapter off the main thread; onPostExecute then
     * runs on the main thread, where it is allowed to touch the RecyclerView.
     */
    final class SongLoadTask extends AsyncTask {
        private SongLoadTask() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            // An empty library leaves the RecyclerView without an adapter or layout manager, so
            // nothing appears; the adapter object still exists, so the search watcher can swap its
            // lists.
            if (songs.size() > 0) {
                songRecyclerView.setAdapter(songAdapter);
                // The listener is set only here, after loading, so row taps reach onSongSelected
                // once the list is attached.
                songAdapter.listener = SongSelector.this;
                songRecyclerView.setLayoutManager(new LinearLayoutManager(SongSelector.this));
                songRecyclerView.addItemDecoration(new DividerItemDecoration(SongSelector.this, DividerItemDecoration.VERTICAL));
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // SongLoader runs with this activity as context and its list is kept in the shared
            // songs field that the search filter reads.
            songs = SongLoader.loadSongs(SongSelector.this);
            songAdapter = new SongAdapter(SongSelector.this, songs);
            return "Executed";
        }
    }
    /**
     * Fills a spinner with the given strings and draws both the closed view and the dropdown rows
     * in colorAccent. The casts require the root views of spinner_view_one and spinner_view_second
     * to be TextViews, otherwise they throw ClassCastException.
     */
    private void populateSpinner(Spinner spinner,ArrayList<String> items) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_one, items) {
            public View getView(int i, View view, ViewGroup viewGroup) {
                View itemView = super.getView(i, view, viewGroup);
                ((TextView) itemView).setTextColor(getResources().getColor(R.color.colorAccent));
                return itemView;
            }

            public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                View dropDownView = super.getDropDownView(i, view, viewGroup);
                ((TextView) dropDownView).setTextColor(getResources().getColor(R.color.colorAccent));
                return dropDownView;
            }
        };
        // The closed spinner uses spinner_view_one and the open list uses spinner_view_second,
        // matching the save-as spinner in the dialogs.
        arrayAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(arrayAdapter);
    }
    /**
     * The toolbar's home button acts as back; any other item goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        super.onBackPressed();
        return true;
    }
    /**
     * Destroying the banner when the screen closes releases the ad view's resources; when no
     * banner was made, nothing is done.
     */
    public void onDestroy() {
        super.onDestroy();
        if (adView!=null){
            adView.destroy();
        }
    }
}
