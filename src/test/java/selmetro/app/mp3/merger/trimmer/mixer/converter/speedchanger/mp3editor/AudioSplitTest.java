/*
 * Exercises the split screen under Robolectric, with commands run through a cache placed in
 * Mp3EditorApplication.cache. Each test opens AudioSplitActivity with a song passed as a
 * Parcelable extra under "songmodel". The tests cover moving the split point by the step, the
 * command built for a split and the files it writes, the wait dialog giving way to a result alert,
 * reporting a refusal, releasing players on replay and close, and refusing a step that would pass
 * either end.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.StorageCache;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.WaitDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Split. */
@RunWith(RobolectricTestRunner.class)
public class AudioSplitTest {

    /**
     * Set by open so a test can drive lifecycle calls such as destroy on the same activity.
     */
    private ActivityController<AudioSplitActivity> controller;

    private AudioSplitActivity open(SongModel song) {
        controller = Robolectric.buildActivity(AudioSplitActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup();
        return controller.get();
    }

    /** Runs commands as a device with the hidden keys would: without their option pairs ("-" and a value here). */
    private static final class KeyedCache extends StorageCache {
        /**
         * Holds the command as the screen built it, before filtering; volatile so the test thread
         * sees the value written by whichever thread calls execute.
         */
        volatile CmdModel last;

        KeyedCache() throws Exception {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void execute(CmdModel cmd, FfmpegRunner.ExecutionListener listener) throws IOException, InterruptedException {
            last = cmd;
            CmdModel.Builder known = new CmdModel.Builder();
            // Each "-" is dropped together with the argument after it and every other argument is
            // kept as a flag, e.g. [-i, a, -, x, b] becomes [-i, a, b]; a "-" at the very end just
            // ends the loop.
            for (int i = 0; i < cmd.args.length; i++) {
                if (cmd.args[i].equals("-")) i++;
                else known.addFlag(cmd.args[i]);
            }
            super.execute(known.build(), listener);
        }
    }

    private static String text(AudioSplitActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void splitRunsBehindWaitDialogThenSuccessLeadsToDashboard() throws Exception {
        HostSetup.granted();
        SongModel song = ScreenSteps.song("SplitMe.mp3", 4);
        KeyedCache cache = new KeyedCache();
        Mp3EditorApplication.cache = cache;
        AudioSplitActivity screen = open(song);
        // The test expects the point to start at half the duration and one Up click to add the
        // default 1 s step; for a 4000 ms song that is 2000 + 1000 = 3000.
        long point = song.duration / 2 + 1000;
        screen.findViewById(R.id.SplitPointUpImageView).performClick();
        assertEquals(MediaUtils.formatTimecode(point), text(screen, R.id.SplitPointDurationTextview));

        screen.findViewById(R.id.SplitAudioTextView).performClick();
        // Right after the click the wait dialog must be the newest dialog and still showing, so
        // the split has not finished on the click itself; waitUntil then polls until an alert
        // replaces it.
        WaitDialog wait = (WaitDialog) ScreenSteps.latestDialog();
        assertTrue(wait.isShowing());
        ScreenSteps.waitUntil(() -> ScreenSteps.latestDialog() instanceof AlertDialog);
        assertFalse(wait.isShowing());

        String time = MediaUtils.formatTimeDotted(point);
        String first = AppDirectories.splitMp3Dir + "/BESplit SplitMe_1.mp3";
        String second = AppDirectories.splitMp3Dir + "/BESplit SplitMe_2.mp3";
        // Both halves cut at the same dotted time: -t stops the first file there and -ss starts
        // the second there, each copying the audio and the input's metadata under its own title.
        assertEquals(Arrays.asList("-i", song.getPath(), "-t", time, "-c", "copy", "-map_metadata", "0", "title=BESplitSplitMe_1", first,
                "-ss", time, "-codec", "copy", "-map_metadata", "0", "title=BESplitSplitMe_2", second), ScreenSteps.shownArgs(cache.last));

        // Both outputs being non-empty shows the filtered command actually ran to the end.
        assertTrue(new File(first).length() > 0 && new File(second).length() > 0);
        AlertDialog done = (AlertDialog) ScreenSteps.latestDialog();
        assertTrue(((TextView) done.findViewById(android.R.id.message)).getText().toString().contains(screen.getString(R.string.sucess_message)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP makes an existing dashboard close the screens above it instead of another copy
        // being stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refusedSplitIsReportedAsAFailure() throws Exception {
        HostSetup.granted();
        // With RecordingCache installed the split does not succeed; the test expects that outcome
        // to close the wait dialog and show the wrong_warning text.
        Mp3EditorApplication.cache = new ScreenSteps.RecordingCache();
        AudioSplitActivity screen = open(ScreenSteps.song("Refused.mp3", 2));
        screen.findViewById(R.id.SplitAudioTextView).performClick();
        WaitDialog wait = (WaitDialog) ScreenSteps.latestDialog();
        ScreenSteps.waitUntil(() -> ScreenSteps.latestDialog() instanceof AlertDialog);
        assertFalse(wait.isShowing());
        assertEquals(screen.getString(R.string.wrong_warning), ScreenSteps.alertText());
    }

    @Test
    public void replayAfterTheEndAndClosingReleaseThePlayers() throws Exception {
        HostSetup.granted();
        List<MediaPlayer> players = ScreenSteps.players();
        AudioSplitActivity screen = open(ScreenSteps.song("Again.mp3", 2));
        // Three seconds of looper time let the 2 s song play out; pressing play then must end the
        // first player and start a second, which destroy must end as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.playpausefloating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, ScreenSteps.state(players.get(0)));
        assertEquals(State.STARTED, ScreenSteps.state(players.get(1)));
        controller.destroy();
        assertEquals(State.END, ScreenSteps.state(players.get(1)));
    }

    @Test
    public void largerStepPastEitherEndIsRefused() throws Exception {
        HostSetup.granted();
        AudioSplitActivity screen = open(ScreenSteps.song("Short.mp3", 4));
        // One click on the gap label switches the step to 5 s; on a 4 s song both Up and Down
        // would pass an end, so the text and the bar value must stay as they were.
        String before = text(screen, R.id.SplitPointDurationTextview);
        Number point = screen.splitPointBar.getSelectedRightValue();
        screen.findViewById(R.id.DurationGapTextView).performClick();
        assertEquals("5 s", text(screen, R.id.DurationGapTextView));
        screen.findViewById(R.id.SplitPointUpImageView).performClick();
        assertEquals(before, text(screen, R.id.SplitPointDurationTextview));
        assertEquals(point, screen.splitPointBar.getSelectedRightValue());
        screen.findViewById(R.id.SplitPointDownImageView).performClick();
        assertEquals(before, text(screen, R.id.SplitPointDurationTextview));
        assertEquals(point, screen.splitPointBar.getSelectedRightValue());
    }
}
