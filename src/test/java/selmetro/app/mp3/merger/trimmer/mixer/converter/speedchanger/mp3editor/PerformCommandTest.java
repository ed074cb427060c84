/*
 * Runs PerformCommand for real and checks its progress labels and the screen it opens next. run
 * builds a stream-copy ffmpeg command from a 4 s tone into an Out folder and sets all of
 * PerformCommand's static fields. It then builds the activity and idles until the activity starts
 * its next screen. These fields are static and read when the activity starts, so each run sets
 * every one of them before building it. The tests then read the progress labels, the preview
 * intent and whether the screen is finishing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Run a command, and the progress rules. */
@RunWith(RobolectricTestRunner.class)
public class PerformCommandTest {

    /** Copies a 4 s tone with ffmpeg through PerformCommand, told the job lasts the given time. */
    private static PerformCommand run(String name, long durationMillis) throws Exception {
        HostSetup.granted();
        File root = Environment.getExternalStorageDirectory();
        File source = HostSetup.tone(new File(root, "Music"), name + ".mp3", 4);
        File out = new File(root, "Out/" + name + " copy.mp3");
        // Only the Out folder is created here; the command just names the output file.
        out.getParentFile().mkdirs();
        PerformCommand.cmdModel = new CmdModel.Builder().addFlag("-y").addOption("-i", source.getPath())
                .addOption("-c", "copy").setOutput(out.getPath()).build();
        PerformCommand.outputFilePath = out.getPath();
        PerformCommand.progressLabel = "Copy...";
        // Progress is measured against durationMillis, not the tone's real length. With 10000 and
        // a 4 s tone the screen shows 40%.
        PerformCommand.durationMillis = durationMillis;
        PerformCommand.saveAsType = 3;
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // ffmpeg runs on a background thread, so waitUntil keeps idling the main looper until the
        // preview has been started.
        ScreenSteps.waitUntil(() -> shadowOf(perform).peekNextStartedActivity() != null);
        return perform;
    }

    private static String text(PerformCommand perform, int id) {
        return ((TextView) perform.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTimeAndPercentFromFfmpegThenPreviewsTheScannedOutput() throws Exception {
        PerformCommand perform = run("Run", 10000);
        // The total label formats durationMillis as HH:mm:ss.SS, so 10000 ms shows as 00:00:10.00.
        assertEquals("00:00:10.00", text(perform, R.id.TotalTextView));
        // The progress label shows the last time ffmpeg reported, which is 4 s with any
        // hundredths.
        assertTrue(text(perform, R.id.ProgressTextView), text(perform, R.id.ProgressTextView).matches("00:00:04\\.\\d\\d"));
        assertEquals("40%", text(perform, R.id.PercentageTextView));

        Intent preview = shadowOf(perform).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's song is the output file. Its duration is within 2 ms of what ffmpeg
        // probes, and save-as type 3 passes through unchanged.
        SongModel song = (SongModel) preview.getSerializableExtra("songmodel");
        assertEquals(PerformCommand.outputFilePath, song.getPath());
        assertEquals("Run", song.getTitle());
        assertEquals(HostSetup.probeMillis(song.getPath()), song.duration, 2);
        assertEquals(3, preview.getIntExtra("saveastype", 0));
        assertTrue(perform.isFinishing());
    }

    @Test
    public void percentStopsAt100AndLinesWithoutTimeChangeNothing() throws Exception {
        // A declared 2 s against a 4 s copy would pass 100%, but the percent label stops at 100%
        // and the time label keeps a value under 2000 ms.
        PerformCommand perform = run("Long", 2000);
        assertEquals("100%", text(perform, R.id.PercentageTextView));
        String shown = text(perform, R.id.ProgressTextView);
        assertTrue(shown, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", shown) < 2000);
        // A ProgressRunnable given -1 and null leaves both labels exactly as they were.
        new ProgressRunnable(perform, -1, null).run();
        assertEquals("100%", text(perform, R.id.PercentageTextView));
        assertEquals(shown, text(perform, R.id.ProgressTextView));
    }

    @Test
    public void aRunThatCannotStartStillOpensThePreviewAndCloses() throws Exception {
        // The cache's file is deleted before the run, so the command cannot start. The screen must
        // still open the preview and finish.
        assertTrue(new File(Mp3EditorApplication.cache.path).delete());
        PerformCommand perform = run("Gone", 4000);
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(perform).getNextStartedActivity().getComponent().getClassName());
        assertTrue(perform.isFinishing());
    }
}
