package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.intent.IntentMonitorRegistry;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: songs in the store, waiting, rows, dialogs, players, hand-offs, loudness. */
final class ScreenSteps {

    /** Runs posted work until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails after 30 s. The condition is checked before each idle, so a
        // condition that already holds returns at once.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling lets the main-thread work posted by background threads land.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the screen's song loader has attached the list's adapter. */
    static void awaitList(RecyclerView list) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null);
    }

    /** Binds the row as the list would and taps the view with the given id in it. */
    @SuppressWarnings("unchecked")
    static void tapRow(RecyclerView list, int position, int viewId) {
        // The holder is built and bound by hand, so the row can be tapped without a layout pass.
        // The position must exist in the adapter.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(viewId).performClick();
    }

    /** Lays the list out on a phone-sized area, so its rows are real children. */
    static void layOut(RecyclerView list) {
        // EXACTLY specs fix the list at 480 × 800 whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * From now on records each intent a screen starts, copied through a Parcel as the system copies
     * it when it leaves the app (Robolectric keeps the sender's objects, which a sender may clear).
     */
    static List<Intent> recordSentIntents() {
        List<Intent> sent = new ArrayList<>();
        IntentMonitorRegistry.getInstance().addIntentCallback(intent -> {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Rewinds before reading. Otherwise createFromParcel would start at the end of what
            // was written.
            parcel.setDataPosition(0);
            sent.add(Intent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        });
        return sent;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest alert. */
    static String alertText() {
        // Trimmed, so padding in the message text does not affect comparisons.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    /** The screen set PerformCommand's fields for this output and started it, closing itself. */
    static void assertHandedOff(Activity screen, String label, String out, int saveAs, long durationMillis) {
        assertEquals(out, PerformCommand.outputFilePath);
        assertEquals(label, PerformCommand.progressLabel);
        assertEquals(saveAs, PerformCommand.saveAsType);
        assertEquals(durationMillis, PerformCommand.durationMillis);
        // getNextStartedActivity consumes the intent, so this can be checked only once per start.
        assertEquals(PerformCommand.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The command's arguments without the hidden option names and values (all "" here). */
    static List<String> shownArgs(CmdModel cmd) {
        // Example: ["-y", "-", "", "44100"] becomes ["-y", "44100"]. A real "-" argument would be
        // dropped as well.
        List<String> shown = new ArrayList<>();
        for (String arg : cmd.args) {
            if (!arg.equals("-") && !arg.isEmpty()) shown.add(arg);
        }
        return shown;
    }

    /** A scanned tone under external storage, as the store gives it to the screens. */
    static SongModel song(String name, int seconds) throws Exception {
        // The tone is scanned before loading so the song exists as a row in the store.
        File file = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), name, seconds);
        HostSetup.scan(file);
        return SongLoader.loadSong(file.getPath(), RuntimeEnvironment.getApplication());
    }

    /** In a merge_filesavedialog: an empty name first (the dialog stays with its error), then the name and type. */
    static void save(Dialog dialog, String name, int typePosition) {
        EditText fileName = dialog.findViewById(R.id.filename);
        // Blank spaces must count as an empty name, just as "" does in the mute test.
        fileName.setText("  ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().length() > 0);
        fileName.setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(typePosition);
        dialog.findViewById(R.id.save).performClick();
        // A valid name and type must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The players the screen makes from now on. */
    static List<MediaPlayer> players() {
        List<MediaPlayer> made = new ArrayList<>();
        // The listener is static and replaces any earlier one, so only players made after this
        // call are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        return made;
    }

    static ShadowMediaPlayer.State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    /**
     * Unlike assertHandedOff, this checks neither the start nor finishing. It checks that the
     * output is the command's last shown argument.
     */
    static void assertHandOff(String outputLabel, String output, int saveAsType, long durationMillis) {
        assertEquals(outputLabel, PerformCommand.progressLabel);
        assertEquals(output, PerformCommand.outputFilePath);
        assertEquals(saveAsType, PerformCommand.saveAsType);
        assertEquals(durationMillis, PerformCommand.durationMillis);
        List<String> args = shownArgs(PerformCommand.cmdModel);
        assertEquals(output, args.get(args.size() - 1));
    }

    /** ffmpeg's mean volume of the file in dB. */
    static double meanVolume(String path) throws Exception {
        // -nostdin stops ffmpeg waiting on input. The null muxer writes to "-", so only the log is
        // kept.
        String out = HostSetup.run("ffmpeg", "-nostdin", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        // The whole ffmpeg log is the failure message when no mean volume is found.
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Runs commands for real and keeps the last one. */
    static final class RecordingCache extends StorageCache {
        /**
         * Volatile because execute runs on a background thread while the test thread reads the
         * field.
         */
        volatile CmdModel last;

        RecordingCache() throws Exception {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void execute(CmdModel cmd, FfmpegRunner.ExecutionListener listener) throws java.io.IOException, InterruptedException {
            // Recorded before running, so the command is kept even if execution throws.
            last = cmd;
            super.execute(cmd, listener);
        }
    }
}
