/*
 * Lets the user pick two songs for mixing, either by tapping rows of a searchable song list or by
 * choosing a file in a file picker, and hands the pair to PreviewMixing. Songs load off the UI
 * thread once storage permission is held (or at once below Android M), and the loaded list feeds a
 * SongAdapter whose selection callback fills the first free slot. Each slot is a one-song list
 * plus a TextView with the title, and an empty title is what marks a slot as free. The mix button
 * rebuilds mixerList from both slots, starts the preview when it holds two songs, then empties
 * both slots.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePickerBuilder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's OnSongSelectedListener, which LoadSongsTask.onPostExecute assigns, so row
 * taps arrive in onSongSelected.
 */
public class Mp3Mixer extends AppCompatActivity implements OnSongSelectedListener {

    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private TextView titleTextView;
    private RecyclerView songRecyclerView;
    /**
     * Search results, refilled on each keystroke and handed to the adapter while the query is
     * non-empty.
     */
    private ArrayList<SongModel> filteredSongs;
    /**
     * Full list from SongLoader; null until LoadSongsTask finishes, which the search watcher
     * checks for.
     */
    private ArrayList<SongModel> songs;
    /**
     * Null until the load finishes, so every use below is guarded.
     */
    private SongAdapter adapter;
    private TextView firstAudioName;
    private TextView secondAudioName;
    private ImageView backImageView;
    private EditText searchEditText;
    private ImageView settingImageView,firstCancelImageView,secondCancelImageView,mixNowImageView;
    /**
     * Holds at most one song, since onSongSelected clears it before adding; firstAudioName shows
     * its title while filled.
     */
    private ArrayList<SongModel> firstSelectedList;
    private ArrayList<SongModel> secondSelectedList;
    /**
     * Rebuilt from both slots on each mix tap and sent as the "MixerList" extra; onSongSelected
     * only reads its size.
     */
    private ArrayList<SongModel> mixerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        AdHelper.initialize();
        setContentView(R.layout.activity_mp3_mixer);
        titleTextView = (TextView)findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText(getResources().getString(R.string.mix_text));
        songRecyclerView = (RecyclerView) findViewById(R.id.MixSongRecyclerView);
        firstAudioName = (TextView) findViewById(R.id.FirstAudioname);
        secondAudioName = (TextView) findViewById(R.id.SecondAudioname);
        settingImageView = (ImageView)findViewById(R.id.AppSettingImageView);
        firstCancelImageView = (ImageView)findViewById(R.id.FirstCancelImageView);
        secondCancelImageView = (ImageView)findViewById(R.id.SecondCancelImageView);
        mixNowImageView = (ImageView)findViewById(R.id.MixNowImageView);
        firstSelectedList = new ArrayList<>();
        secondSelectedList = new ArrayList<>();
        topBannerAdLayout = (LinearLayout)findViewById(R.id.TopBannerAdLayout);
        // The banner is requested only with a network connection, and the ad container is made
        // visible only when createBannerAdView returns a view.
        if (MediaUtils.isNetworkConnected(Mp3Mixer.this)) {
            adView = AdHelper.createBannerAdView(Mp3Mixer.this);
            if (adView!=null)
            {
                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                topBannerAdLayout.addView(adView);
            }
        }
        searchEditText = (EditText)findViewById(R.id.SearchEditText);
        filteredSongs = new ArrayList<>();
        mixerList = new ArrayList<>();
        // Loading is asynchronous, so songs and adapter stay null until LoadSongsTask posts its
        // result.
        checkPermissionsAndLoad();

        firstCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clearing a slot drops its song from mixerList by songId, then empties the slot
                // and its title, which frees it for the next pick in onSongSelected.
                if (firstSelectedList.size() != 0) {
                    for (int i=0;i<mixerList.size();i++)
                    {
                        if (firstSelectedList.get(0).songId == mixerList.get(i).songId)
                        {
                            mixerList.remove(i);
                        }
                    }
                    if (firstSelectedList != null) {
                        firstSelectedList.clear();
                    }
                    firstAudioName.setText("");
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on title, path or artist; for
                // example the query "Rock" matches a song whose path ends in "/rock_song.mp3".
                String filterText = s.toString();
                filteredSongs.clear();

                if (!filterText.isEmpty()) {
                    if (filteredSongs == null) {
                        filteredSongs = new ArrayList<>();
                    }

                    if (songs != null) {
                        for (int i = 0; i < songs.size(); i++) {
                            SongModel song = songs.get(i);

                            if (song.getTitle().toLowerCase().contains(filterText.toLowerCase())
                                    || song.getPath().toLowerCase().contains(filterText.toLowerCase())
                                    || song.getArtist().toLowerCase().contains(filterText.toLowerCase())) {
                                filteredSongs.add(song);
                            }
                        }
                    }
                    if (adapter != null) {
                        // The adapter points at the same filteredSongs list that is cleared on
                        // each keystroke, so a query matching nothing shows nothing.
                        adapter.songs = filteredSongs;
                    }
                } else {
                    // An empty query points the adapter back at the full songs list itself.
                    if (adapter != null) {
                        adapter.songs = songs;
                    }
                }

                // Needed because the adapter's list reference was swapped above and the
                // RecyclerView must rebind its rows.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


        secondCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (secondSelectedList.size()!=0)
                {
                    for (int i = 0; i < mixerList.size(); i++) {
                        if (secondSelectedList.get(0).songId == mixerList.get(i).songId) {
                            mixerList.remove(i);
                        }
                    }
                    if (secondSelectedList != null) {
                        secondSelectedList.clear();
                    }
                    // setText(null) leaves the TextView with empty text, so onSongSelected treats
                    // the second slot as free again.
                    secondAudioName.setText(null);
                }
            }
        });

        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FilePickerBuilder filepicker = new FilePickerBuilder().withActivity(Mp3Mixer.this);
                // Accepts names ending in mp3, wav, aac, m4a, flac or ogg in any letter case, for
                // example "Song.MP3", since the (?i) flag covers the extension group; the chosen
                // file comes back through onActivityResult.
                filepicker.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
                filepicker = filepicker.withRequestCode().withDefaults();
                filepicker.title = getString(R.string.app_name);
                filepicker.start();
            }
        });

        mixNowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mixerList != null) {

                    // The list holds only what the two slots hold at this tap.
                    mixerList.clear();
                    // The first slot is added before the second, so PreviewMixing gets the first
                    // slot's song at index 0.
                    if (firstSelectedList != null && firstSelectedList.size() != 0) {
                        if (mixerList != null) {
                            mixerList.addAll(firstSelectedList);
                        }
                    }
                    if (secondSelectedList != null && secondSelectedList.size() != 0) {
                        if (mixerList != null) {
                            mixerList.addAll(secondSelectedList);
                        }
                    }

                    // Each slot holds one song, so two is also the most this can be; with only one
                    // slot filled the size is 1 and the minimum-track alert shows.
                    if (mixerList.size() >= 2) {
                        Intent intent = new Intent(Mp3Mixer.this, PreviewMixing.class);
                        intent.putParcelableArrayListExtra("MixerList", mixerList);
                        startActivity(intent);
                        // Once the preview starts, both titles and slots are emptied so the next
                        // pick goes to the first slot again.
                        firstAudioName.setText("");
                        secondAudioName.setText("");
                        if (mixerList != null) {
                            mixerList.clear();
                        }
                        if (firstSelectedList != null) {
                            firstSelectedList.clear();
                        }
                        if (secondSelectedList != null) {
                            secondSelectedList.clear();
                        }
                    } else {
                        MediaUtils.showAlertDialog(Mp3Mixer.this, getResources().getString(R.string.minimun_track_error_mix));
                    }
                } else {
                    MediaUtils.showAlertDialog(Mp3Mixer.this, getResources().getString(R.string.minimun_track_error_mix));
                }
            }
        });


        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        switch (reqCode) {
            // 101 is the request code checkPermissionsAndLoad uses; any other code is ignored.
            case 101:
                // Only the first result is checked, which corresponds to WRITE_EXTERNAL_STORAGE in
                // the request order. On denial the dialog cannot be cancelled and only re-requests,
                // so the user stays on this screen until they grant it.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Mp3Mixer.this, R.style.MyAlertDialogStyle);
                    dialog.setTitle(getResources().getString(R.string.permission_text))
                            .setMessage("\n" + getResources().getString(R.string.permission_message_text) + "\n")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    checkPermissionsAndLoad();
                                }
                            }).show();
                } else {
                    Log.d("Granted", "hurray");
                    // The String argument is not read by doInBackground.
                    new LoadSongsTask().execute(new String[]{""});
                }
                return;
            default:
        }
    }

    /**
     * Below Android M loading starts at once; otherwise both storage permissions must be held, and
     * if either is missing both are requested and onRequestPermissionsResult carries on from
     * there.
     */
    private void checkPermissionsAndLoad() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadSongsTask().execute(new String[]{""});
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } else {
            new LoadSongsTask().execute(new String[]{""});
        }
    }

    @Override
    public final void onSongSelected(SongModel song, int position) {
        if (mixerList == null) {
            mixerList = new ArrayList<>();
        }

        if (mixerList.size() < 2) {
            String firstAudioText = firstAudioName.getText().toString();
            String secondAudioText = secondAudioName.getText().toString();
            if (firstAudioText.isEmpty()) {
                firstSelectedList.clear();
                firstSelectedList.add(song);
                firstAudioName.setText(song.getTitle());
                return;
            }
            if (secondAudioText.isEmpty()) {
                secondSelectedList.clear();
                secondSelectedList.add(song);
                secondAudioName.setText(song.getTitle());
                return;
            }
        }
        // Both slots are taken
        MediaUtils.showAlertDialog(Mp3Mixer.this, getResources().getString(R.string.maximun_track_error_mix));
    }

    // Result of the file picker started from the settings icon
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // 978 is the file picker's request code. The song counts as valid only when its album is
        // non-empty; the position passed on is unused here.
        if (resultCode == RESULT_OK && reqCode == 978) {
            SongModel song = SongLoader.loadSong(data.getStringExtra("result_file_path"), this);
            if (!song.getAlbum().isEmpty()) {
                onSongSelected(song, 0);
            } else {
                MediaUtils.showAlertDialog(Mp3Mixer.this, "" + getResources().getString(R.string.wrong_warning));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner exists only when onCreate created one, so it is destroyed only in that case.
        if (adView !=null)
        {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Raw AsyncTask: the background work only loads the songs; the UI thread sets the songs and
     * adapter fields and attaches the adapter in onPostExecute.
     */
    final class LoadSongsTask extends AsyncTask {
        private LoadSongsTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the UI thread; this AsyncTask is raw, so the result comes back as Object
            // and onPostExecute casts it.
            return SongLoader.loadSongs(Mp3Mixer.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // songs and adapter are set even for an empty result, so search then works on an empty
            // list, but the RecyclerView gets the adapter, listener, layout and divider only when
            // at least one song was found.
            songs = (ArrayList<SongModel>) result;
            adapter = new SongAdapter(Mp3Mixer.this, songs);
            if (songs.size() > 0) {
                songRecyclerView.setAdapter(adapter);
                adapter.listener = Mp3Mixer.this;
                songRecyclerView.setLayoutManager(new LinearLayoutManager(Mp3Mixer.this));
                // The divider orientation is VERTICAL, matching the LinearLayoutManager.
                songRecyclerView.addItemDecoration(new DividerItemDecoration(Mp3Mixer.this, DividerItemDecoration.VERTICAL));
            }
        }
    }
}
