package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import java.io.File;

public final class FileNameUtils {

    // The output path dir/baseName + suffix (suffix as given, e.g. ".mp3" or "_1.flac"); makes dir if missing.
    public static String buildFilePath(String dir, String baseName, String suffix) {
        File folder = new File(dir);
        // mkdirs() returns false both for an existing folder and for a failure, so the result is
        // not checked. A failure shows when the file is written.
        folder.mkdirs();
        return new File(folder, baseName + suffix).getAbsolutePath();
    }
}
