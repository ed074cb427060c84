/*
 * newInstance stores a folder path in the arguments under "dir", and onCreateView reads it back to
 * fill the list through loadSongs. loadSongs keeps regular files whose names match FileTypes.AUDIO
 * and asks SongLoader for each file's media store row. The fragment passes itself as the adapter's
 * listener but overrides neither callback, so both keep the interface's empty defaults.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.files.types.FileTypes;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongListAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One tab of My Collection: the audio files of one output folder, with the song row menu.
 */
public class FragmentFactory extends Fragment implements OnSongSelectedListener {
    /**
     * The empty public constructor lets the framework recreate the fragment. The recreated
     * fragment finds its folder again in the saved arguments.
     */
    public FragmentFactory() {
    }

    public static Fragment newInstance(String dir) {
        FragmentFactory fragment = new FragmentFactory();
        Bundle args = new Bundle();
        args.putString("dir", dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.CollectionRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Songs are read once, on the calling thread, each time the view is created. Files written
        // afterwards appear only when the view is created again.
        recyclerView.setAdapter(new SongListAdapter2(getActivity(), loadSongs(getArguments().getString("dir")), this));
        return view;
    }

    /** The media store's row for each audio file, or a plain model of the file when it has none. */
    private ArrayList<SongModel> loadSongs(String dir) {
        ArrayList<SongModel> songs = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles is null when the folder is missing or unreadable, and the tab then shows no
        // rows.
        if (files == null) {
            return songs;
        }
        // Arrays.sort on File orders entries by path name, giving a fixed order instead of the
        // file system's listing order.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && FileTypes.AUDIO.matcher(file.getName()).matches()) {
                SongModel song = SongLoader.loadSong(file.getAbsolutePath(), getActivity());
                // If the store's result has an empty path, a model is built from the file itself:
                // both ids are -1, durations are 0, the file name is the title, and the path fills
                // both path slots.
                if (song.getPath().isEmpty()) {
                    song = new SongModel(-1, -1, 0, file.getName(), "", file.getAbsolutePath(), 0, 0, file.getAbsolutePath());
                }
                songs.add(song);
            }
        }
        return songs;
    }
}
