package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the working folder for ffmpeg runs and runs commands there.
 */
public class StorageCache {

    public static StorageCache instance;
    public String path;

    public StorageCache(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "ffmpeg");
        // An existing folder is reused. It throws only when the folder is missing and cannot be
        // made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        path = dir.getAbsolutePath();
    }

    // Synchronous: callers run it on a background task.
    public void execute(CmdModel cmd, FfmpegRunner.ExecutionListener listener) throws IOException, InterruptedException {
        // Each run uses the path as it is at that moment.
        FfmpegRunner.run(cmd, listener, new File(path));
    }
}
