/*
 * Drives the mute screen under Robolectric against a real tone file. Each test that needs a song
 * calls open, which writes and scans a tone of the given length under external Music, loads it as
 * a SongModel and starts AudioMuteActivity with it. open keeps the loaded song and the activity
 * controller in static fields, so later assertions and the destroy step read the most recent call.
 * The tests cover dragging the range, the name dialog's empty-name rule, the ffmpeg arguments
 * handed to PerformCommand, the whole-song warning, player release and the step buttons.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mute: the range, its step buttons and the save dialog. */
@RunWith(RobolectricTestRunner.class)
public class MuteTest {

    /**
     * Set by each open call and read by the test that made it. Because it is static, a test must
     * call open before reading it.
     */
    private static SongModel song;
    /**
     * Controller of the activity built by the last open call. The player test keeps it so it can
     * drive the destroy lifecycle step itself.
     */
    private static ActivityController<AudioMuteActivity> controller;

    private static AudioMuteActivity open(int seconds) throws Exception {
        HostSetup.granted();
        // The tone length is in seconds. The file is scanned right after it is written, so
        // SongLoader reads it back the way the store gives it to the screens.
        File tone = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), "Quiet.mp3", seconds);
        HostSetup.scan(tone);
        song = SongLoader.loadSong(tone.getAbsolutePath(), RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its views and players
        // exist when open returns. The cast picks the Parcelable overload of putExtra.
        controller = Robolectric.buildActivity(AudioMuteActivity.class, new Intent().putExtra("songmodel", (Parcelable) song)).setup();
        return controller.get();
    }

    /**
     * Reads a TextView's current text on the mute screen by its id.
     */
    private static String text(AudioMuteActivity mute, int id) {
        return ((TextView) mute.findViewById(id)).getText().toString();
    }

    /** Drags the thumb nearest to the first point to the second, as a finger on the bar would. */
    private static void drag(BMPEProgressBar bar, float from, float to) {
        // All three events share one timestamp and a fixed y of 10 pixels. x is the fraction times
        // the bar's width, so 0.25 on a 400-pixel bar lands at 100.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * bar.getWidth(), 10, 0));
    }

    @Test
    public void muteHandsTheChosenRangeToPerformCommand() throws Exception {
        // A 10 s tone leaves room for a range that starts after 1 s and ends more than 2 s before
        // the end.
        AudioMuteActivity mute = open(10);
        BMPEProgressBar bar = mute.findViewById(R.id.MutePointProgressSeekbar);
        // The first drag goes from the left edge to a quarter and the second from the right edge
        // to 60 %. On 10 s this puts the thumbs near 2.5 s and 6 s, though the assertion only
        // checks looser bounds.
        drag(bar, 0, 0.25f);
        drag(bar, 1, 0.6f);
        long start = bar.getSelectedLeftValue().longValue(), end = bar.getSelectedRightValue().longValue();
        // The range must lie strictly inside the song, starting after 1 s and ending more than 2 s
        // before the end. The message prints both values if this fails.
        assertTrue(start + " " + end, 1000 < start && start < end && end < song.duration - 2000);
        // Both point labels must show the selected values as formatted by
        // MediaUtils.formatTimecode.
        assertEquals(MediaUtils.formatTimecode(start), text(mute, R.id.MuteStartPointTextview));
        assertEquals(MediaUtils.formatTimecode(end), text(mute, R.id.MuteEndPointTextview));

        // With a partial range, the mute button opens the save dialog. Its suggested name starts
        // with the song title "Quiet" followed by " Mute ".
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        Dialog dialog = ScreenSteps.latestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        assertTrue(name.getText().toString().startsWith("Quiet Mute "));
        // An empty name keeps the dialog open and shows the required_field text prefixed with "*
        // ".
        name.setText("");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("* " + mute.getString(R.string.required_field), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        name.setText("Hush");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(0);
        dialog.findViewById(R.id.save).performClick();

        // The output is the typed name plus .mp3 in the app's mute directory.
        String out = new File(AppDirectories.mp3MuteDir, "Hush.mp3").getAbsolutePath();
        // shownArgs drops empty and "-" entries, so only values remain. They are the input path, a
        // filter setting volume 0 between start and end in seconds, sample rate, bitrate, title
        // and year metadata, and the output path. The year is the calendar year when the assertion
        // runs.
        assertEquals(Arrays.asList("-y", "-i", song.getPath(), "-af", "volume=enable='between(t," + MediaUtils.formatSeconds(start) + ","
                        + MediaUtils.formatSeconds(end) + ")':volume=0", "44100", "320k", "title=Hush",
                "year=" + Calendar.getInstance().get(Calendar.YEAR), out), ScreenSteps.shownArgs(PerformCommand.cmdModel));
        // Spinner position 0 arrives as save-as type 1. The progress total is the whole song's
        // duration, not the muted span's.
        ScreenSteps.assertHandedOff(mute, "Mute..", out, 1, song.duration);
    }

    @Test
    public void wholeSongSelectedWarnsInsteadOfSaving() throws Exception {
        // On a 3 s tone with the range left as the screen sets it, the mute button shows the
        // warning_mute_1 alert instead of the save dialog.
        AudioMuteActivity mute = open(3);
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        assertEquals(mute.getString(R.string.warning_mute_1), ScreenSteps.alertText());
    }

    @Test
    public void replayAfterTheEndAndClosingReleaseThePlayers() throws Exception {
        // The create listener is registered before open, so the screen's players are recorded in
        // creation order.
        List<MediaPlayer> players = ScreenSteps.players();
        AudioMuteActivity mute = open(2);
        // Three seconds of idling lets the 2 s tone play to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        mute.findViewById(R.id.playpausefloating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play after completion leaves the first player in END and the second in STARTED, so
        // replay uses a new player and releases the old one.
        assertEquals(State.END, ScreenSteps.state(players.get(0)));
        assertEquals(State.STARTED, ScreenSteps.state(players.get(1)));
        controller.destroy();
        // Destroying the screen releases the second player and abandons audio focus with the
        // listener the screen holds.
        assertEquals(State.END, ScreenSteps.state(players.get(1)));
        assertSame(mute.audioFocusListener, shadowOf(mute.audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void backWithoutASongCloses() {
        // No song extra is given, and back must still finish the screen.
        AudioMuteActivity mute = Robolectric.buildActivity(AudioMuteActivity.class, new Intent()).setup().get();
        mute.onBackPressed();
        assertTrue(mute.isFinishing());
    }

    @Test
    public void stepButtonsKeepTheRangeInsideTheSong() throws Exception {
        AudioMuteActivity mute = open(8);
        String total = MediaUtils.formatTimecode(song.duration);
        // The step starts at 1 s. At the edges, stepping the start down or the end up clamps them
        // to 0 and to the song's end.
        assertEquals("1 s", text(mute, R.id.DurationGapTextView));
        mute.findViewById(R.id.MuteStartDownImageView).performClick();
        mute.findViewById(R.id.MuteEndUpImageView).performClick();
        assertEquals("00:00.0", text(mute, R.id.MuteStartPointTextview));
        assertEquals(total, text(mute, R.id.MuteEndPointTextview));

        // Tapping the gap label changes the step from 1 s to 5 s.
        mute.findViewById(R.id.DurationGapTextView).performClick();
        assertEquals("5 s", text(mute, R.id.DurationGapTextView));
        mute.findViewById(R.id.MuteStartUpImageView).performClick();
        // On the 8 s song, one 5 s step moves the start from 0 to 5 s.
        assertEquals("00:05.0", text(mute, R.id.MuteStartPointTextview));
        // a second step would reach the end, and the end may not step down onto the start
        mute.findViewById(R.id.MuteStartUpImageView).performClick();
        mute.findViewById(R.id.MuteEndDownImageView).performClick();
        // Neither tap changed anything: the start stays at 5 s and the end stays at the song's
        // end.
        assertEquals("00:05.0", text(mute, R.id.MuteStartPointTextview));
        assertEquals(total, text(mute, R.id.MuteEndPointTextview));
    }
}
