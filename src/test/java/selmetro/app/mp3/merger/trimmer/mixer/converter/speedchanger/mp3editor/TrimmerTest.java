/*
 * Robolectric tests for Mp3Trimmer, opened with a file path under "key". Key presses move a marker
 * 0.1 s each, touch drags move it along the track, and both positions are shown as timecodes. One
 * test marks 2 s to 5 s before the end of a 10 s tone, refuses a blank name and checks the exact
 * cut arguments. It then runs PerformCommand for real and probes the output for about 3 s. Others
 * check that the markers stay inside the track, that play stops at the end marker, and that an
 * unknown path shows a warning.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cut: markers, play, save dialog, and the real cut through PerformCommand. */
@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {

    private static Mp3Trimmer open(String path) {
        return Robolectric.buildActivity(Mp3Trimmer.class, new Intent().putExtra("key", path)).setup().get();
    }

    /** Presses the arrow key on the marker the given number of times (each press moves 0.1 s). */
    private static void press(Mp3Trimmer trimmer, int marker, int keyCode, int times) {
        View view = trimmer.findViewById(marker);
        for (int i = 0; i < times; i++) {
            // Down and up are both sent, so each pass counts as one press.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private static String text(Mp3Trimmer trimmer, int id) {
        return ((TextView) trimmer.findViewById(id)).getText().toString();
    }

    @Test
    public void cutWritesTheMarkedPartToTheCutFolder() throws Exception {
        HostSetup.granted();
        File tone = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), "Long.mp3", 10);
        HostSetup.scan(tone);
        SongModel song = SongLoader.loadSong(tone.getAbsolutePath(), RuntimeEnvironment.getApplication());
        Mp3Trimmer trimmer = open(tone.getAbsolutePath());
        // 20 presses × 0.1 s moves the start to 2.0 s, shown as "00:02.0". 50 presses left put the
        // end 5 s before the full length.
        press(trimmer, R.id.StartMarkerView, KeyEvent.KEYCODE_DPAD_RIGHT, 20);
        press(trimmer, R.id.EndMarkerView, KeyEvent.KEYCODE_DPAD_LEFT, 50);
        assertEquals("00:02.0", text(trimmer, R.id.TrimStartTextView));
        assertEquals(MediaUtils.formatTimecode(song.duration - 5000), text(trimmer, R.id.TrimEndTextView));

        trimmer.findViewById(R.id.TrimAudioTextView).performClick();
        Dialog dialog = ScreenSteps.latestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // An empty name must be refused, and the dialog stays open.
        name.setText("");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(trimmer.getString(R.string.filename_validation), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        name.setText("Middle");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(3);
        dialog.findViewById(R.id.save).performClick();

        String out = new File(AppDirectories.trimmedSongDir, "Middle.mp3").getAbsolutePath();
        // The kept part is the duration minus the 2000 ms start and the 5000 ms cut from the end.
        // For a 10 000 ms tone that gives 3000 ms.
        long kept = song.duration - 7000;
        // -ss is given with three decimals, and the stream is copied without re-encoding.
        assertEquals(Arrays.asList("-y", "-i", tone.getAbsolutePath(), "-ss", "2.000", "-t", MediaUtils.formatSeconds(kept),
                "-c", "copy", "-map_metadata", "0", out), Arrays.asList(PerformCommand.cmdModel.args));
        // Spinner position 3 arrives as saveAs 4.
        ScreenSteps.assertHandedOff(trimmer, "Cutting...", out, 4, kept);

        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // Polls until PerformCommand finishes the real cut.
        ScreenSteps.waitUntil(perform::isFinishing);
        Intent preview = shadowOf(perform).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets its song as a Serializable extra, unlike the parcelable used for the
        // speed screen.
        assertEquals(out, ((SongModel) preview.getSerializableExtra("songmodel")).getPath());
        // The written file should last 3000 ms, within 200 ms.
        assertEquals(3000, HostSetup.probeMillis(out), 200);
    }

    @Test
    public void markersStayOnTheTrackAndPlayStopsAtTheEnd() throws Exception {
        HostSetup.granted();
        File tone = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), "Short.mp3", 4);
        HostSetup.scan(tone);
        Mp3Trimmer trimmer = open(tone.getAbsolutePath());
        // The end marker starts at the full length, which becomes the upper limit checked below.
        String total = text(trimmer, R.id.TrimEndTextView);
        // Three presses past each edge leave the start at 0 and the end at the total.
        press(trimmer, R.id.StartMarkerView, KeyEvent.KEYCODE_DPAD_LEFT, 3);
        press(trimmer, R.id.EndMarkerView, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals("00:00.0", text(trimmer, R.id.TrimStartTextView));
        assertEquals(total, text(trimmer, R.id.TrimEndTextView));

        // the start marker follows the finger along the track and stops at the end marker and at 0
        View start = trimmer.findViewById(R.id.StartMarkerView);
        // A marker can travel the track width minus its own width, so half of that range maps to
        // half the duration.
        float half = (trimmer.findViewById(R.id.TrimTrackLayout).getWidth() - start.getWidth()) / 2f;
        drag(start, 0, half);
        assertEquals(MediaUtils.formatTimecode(trimmer.duration / 2), text(trimmer, R.id.TrimStartTextView));
        // A drag far to the right stops at the end marker, which sits at the total.
        drag(start, half, 20000);
        assertEquals(total, text(trimmer, R.id.TrimStartTextView));
        // A drag far to the left stops at 0.
        drag(start, 20000, -20000);
        assertEquals("00:00.0", text(trimmer, R.id.TrimStartTextView));

        // play runs the selection from the start marker and pauses at the end marker
        press(trimmer, R.id.StartMarkerView, KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        press(trimmer, R.id.EndMarkerView, KeyEvent.KEYCODE_DPAD_LEFT, 20);
        trimmer.findViewById(R.id.playpausefloating).performClick();
        shadowOf(trimmer.getMainLooper()).idle();
        assertTrue(trimmer.mediaPlayer.isPlaying());
        // Playback starts from the start marker, at 1000 ms within 100 ms.
        assertEquals(1000, trimmer.mediaPlayer.getCurrentPosition(), 100);
        // Running the looper for endMs covers the shorter selection. The player should then be
        // paused at the end marker.
        shadowOf(trimmer.getMainLooper()).idleFor(Duration.ofMillis(trimmer.endMs));
        assertFalse(trimmer.mediaPlayer.isPlaying());
        assertEquals(trimmer.endMs, trimmer.mediaPlayer.getCurrentPosition(), 100);
    }

    private static void drag(View marker, float from, float to) {
        // All three events share one timestamp, so the gesture is a single move from `from` to
        // `to`.
        long now = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 0, 0));
    }

    @Test
    public void unknownFileShowsTheWarning() {
        HostSetup.granted();
        // The path does not exist, so the warning is shown and no player is ever made.
        Mp3Trimmer trimmer = open("/nowhere/none.mp3");
        assertEquals(trimmer.getString(R.string.wrong_warning), ScreenSteps.alertText());
        assertNull(trimmer.mediaPlayer);
    }
}
