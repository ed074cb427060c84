package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.StorageCache;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests of J11-J20 share: songs in the store, waiting, save dialogs, players, loudness. */
final class JobSteps {

    /** A scanned tone under external storage, as the store gives it to the screens. */
    static SongModel song(String name, int seconds) throws Exception {
        File file = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), name, seconds);
        HostSetup.scan(file);
        return SongLoader.loadSong(file.getPath(), RuntimeEnvironment.getApplication());
    }

    static Parcelable parcel(SongModel song) {
        return song;
    }

    /** Runs posted work until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** In a merge_filesavedialog: an empty name first (the dialog stays with its error), then the name and type. */
    static void save(Dialog dialog, String name, int typePosition) {
        EditText fileName = dialog.findViewById(R.id.filename);
        fileName.setText("  ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().length() > 0);
        fileName.setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(typePosition);
        dialog.findViewById(R.id.save).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** The players the screen makes from now on. */
    static List<MediaPlayer> players() {
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        return made;
    }

    static ShadowMediaPlayer.State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    /** The command's arguments without the hidden option names and values (all "" here). */
    static List<String> shownArgs(CmdModel cmd) {
        List<String> shown = new ArrayList<>();
        for (String arg : cmd.args) {
            if (!arg.equals("-") && !arg.isEmpty()) shown.add(arg);
        }
        return shown;
    }

    static void assertHandOff(String outputLabel, String output, int saveAsType, long durationMillis) {
        assertEquals(outputLabel, PerformCommand.outputPath);
        assertEquals(output, PerformCommand.sourcePath);
        assertEquals(saveAsType, PerformCommand.saveAsType);
        assertEquals(durationMillis, PerformCommand.durationMillis);
        List<String> args = shownArgs(PerformCommand.cmdModel);
        assertEquals(output, args.get(args.size() - 1));
    }

    /** ffmpeg's mean volume of the file in dB. */
    static double meanVolume(String path) throws Exception {
        String out = HostSetup.run("ffmpeg", "-nostdin", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Runs commands for real and keeps the last one. */
    static final class RecordingCache extends StorageCache {
        volatile CmdModel last;

        RecordingCache() throws Exception {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void execute(CmdModel cmd, FfmpegRunner.ExecutionListener listener) throws java.io.IOException, InterruptedException {
            last = cmd;
            super.execute(cmd, listener);
        }
    }
}
