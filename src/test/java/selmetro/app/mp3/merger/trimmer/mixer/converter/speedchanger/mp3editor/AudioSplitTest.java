package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.WaitDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 split. */
@RunWith(RobolectricTestRunner.class)
public class AudioSplitTest {

    private AudioSplitActivity open(SongModel song) {
        return Robolectric.buildActivity(AudioSplitActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) song)).setup().get();
    }

    private static String text(AudioSplitActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void splitRunsBehindWaitDialogThenSuccessLeadsToDashboard() throws Exception {
        HostSetup.granted();
        SongModel song = ScreenSteps.song("SplitMe.mp3", 4);
        ScreenSteps.RecordingCache cache = new ScreenSteps.RecordingCache();
        Mp3EditorApplication.cache = cache;
        AudioSplitActivity screen = open(song);
        long point = song.trackNumber / 2 + 1000;
        screen.findViewById(R.id.SplitPointUpImageView).performClick();
        assertEquals(MediaUtils.formatTimecode(point), text(screen, R.id.SplitPointDurationTextview));

        screen.findViewById(R.id.SplitAudioTextView).performClick();
        WaitDialog wait = (WaitDialog) ScreenSteps.latestDialog();
        assertTrue(wait.isShowing());
        ScreenSteps.waitUntil(() -> ScreenSteps.latestDialog() instanceof AlertDialog);
        assertFalse(wait.isShowing());

        String time = MediaUtils.formatTimeDotted(point);
        String first = AppDirectories.splitMp3Dir + "/BESplit SplitMe_1.mp3";
        String second = AppDirectories.splitMp3Dir + "/BESplit SplitMe_2.mp3";
        assertEquals(Arrays.asList("-i", song.getPath(), "-t", time, "-c", "copy", "-map_metadata", "0", "title=BESplitSplitMe_1", first,
                "-ss", time, "-codec", "copy", "-map_metadata", "0", "title=BESplitSplitMe_2", second), ScreenSteps.shownArgs(cache.last));

        AlertDialog done = (AlertDialog) ScreenSteps.latestDialog();
        assertTrue(((TextView) done.findViewById(android.R.id.message)).getText().toString().contains(screen.getString(R.string.sucess_message)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void largerStepPastEitherEndIsRefused() throws Exception {
        HostSetup.granted();
        AudioSplitActivity screen = open(ScreenSteps.song("Short.mp3", 4));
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
