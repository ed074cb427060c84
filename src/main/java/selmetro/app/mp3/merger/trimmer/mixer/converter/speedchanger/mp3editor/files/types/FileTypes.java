package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.files.types;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Icon and description of the rows of the file picker: folder, audio file or other file.
 */
public class FileTypes {
    // The audio files the app lists, as its file-picker filter gives them.
    public static final Pattern AUDIO = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
    private static final FileTypeInfo FOLDER = new FileTypeInfo(R.drawable.ic_file_folder, R.string.file_type_folder);
    private static final FileTypeInfo AUDIO_FILE = new FileTypeInfo(R.drawable.ic_file_audio, R.string.file_type_audio);
    private static final FileTypeInfo OTHER = new FileTypeInfo(R.drawable.ic_file_other, R.string.file_type_other);

    /**
     * Folders are tested first, so a folder named "x.mp3" still shows as a folder. The extension
     * matches in any case through the inline (?i), e.g. "Song.MP3".
     */
    public static FileTypeInfo getFileTypeInfo(File file) {
        if (file.isDirectory()) {
            return FOLDER;
        }
        return AUDIO.matcher(file.getName()).matches() ? AUDIO_FILE : OTHER;
    }

    public static class FileTypeInfo {
        public final int iconResId;
        /**
         * A string resource id, as iconResId is a drawable id.
         */
        public final int description;

        FileTypeInfo(int iconResId, int description) {
            this.iconResId = iconResId;
            this.description = description;
        }
    }
}
