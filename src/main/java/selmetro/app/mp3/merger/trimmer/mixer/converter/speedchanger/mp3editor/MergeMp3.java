/*
 * Collects an ordered list of audio tracks, lets the user drag, add and remove them, and hands a
 * concatenation job to PerformCommand. Tracks arrive in onActivityResult, either from SongSelector
 * under request code 999 or as a file path under request code 978, and are appended to the songs
 * list that SongAdapter shares as songList. Tapping the merge layout with two or more tracks opens
 * a save dialog. Its save button gathers the paths, sums the durations and calls startMerge, which
 * fills PerformCommand's static fields, starts it and finishes this screen. The list order on
 * screen is the order of the inputs in the merged output.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePickerBuilder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.ItemDragHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's OnSongSelectedListener, so each row's remove button calls back into
 * onSongRemoved here.
 */
public class MergeMp3 extends AppCompatActivity implements OnSongSelectedListener {
    private TextView titleTextView;
    private ImageView backImageView, settingImageView;
    private LinearLayout mergeAudioLayout, addAudioLayout, topBannerAdLayout;
    private RecyclerView audioRecyclerView;
    SongAdapter adapter;
    /**
     * The same ArrayList object is passed to SongAdapter in onCreate, so changes made through
     * either reference are seen by both once notifyDataSetChanged runs.
     */
    ArrayList<SongModel> songs;
    private AdView adView;
    /**
     * Counts taps on the add layout. onActivityResult tests it for non-zero multiples of three.
     */
    private int pickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so strings inflated with the layout use the
        // chosen language.
        Mp3EditorApplication.setLocale(this);

        AdHelper.initialize();

        setContentView(R.layout.activity_merge_mp3);

        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText("" + getResources().getString(R.string.merge_text));

        mergeAudioLayout = (LinearLayout) findViewById(R.id.MergeAudioLayout);
        addAudioLayout = (LinearLayout) findViewById(R.id.AddAudioLayout);
        audioRecyclerView = (RecyclerView) findViewById(R.id.AudioContainerRecyclerView);

        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        settingImageView = (ImageView) findViewById(R.id.AppSettingImageView);

        songs = new ArrayList<SongModel>();
        adapter = new SongAdapter(this, songs);

        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener is set before the adapter is attached, because every bound row's remove
        // click calls listener.onSongRemoved.
        adapter.listener = this;
        audioRecyclerView.setAdapter(adapter);

        ItemDragHelper itemDragHelper = new ItemDragHelper();
        itemDragHelper.dragHandleId = R.id.DragImageView;
        itemDragHelper.onItemMoveListener = new ItemDragHelper.OnItemMoveListener() {
            @Override
            public final void onItemMoved(int i, int j) {
                // The move removes the item and then inserts it, so j counts positions in the
                // shortened list. For example, moving 0 to 2 in [A, B, C] gives [B, C] and then
                // [B, C, A].
                SongModel model = adapter.songList.get(i);
                adapter.songList.remove(i);
                adapter.songList.add(j, model);
                // A full rebind also refreshes the position i that each row's remove listener
                // captured in onBindViewHolder, so removals after a drag use the new positions.
                adapter.notifyDataSetChanged();
            }
        };

        audioRecyclerView.addItemDecoration(itemDragHelper);
        audioRecyclerView.addOnItemTouchListener(itemDragHelper);

        topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        // The banner is added only when a network is connected and AdHelper returns a view.
        // Otherwise the ad container keeps its layout visibility.
        if (MediaUtils.isNetworkConnected(this)) {
            adView = AdHelper.createBannerAdView(this);
            if (adView != null) {
                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                topBannerAdLayout.addView(adView);
            }
        }

        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final FilePickerBuilder pickerBuilder = new FilePickerBuilder().withActivity(MergeMp3.this);
                // The regular expression matches names that end in one of these extensions.
                // Matching is case-insensitive from the (?i) flag onward, so "Song.MP3" matches
                // and "song.mp3.txt" does not.
                pickerBuilder.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
                final FilePickerBuilder configured = pickerBuilder.withRequestCode().withDefaults();
                configured.title = getString(R.string.app_name);
                configured.start();
            }
        });

        audioRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        addAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                pickCount = pickCount + 1;
                Intent intent = new Intent(MergeMp3.this, SongSelector.class);
                // Request code 999 is the one onActivityResult matches to read the "selectedaudio"
                // extra.
                intent.putExtra("ACTION", 3333);
                startActivityForResult(intent, 999);
            }
        });

        mergeAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Merging needs at least two tracks. With fewer, only the minimum-track alert is
                // shown.
                if (adapter.songList.size() > 1) {
                    final Dialog dialog = new Dialog(MergeMp3.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);

                    final EditText fileNameText = (EditText) dialog.findViewById(R.id.filename);
                    final Button save = (Button) dialog.findViewById(R.id.save);
                    final Button cancel = (Button) dialog.findViewById(R.id.cancel);

                    // The cast only retypes the adapter's list, so this is the same list object
                    // and not a copy.
                    final ArrayList<SongModel> songList = (ArrayList<SongModel>) adapter.songList;

                    final Spinner ringtoneType = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

                    ArrayList<String> ringtoneTypes = new ArrayList<String>();
                    ringtoneTypes.add(MergeMp3.this.getResources().getString(R.string.type_music));
                    ringtoneTypes.add(MergeMp3.this.getResources().getString(R.string.type_alarm));
                    ringtoneTypes.add(MergeMp3.this.getResources().getString(R.string.type_notification));
                    ringtoneTypes.add(MergeMp3.this.getResources().getString(R.string.type_ringtone));

                    ArrayList<String> bitrates = new ArrayList<String>();
                    bitrates.add("32k");
                    bitrates.add("64k");
                    bitrates.add("96k");
                    bitrates.add("112k");
                    bitrates.add("128k");
                    bitrates.add("192k");
                    bitrates.add("256k");
                    bitrates.add("320k");

                    ArrayList<String> sampleRates = new ArrayList<String>();
                    sampleRates.add("8000 Hz");
                    sampleRates.add("11025 Hz");
                    sampleRates.add("12000 Hz");
                    sampleRates.add("16000 Hz");
                    sampleRates.add("22050 Hz");
                    sampleRates.add("24000 Hz");
                    sampleRates.add("32000 Hz");
                    sampleRates.add("44100 Hz");
                    sampleRates.add("48000 Hz");

                    setupSpinner(ringtoneType, ringtoneTypes);
                    setupSpinner(sampleRateSpinner, sampleRates);
                    setupSpinner(bitrateSpinner, bitrates);

                    // Index 7 selects "320k" in bitrates and "44100 Hz" in sampleRates. The
                    // ringtone type spinner stays at its first entry.
                    bitrateSpinner.setSelection(7);
                    sampleRateSpinner.setSelection(7);
                    // The default name comes from the last track's title plus " Merge". The size
                    // check above guarantees that songList.size() - 1 is a valid index.
                    fileNameText.setText(MediaUtils.buildFileName(songList.get(songList.size() - 1).getTitle(), " Merge"));

                    final TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String fileName = fileNameText.getText().toString().trim();
                            // The +1 maps positions 0 to 3 onto 1 to 4, in list order: music,
                            // alarm, notification, ringtone.
                            int saveAsType = ringtoneType.getSelectedItemPosition() + 1;
                            String sampleRate = sampleRateSpinner.getSelectedItem().toString();
                            String bitrate = bitrateSpinner.getSelectedItem().toString();

                            // A name that is empty after trimming keeps the dialog open and shows
                            // the error text.
                            if (fileName.length() != 0) {

                                dialog.dismiss();

                                String outputPath = FileNameUtils.buildFilePath(AppDirectories.mergedSongDir, fileName, ".mp3");
                                ArrayList<String> paths = new ArrayList<String>();

                                // The list is read again at save time, so the order left by any
                                // drags is the order used for the inputs.
                                songs = (ArrayList<SongModel>) adapter.songList;

                                for (int i = 0; i < songs.size(); i++) {
                                    // Each song's getAlbum() value serves as its input path.
                                    // onActivityResult only adds songs for which this value is
                                    // non-empty.
                                    paths.add(songs.get(i).getAlbum());
                                }
                                // The summed length in milliseconds is passed on as
                                // PerformCommand.durationMillis.
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                long totalDuration = 0;
                                for (int i = 0; i < paths.size(); i++) {
                                    try {
                                        mediaMetadataRetriever.setDataSource(paths.get(i));
                                        // The duration metadata is in milliseconds; when it is
                                        // missing, a silent MediaPlayer is prepared to read the
                                        // length.
                                        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        if (duration == null) {
                                            MediaPlayer player = new MediaPlayer();
                                            try {
                                                player.setDataSource(paths.get(i));
                                                player.prepare();
                                                player.setVolume(0.0f, 0.0f);
                                                player.start();
                                                duration = "" + player.getDuration();
                                                player.stop();
                                            } finally {
                                                player.release();
                                            }
                                        }
                                        // A non-numeric duration makes parseLong throw, and the
                                        // catch below then skips that track.
                                        totalDuration += Long.parseLong(duration);
                                    } catch (Exception e) {
                                        // A track whose length cannot be read adds nothing, so the
                                        // total only covers readable files.
                                    }
                                }
                                try {
                                    // A failure while releasing is ignored, so it cannot stop the
                                    // merge from starting.
                                    mediaMetadataRetriever.release();
                                } catch (Exception e) {
                                }
                                // One label is added per input, in input order. For three paths
                                // the graph becomes "[0:a][1:a][2:a]concat=n=3:v=0:a=1[out]": the
                                // audio streams are joined in sequence with no video and one audio
                                // output labelled out.
                                String streamLabels = "";
                                for (int i = 0; i < paths.size(); i++) {
                                    try {
                                        streamLabels += "[" + i + ":a]";
                                    } catch (Exception e2) {
                                    }
                                }
                                // The unit is stripped from the sample rate, so "44100 Hz" becomes
                                // "44100".
                                startMerge(paths, outputPath, (streamLabels + "concat=n=" + paths.size() + ":v=0:a=1[out]"), fileName, totalDuration, saveAsType, sampleRate.replace("Hz", "").trim(), bitrate);
                            } else {
                                errorText.setText("* required filed.");
                                fileNameText.requestFocus();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    MediaUtils.showAlertDialog(MergeMp3.this, "" + getResources().getString(R.string.minimun_track_error_merge));
                }
            }
        });

        if (MediaUtils.isNetworkConnected(this)) {
            AdHelper.loadInterstitialAd(this);
        }

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MergeMp3.this.finish();
            }
        });
    }

    /**
     * The spinner gets separate layouts for its closed view and its drop-down rows.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> items) {

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_view_one, items);
        adapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(adapter);

    }

    /**
     * The command starts with -y and then one -i option per path, in list order. This order is
     * what makes the index i in each "[i:a]" label refer to the i-th path. The remaining option
     * names are fetched by key through getSecureKey. Their values are the filter graph, the chosen
     * sample rate and bitrate, "veryfast", "-1" and three metadata entries (title, album and
     * artist), followed by the output path.
     */
    final void startMerge(ArrayList<String> paths, String outputPath, String cmd, String fileName, long totalDuration, int saveAsType, String sampleRate, String bitrate) {
        CmdModel.Builder cmdBuilder = new CmdModel.Builder();
        cmdBuilder.addFlag("-y");

        for (int i = 0; i < paths.size(); i++) {
            cmdBuilder.addOption("-i", paths.get(i));
        }
        // The filter graph built in the save handler is passed as the value of this option.
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), cmd);
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
        cmdBuilder.addFlag("-"+Mp3EditorApplication.getSecureKey("newvn_tag"));

        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(sampleRate));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitrate));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("map_metatdata"), "-1");
        // The same metadata option name is added three times, each with a different key=value
        // entry.
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
        cmdBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Merger");

        cmdBuilder.setOutput(outputPath);
        CmdModel cmdModel = cmdBuilder.build();

        // The job is handed over through PerformCommand's static fields rather than intent extras,
        // so all of them are set before startActivity.
        PerformCommand.progressLabel = "Merging...";
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.outputFilePath = outputPath;
        PerformCommand.saveAsType = saveAsType;
        PerformCommand.durationMillis = totalDuration;
        startActivity(new Intent(this, PerformCommand.class));
        // Finishing removes the merge screen, so going back from PerformCommand does not return to
        // this list.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // The 999 branch accepts a result only when the intent is present. A null model shows
            // the wrong_warning alert.
            if (requestCode == 999 && resultCode == RESULT_OK && intent != null) {

                SongModel songModel = intent.getParcelableExtra("selectedaudio");

                if(songModel!=null){
                    // A model with an empty getAlbum() value is not added, and this branch shows
                    // no alert for it.
                    if (!songModel.getAlbum().isEmpty()) {

                        songs.add(songModel);
                        adapter.songList = songs;
                        adapter.notifyDataSetChanged();
                        if (pickCount % 3 == 0 && pickCount != 0) {
                            MediaUtils.isNetworkConnected(this);
                        }
                    }
                } else {
                    MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
                }
            }

            // Here the intent is used without a null check. Any exception from either branch
            // reaches the catch below and ends in the wrong_warning alert.
            if (resultCode == RESULT_OK && requestCode == 978) {

                String path = intent.getStringExtra("result_file_path");
                // The picked file path is turned into a SongModel before the same empty getAlbum()
                // check as above.
                SongModel model = SongLoader.loadSong(path, this);

                if (!model.getAlbum().isEmpty()) {

                    songs.add(model);
                    adapter.songList = songs;
                    adapter.notifyDataSetChanged();
                } else {
                    MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception Selecte Audio :" + e.getMessage());
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Holds a reference to the activity's list rather than its own copy, and reports remove taps
     * through listener.
     */
    final class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        List<SongModel> songList;
        OnSongSelectedListener listener;

        public SongAdapter(Context context, ArrayList<SongModel> songList) {
            this.context = context;
            this.songList = songList;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_merge, null));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
            // The position i is captured by the click listener below and stays as it was at bind
            // time until the row is bound again.
            final SongModel song = songList.get(i);
            if (song != null) {

                songViewHolder.titleView.setText(song.getTitle());
                // The track length is shown next to the artist.
                songViewHolder.subtitleView.setText(MediaUtils.formatDuration(Long.valueOf(song.duration)).toString() + " - " + song.getArtist());
                songViewHolder.popupMenuImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        listener.onSongRemoved(song, i);
                    }
                });

                // Glide loads the album art URI built from songId and albumId, and shows the
                // default image while loading and on error.
                Glide.with(context).load(MediaUtils.getAlbumArtUri(Long.valueOf(song.songId), Long.valueOf(song.albumId)).toString()).placeholder(context.getResources().getDrawable(R.drawable.ic_default_image)).error(context.getResources().getDrawable(R.drawable.ic_default_image)).into(songViewHolder.artImageView);
            }
        }

        @Override
        public final int getItemCount() {
            return songList.size();
        }

        final class SongViewHolder extends RecyclerView.ViewHolder {

            protected ImageView artImageView, popupMenuImageView;
            protected RelativeLayout itemLayout;
            protected TextView titleView, subtitleView;

            public SongViewHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.SongListLayout);
                titleView = (TextView) view.findViewById(R.id.SongTitleTextView);
                subtitleView = (TextView) view.findViewById(R.id.SongSubTitleTextView);
                artImageView = (ImageView) view.findViewById(R.id.SongArtImageView);
                popupMenuImageView = (ImageView) view.findViewById(R.id.PopupMenu);
                // The row's popup image is replaced with a cancel icon, which makes it the remove
                // button wired in onBindViewHolder.
                popupMenuImageView.setImageDrawable(MergeMp3.this.getResources().getDrawable(R.drawable.ic_cancel));
            }
        }
    }

    /**
     * Removal is by index i, not by the model passed in. The size check makes the call do nothing
     * on an empty list.
     */
    @Override
    public final void onSongRemoved(SongModel songModel, int i) {

        if (songs.size() > 0) {
            songs.remove(i);
            adapter.songList = songs;
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adView is only created when a network was connected in onCreate, so it may be null here.
        if (adView != null) {
            adView.destroy();
        }

    }
}
