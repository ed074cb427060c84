package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.util.regex.Pattern;

/**
 * Starts FilePickerActivity for a result. The picked file comes back to the activity's
 * onActivityResult with RESULT_OK and the path under "result_file_path".
 */
public class FilePickerBuilder {
    public Pattern filter;
    public String title;
    private Activity activity;
    private int requestCode;
    private String startPath;

    public FilePickerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * The code is always 978, and the caller's onActivityResult must test for it.
     */
    public FilePickerBuilder withRequestCode() {
        requestCode = 978;
        return this;
    }

    /** Starts at the external storage root. */
    public FilePickerBuilder withDefaults() {
        startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return this;
    }

    /**
     * Call withActivity first. A null title or start path reaches the activity as a missing extra,
     * and the picker then starts at the storage root.
     */
    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        if (filter != null) {
            // Only the regex source is passed, so flags given to Pattern.compile are lost. Inline
            // flags such as (?i) survive.
            intent.putExtra(FilePickerActivity.FILTER, filter.pattern());
        }
        intent.putExtra(FilePickerActivity.TITLE, title);
        intent.putExtra(FilePickerActivity.START_PATH, startPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
