/*
 * Robolectric tests for SpeedChangerActivity, opened with a parcelable SongModel. The first test
 * checks that the preview starts playing on open, that the speed and pitch buttons step by 0.01
 * and that play/pause toggles the player. It also checks that saving starts PerformCommand with an
 * output in the speed folder and a duration divided by the speed. The second test checks that a 48
 * kHz source keeps its rate in the pitch argument, and that destroying the screen abandons audio
 * focus with its own listener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speed and pitch. */
@RunWith(RobolectricTestRunner.class)
public class SpeedChangerTest {

    @Test
    public void previewPlaysThroughPlayerAndSaveHandsSpeedToPerformCommand() throws Exception {
        HostSetup.granted();
        SongModel song = ScreenSteps.song("Fast.mp3", 4);
        // The players list is taken before the activity is built, so index 0 is expected to be the
        // preview's player.
        List<MediaPlayer> players = ScreenSteps.players();
        // the preview's 1 ms position updater would otherwise keep the frames and clock going for ever
        ShadowChoreographer.setPaused(true);
        SpeedChangerActivity screen = Robolectric.buildActivity(SpeedChangerActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
        // Runs posted work so the preview can start.
        shadowOf(screen.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertEquals(State.STARTED, ScreenSteps.state(player));

        screen.findViewById(R.id.SpeedvalueUpImageView).performClick();
        screen.findViewById(R.id.PitchvalueDownImageView).performClick();
        // One tap up from 1.00 gives 1.01, and one tap down gives 0.99.
        assertEquals("1.01", ((TextView) screen.findViewById(R.id.SpeedValueTextView)).getText().toString());
        assertEquals("0.99", ((TextView) screen.findViewById(R.id.PitchValueTextView)).getText().toString());
        screen.findViewById(R.id.playpausefloating).performClick();
        assertEquals(State.PAUSED, ScreenSteps.state(player));
        screen.findViewById(R.id.playpausefloating).performClick();
        assertEquals(State.STARTED, ScreenSteps.state(player));

        screen.findViewById(R.id.ChangeNowTextView).performClick();
        // Spinner position 3 is expected to arrive as saveAs 4, one more than the index.
        ScreenSteps.save(ScreenSteps.latestDialog(), "Faster", 3);
        assertEquals(PerformCommand.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The expected duration is the song's length divided by the speed and cut to a long. For
        // example, 4000 ms / 1.01 gives 3960 ms.
        ScreenSteps.assertHandOff("Processing...", AppDirectories.mp3SpeedDir + "/Faster.mp3", 4, (long) (song.duration / 1.01f));
        List<String> args = ScreenSteps.shownArgs(PerformCommand.cmdModel);
        // Only the first three arguments have fixed places. The rate and bitrate checks below use
        // contains, so their positions are free.
        assertEquals(List.of("-y", "-i", song.getPath()), args.subList(0, 3));
        assertTrue(args.toString(), args.contains("44100") && args.contains("320k"));
    }

    @Test
    public void a48kHzSongKeepsItsRateInThePitchFilterAndClosingGivesBackFocus() throws Exception {
        HostSetup.granted();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/Wide.mp3");
        file.getParentFile().mkdirs();
        // Runs ffmpeg on the host to write a 2 s sine tone at 48000 Hz.
        HostSetup.run("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=2:sample_rate=48000", file.getPath());
        HostSetup.scan(file);
        // Gives the shadow extractor a 48000 Hz audio track for this path, with no sample data, so
        // the screen reads 48 kHz as the rate.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 48000, 1), new byte[0]);
        SongModel song = SongLoader.loadSong(file.getPath(), RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        ActivityController<SpeedChangerActivity> controller = Robolectric.buildActivity(SpeedChangerActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup();
        SpeedChangerActivity screen = controller.get();
        screen.findViewById(R.id.ChangeNowTextView).performClick();
        // Saves under "Wider" at ringtone-type position 0.
        ScreenSteps.save(ScreenSteps.latestDialog(), "Wider", 0);
        List<String> args = ScreenSteps.shownArgs(PerformCommand.cmdModel);
        // The expected element is "1.0" joined to the float 48000.0, which is "1.048000.0". A rate
        // of 44100 would not match.
        assertTrue(args.toString(), args.contains("1.0" + 48000.0f));
        controller.destroy();
        // After destroy, the last abandoned focus listener must be the very object in the screen's
        // audioFocusListener field.
        assertSame(screen.audioFocusListener, shadowOf(screen.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }
}
