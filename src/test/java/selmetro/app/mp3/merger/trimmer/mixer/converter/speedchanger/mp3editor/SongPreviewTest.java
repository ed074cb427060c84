/*
 * Tests the result preview, which receives a SongModel in the "songmodel" extra and a type in
 * "saveastype". open builds the activity with both extras and takes it through setup. answer taps
 * a button on the latest alert and then advances the clock so the button's action takes effect.
 * The tests cover play and pause, the write-settings check before setting default sounds, sharing,
 * back, player release, and how types 1 to 4 mark the song's store row. The last test also checks
 * the mute screen's mapping of its ringtone choice.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Result preview, and the save-as type mapping. */
@RunWith(RobolectricTestRunner.class)
public class SongPreviewTest {

    /**
     * Unlike in the mute tests, the song goes in through the Serializable overload of putExtra.
     */
    private static SongPreviewActivity open(SongModel song, int saveAsType) {
        Intent intent = new Intent().putExtra("songmodel", (java.io.Serializable) song).putExtra("saveastype", saveAsType);
        return Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get();
    }

    private static void answer(SongPreviewActivity screen, int button) {
        ((AlertDialog) ScreenSteps.latestDialog()).getButton(button).performClick();
        // the dialog's first frame lifts the layout barrier that holds the button's message
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void playSetAsDefaultSoundsShareAndBack() throws Exception {
        // granted returns the Application, which is used below for app ops, the package manager
        // and the default sound settings.
        Application app = HostSetup.granted();
        SongModel song = ScreenSteps.song("Result.mp3", 4);
        // The Uri returned by the scan is the store row that each default sound is expected to
        // point to.
        Uri row = HostSetup.scan(new File(song.getPath()));
        // frames only as the test's clock moves: the 1 ms position updater would play the song through at once
        ShadowChoreographer.setPaused(true);
        List<MediaPlayer> players = ScreenSteps.players();
        SongPreviewActivity screen = open(song, 1);
        // 50 ms of idling lets the screen load the song before the title is read.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(song.getTitle(), ((TextView) screen.findViewById(R.id.CreatedSongNameTextView)).getText().toString());

        screen.findViewById(R.id.PlayButton).performClick();
        assertEquals(State.STARTED, ScreenSteps.state(players.get(0)));
        // Moving the clock 1.1 s takes the position label to 00:01.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.CurrentTimeTextView)).getText().toString());
        screen.findViewById(R.id.PlayButton).performClick();
        assertEquals(State.PAUSED, ScreenSteps.state(players.get(0)));

        // without the write-settings right the app asks for it first and sends the user to the system page
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Write settings is denied for this app. A settings activity that answers
        // ACTION_MANAGE_WRITE_SETTINGS with a package data scheme is registered, so the app's
        // request resolves to it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getOpPackageName(), AppOpsManager.MODE_ERRORED);
        ComponentName settings = new ComponentName("com.android.settings", "WriteSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        screen.findViewById(R.id.SetasRingtoneTextView).performClick();
        // The alert is titled permission_text, and its positive button starts the system
        // write-settings page.
        assertEquals(screen.getString(R.string.permission_text), ((TextView) ScreenSteps.latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        answer(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // With the right now allowed, each pair maps a view to the default sound type it should
        // set.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getOpPackageName(), AppOpsManager.MODE_ALLOWED);
        int[][] views = {{R.id.SetasRingtoneTextView, RingtoneManager.TYPE_RINGTONE},
                {R.id.NotificationTextView, RingtoneManager.TYPE_NOTIFICATION}, {R.id.AlarmTextView, RingtoneManager.TYPE_ALARM}};
        screen.findViewById(R.id.SetasRingtoneTextView).performClick();
        // Declining the confirmation leaves the default ringtone unset.
        answer(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // For ringtone, notification and alarm, confirming sets that default to the song's store
        // row.
        for (int[] view : views) {
            screen.findViewById(view[0]).performClick();
            answer(screen, DialogInterface.BUTTON_POSITIVE);
            assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, view[1]));
        }

        screen.findViewById(R.id.ShareMp3TextView).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Music/Result.mp3"));

        // Back returns to the dashboard with FLAG_ACTIVITY_CLEAR_TOP set.
        screen.findViewById(R.id.ToolbarBackImageView).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backAndDestroyReleaseThePlayer() throws Exception {
        HostSetup.granted();
        SongModel song = ScreenSteps.song("Released.mp3", 1);
        // Players are recorded before either screen exists, so index 0 belongs to the first screen
        // and index 1 to the second.
        List<MediaPlayer> players = ScreenSteps.players();
        // The first screen closes through its back button. The second is destroyed without a
        // saveastype extra, and both players must end in END.
        open(song, 1).findViewById(R.id.ToolbarBackImageView).performClick();
        Robolectric.buildActivity(SongPreviewActivity.class, new Intent().putExtra("songmodel", (java.io.Serializable) song)).setup().destroy();
        assertEquals(State.END, ScreenSteps.state(players.get(0)));
        assertEquals(State.END, ScreenSteps.state(players.get(1)));
    }

    /** Types 1..4 are music, alarm, notification, ringtone on every screen; the preview marks the row so. */
    @Test
    public void saveAsTypeMarksTheStoreRowAsEveryScreenMeansIt() throws Exception {
        Application app = HostSetup.granted();
        // The three store columns are read in this order: alarm, notification, ringtone.
        String[] flags = {MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE};
        // Row type - 1 holds the expected flags: type 1 sets none, 2 alarm, 3 notification and 4
        // ringtone.
        int[][] expected = {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        for (int type = 1; type <= 4; type++) {
            // Each type gets its own file, so no two types mark the same row.
            SongModel song = ScreenSteps.song("Mark" + type + ".mp3", 1);
            open(song, type);
            // The song's row is looked up by its file path in the DATA column.
            try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, flags,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{song.getPath()}, null)) {
                row.moveToFirst();
                assertArrayEquals("type " + type, expected[type - 1], new int[]{row.getInt(0), row.getInt(1), row.getInt(2)});
            }
        }

        // the mute screen's ringtone choice reaches PerformCommand as 4, as on the other screens
        AudioMuteActivity mute = Robolectric.buildActivity(AudioMuteActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) ScreenSteps.song("MuteMark.mp3", 3))).setup().get();
        // One 1 s step moves the start off zero, so the range is no longer the whole song and the
        // save dialog opens.
        mute.findViewById(R.id.MuteStartUpImageView).performClick();
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        ScreenSteps.save(ScreenSteps.latestDialog(), "MuteMark", 3);
        // Spinner position 3 reaches PerformCommand as type 4, which the loop above shows marks a
        // ringtone.
        assertEquals(4, PerformCommand.saveAsType);
    }
}
