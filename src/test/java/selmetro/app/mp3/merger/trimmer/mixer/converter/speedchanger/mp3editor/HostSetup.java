package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** What a device gives the app, set up on the host for the start and the tests. */
public final class HostSetup {

    /** Registers the media store stand-in and tells MediaPlayer each file's length, read with ffprobe. */
    public static void device() {
        // The "media" authority is the one MediaStore URIs use, so store queries and inserts reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) probeMillis(path(source)), 0));
    }

    /** The device plus the storage permission, granted as the user would on the system's prompt. */
    public static Application granted() {
        device();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /** Makes a sine tone of the given length with ffmpeg, titled after its file name. */
    public static File tone(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // -nostdin keeps ffmpeg from waiting on input. The title drops everything from the first
        // dot, so "Old.mp3" gives "Old".
        run("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-metadata", "title=" + name.replaceAll("\\..*", ""), "-metadata", "artist=Tone", file.getPath());
        return file;
    }

    /** Has the media scanner index the file, as the device does for a new file. */
    public static Uri scan(File file) {
        Bundle out = RuntimeEnvironment.getApplication().getContentResolver().call("media", "scan_file", file.getAbsolutePath(), null);
        // This is null when the provider gives back no bundle.
        return out == null ? null : (Uri) out.getParcelable(Intent.EXTRA_STREAM);
    }

    public static long probeMillis(String path) {
        try {
            String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
            // ffprobe prints seconds, so "2.000000" gives 2000. Any failure, including output that
            // is no number, gives 0.
            return (long) (Double.parseDouble(out.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    static String run(String... command) throws Exception {
        // Error output is merged in so a failure message holds ffmpeg's own text. All of it is
        // read before waiting, so the process can't stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        if (process.waitFor() != 0) throw new IllegalStateException(out.toString());
        return out.toString();
    }

    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return ((String) field.get(source)).replaceFirst("^file://", "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
