/*
 * Drives the bitrate and volume screens with audio made by ffmpeg on the host. rated encodes a
 * three-second tone at 96 kb/s with a title tag, scans it and loads it as a SongModel. The tests
 * check the probed source bitrate, a touch pick on the range bar, the save dialog handing a
 * command to PerformCommand, player states through replay and destroy, and that volume 0.5 lowers
 * the measured mean level by about 6 dB.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bitrate and volume. */
@RunWith(RobolectricTestRunner.class)
public class BitrateVolumeTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Down and up are sent with no move between and the same timestamp, so the bar must place its
     * thumb from the up position alone; y is the bar's vertical middle.
     */
    private static void drag(BMPEProgressBar bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static SongModel rated(String name, String title) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        // -b:a 96k sets the bitrate the screen must later read back, the title tag goes into the
        // file's metadata, and -y overwrites a file left by an earlier run.
        HostSetup.run("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=3", "-b:a", "96k",
                "-metadata", "title=" + title, file.getPath());
        HostSetup.scan(file);
        // Loaded only after the scan, as the screens take a SongModel from SongLoader rather than
        // a bare file.
        return SongLoader.loadSong(file.getPath(), RuntimeEnvironment.getApplication());
    }

    @Test
    public void sourceBitrateIsReadFromFfmpegAndNewOneGoesToPerformCommand() throws Exception {
        HostSetup.granted();
        SongModel song = rated("Rate.mp3", "Rate");
        AudioBitrateActivity screen = Robolectric.buildActivity(AudioBitrateActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
        // The source bitrate appears after the screen opens, so the test polls until the label has
        // text before reading it.
        ScreenSteps.waitUntil(() -> text(screen, R.id.OriginalBitrateTextView).length() > 0);
        assertEquals("96 kb/s", text(screen, R.id.OriginalBitrateTextView).trim());
        assertEquals(96, screen.bitrateRangeBar.getSelectedRightValue().intValue());

        BMPEProgressBar bar = screen.bitrateRangeBar;
        // Drags from the right end, where 96 sits, to the middle; the test accepts any value
        // strictly between 30 and 70 rather than one exact number.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        long picked = bar.getSelectedRightValue().longValue();
        assertTrue(String.valueOf(picked), picked > 30 && picked < 70);
        assertEquals(picked + " kb/s", text(screen, R.id.NewBitrateTextView));

        screen.findViewById(R.id.ChangeBitrateTextView).performClick();
        ScreenSteps.save(ScreenSteps.latestDialog(), "Lower", 2);
        assertEquals(PerformCommand.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String out = AppDirectories.bitrateDir + "/Lower.mp3";
        ScreenSteps.assertHandOff("Bitrate...", out, 3, song.duration);
        // The picked bitrate goes into the command as its number with a k suffix, e.g. 48 becomes
        // "48k".
        assertEquals(Arrays.asList("-i", song.getPath(), picked + "k", "title=Lower", out), ScreenSteps.shownArgs(PerformCommand.cmdModel));
    }

    @Test
    public void titleLikeAnAudioLineDoesNotStopTheProbe() throws Exception {
        HostSetup.granted();
        // A title that begins with "Audio:" and is full of commas looks like a stream line in
        // ffmpeg's report; the probe must still read 96 kb/s from the real stream line.
        SongModel song = rated("Tagged.mp3", "Audio: Live at home, 2019, Part 1, Side A, Take 2");
        AudioBitrateActivity screen = Robolectric.buildActivity(AudioBitrateActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
        ScreenSteps.waitUntil(() -> text(screen, R.id.OriginalBitrateTextView).trim().equals("96 kb/s"));
        assertEquals(96, screen.bitrateRangeBar.getSelectedRightValue().intValue());
    }

    @Test
    public void replayWithASlowPrepareMovesTheProgressAndClosingReleasesThePlayer() throws Exception {
        HostSetup.granted();
        SongModel song = rated("Slow.mp3", "Slow");
        // Each player gets the song's duration and a 20 ms prepare delay, so prepare finishes
        // later instead of at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(song.duration, 20));
        List<MediaPlayer> players = ScreenSteps.players();
        ActivityController<AudioBitrateActivity> controller = Robolectric.buildActivity(AudioBitrateActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup();
        // Duration plus one second lets the first playback reach its end before play is pressed
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(song.duration + 1000));
        controller.get().findViewById(R.id.playpausefloating).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the bar must have reached at least 400, which shows progress
        // kept moving once the slow prepare finished.
        assertTrue(String.valueOf(controller.get().progressSeekBar.getProgress()), controller.get().progressSeekBar.getProgress() >= 400);
        controller.destroy();
        assertEquals(State.END, ScreenSteps.state(players.get(1)));
    }

    @Test
    public void halfVolumeMakesAFileAbout6dBQuieter() throws Exception {
        HostSetup.granted();
        SongModel song = ScreenSteps.song("Loud.mp3", 3);
        List<MediaPlayer> players = ScreenSteps.players();
        AudioVolumeActivity screen = Robolectric.buildActivity(AudioVolumeActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
        assertEquals(State.STARTED, ScreenSteps.state(players.get(0)));
        // Progress 50 is shown as "50 %" and later becomes volume=0.5 in the command.
        screen.volumeSeekBar.setProgress(50);
        assertEquals("50 %", text(screen, R.id.VolumeValueTextView));

        screen.findViewById(R.id.ChangeVolumeTextView).performClick();
        // Pressing change pauses the preview before the save dialog is used.
        assertEquals(State.PAUSED, ScreenSteps.state(players.get(0)));
        ScreenSteps.save(ScreenSteps.latestDialog(), "Quiet", 0);
        String out = AppDirectories.volumeDir + "/Quiet.mp3";
        ScreenSteps.assertHandOff("Volume...", out, 1, song.duration);
        assertEquals(Arrays.asList("-y", "-i", song.getPath(), "-af", "volume=0.5", out), ScreenSteps.shownArgs(PerformCommand.cmdModel));

        Intent run = shadowOf(screen).getNextStartedActivity();
        // PerformCommand runs the handed-off command, and the wait ends once it starts its next
        // activity, so the output file is complete before it is measured.
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class, run).setup().get();
        ScreenSteps.waitUntil(() -> shadowOf(perform).peekNextStartedActivity() != null);
        // A factor of 0.5 is 20·log10(0.5) ≈ -6.02 dB, so the mean level difference is checked
        // against -6 within 0.5 dB.
        double drop = ScreenSteps.meanVolume(out) - ScreenSteps.meanVolume(song.getPath());
        assertEquals(-6.0, drop, 0.5);
    }
}
