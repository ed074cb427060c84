/*
 * onCreate reads the TITLE, FILTER and START_PATH extras. showFolder then sets currentDir, the
 * title and the adapter's list. Row taps and back presses both go through showFolder to change
 * folders. A file tap returns its absolute path under RESULT_FILE_PATH with RESULT_OK, and leaving
 * from the root returns RESULT_CANCELED.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.Mp3EditorApplication;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.FolderListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Browses folders from the external storage root. It lists the folders and the files that match
 * the filter; a tapped folder is entered and a tapped file is returned. Back goes up one folder,
 * and at the root it cancels.
 */
public class FilePickerActivity extends AppCompatActivity implements FolderListAdapter.OnFolderClickListener {
    /**
     * This is the public key for the picked path in the result intent. The other three keys are
     * package-private and are set by FilePickerBuilder.
     */
    public static final String RESULT_FILE_PATH = "result_file_path";
    static final String FILTER = "filter";
    static final String TITLE = "title";
    static final String START_PATH = "start_path";

    private File root;
    private File currentDir;
    private Pattern filter;
    private FolderListAdapter adapter;
    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_file_picker);
        setTitle(getIntent().getStringExtra(TITLE));
        String filterText = getIntent().getStringExtra(FILTER);
        // With no filter every name passes. Because showFolder uses matches(), a given pattern
        // must match the whole file name, not just part of it.
        filter = Pattern.compile(filterText != null ? filterText : ".*");
        root = Environment.getExternalStorageDirectory();
        String startPath = getIntent().getStringExtra(START_PATH);
        // The start path is used as given and is not checked to lie under root. Back then climbs
        // until it reaches root or a folder with no parent.
        currentDir = startPath != null ? new File(startPath) : root;

        titleTextView = findViewById(R.id.ActivityTitleTextview);
        ImageView backButton = findViewById(R.id.ToolbarBackImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView folderRecyclerView = findViewById(R.id.FolderRecyclerView);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderListAdapter(this, new ArrayList<File>());
        // set before the adapter is attached: each row keeps the listener it was created with
        adapter.listener = this;
        folderRecyclerView.setAdapter(adapter);
        showFolder(currentDir);
    }

    /** Lists the folder: sub-folders first, then matching files, each group by name. */
    private void showFolder(File dir) {
        currentDir = dir;
        titleTextView.setText(dir.getAbsolutePath());
        ArrayList<File> list = new ArrayList<>();
        // listFiles returns null for an unreadable folder or a path that is not a folder; the list
        // then stays empty and no rows are shown.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders always pass so the user can go into them, while hidden entries are
                // dropped whether they are folders or files.
                if (!file.isHidden() && (file.isDirectory() || filter.matcher(file.getName()).matches())) {
                    list.add(file);
                }
            }
        }
        // Example: Music (a folder), b.mp3 and a.MP3 sort to Music, a.MP3, b.mp3. Folders come
        // first, and names are compared ignoring case.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // The adapter's list is replaced outright. onFolderClick indexes this same list by
        // position, so it must be the list the rows were bound from.
        adapter.folders = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderClick(int position) {
        // A negative position is ignored rather than used to index the list.
        if (position < 0) {
            return;
        }
        File file = adapter.folders.get(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            Intent result = new Intent();
            result.putExtra(RESULT_FILE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        // Absolute paths are compared as strings. The parent check ends a climb that started
        // outside root.
        if (currentDir.getAbsolutePath().equals(root.getAbsolutePath()) || parent == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showFolder(parent);
        }
    }
}
