package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.AppOpsManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePickerActivity;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 pick a song, J4 file picker, J8 convert and J9 reverse, and the selector's search. */
@RunWith(RobolectricTestRunner.class)
public class SongSelectorTest {

    private static File music() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    private static SongSelector open(int action) throws InterruptedException {
        SongSelector selector = Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", action)).setup().get();
        ScreenSteps.loadedList(list(selector));
        return selector;
    }

    private static RecyclerView list(SongSelector selector) {
        return selector.findViewById(R.id.SongRecyclerView);
    }

    @Test
    public void tapOpensTheModuleOfEachAction() throws Exception {
        HostSetup.granted();
        File morning = HostSetup.tone(music(), "Morning.mp3", 2);
        HostSetup.scan(morning);
        HostSetup.scan(HostSetup.tone(music(), "Zed.wav", 1));
        Object[][] modules = {{111, "Cut", Mp3Trimmer.class}, {4444, "Speed", SpeedChangerActivity.class},
                {5554, "Mute", AudioMuteActivity.class}, {1010, "Volume", AudioVolumeActivity.class},
                {7777, "Split", AudioSplitActivity.class}, {999, "Bitrate", AudioBitrateActivity.class}};
        for (Object[] module : modules) {
            SongSelector selector = open((Integer) module[0]);
            assertEquals(module[1], ((TextView) selector.findViewById(R.id.ActivityTitleTextview)).getText().toString());
            assertEquals(2, list(selector).getAdapter().getItemCount());
            ScreenSteps.tapRow(list(selector), 0, R.id.SongListLayout);
            Intent opened = shadowOf(selector).getNextStartedActivity();
            assertEquals(((Class<?>) module[2]).getName(), opened.getComponent().getClassName());
            if (module[2] == Mp3Trimmer.class) {
                assertEquals(morning.getAbsolutePath(), opened.getStringExtra("key"));
            } else {
                SongModel song = opened.getParcelableExtra("songmodel");
                assertEquals(morning.getAbsolutePath(), song.getPath());
            }
        }

        // merge mode hands the song back to its caller
        SongSelector forMerge = open(3333);
        ScreenSteps.tapRow(list(forMerge), 0, R.id.SongListLayout);
        assertEquals(Activity.RESULT_OK, shadowOf(forMerge).getResultCode());
        assertEquals("Morning", ((SongModel) shadowOf(forMerge).getResultIntent().getParcelableExtra("selectedaudio")).getTitle());
        assertTrue(forMerge.isFinishing());

        // the bitrate screen takes mp3 and m4a only: a wav gets the warning
        SongSelector forBitrate = open(999);
        ScreenSteps.tapRow(list(forBitrate), 1, R.id.SongListLayout);
        assertNull(shadowOf(forBitrate).getNextStartedActivity());
        assertTrue(ScreenSteps.latestDialog().isShowing());
        assertEquals(forBitrate.getString(R.string.bitrate_warn),
                ((TextView) ScreenSteps.latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumIgnoringCase() throws Exception {
        HostSetup.granted();
        store("Morning Song", "Ann", "/music/Rock/a.mp3");
        store("Night Song", "Bob", "/music/Jazz/b.mp3");
        SongSelector selector = open(111);
        EditText search = selector.findViewById(R.id.SearchEditText);
        SongAdapter adapter = (SongAdapter) list(selector).getAdapter();

        Object[][] cases = {{"MORN", "Morning Song"}, {"bob", "Night Song"}, {"jazz", "Night Song"},
                {"song", "Morning Song", "Night Song"}, {"xyz"}, {"", "Morning Song", "Night Song"}};
        for (Object[] c : cases) {
            search.setText((String) c[0]);
            List<String> titles = new ArrayList<>();
            for (SongModel song : adapter.songs) titles.add(song.getTitle());
            assertEquals("query " + c[0], Arrays.asList(c).subList(1, c.length), titles);
            assertEquals(titles.size(), adapter.getItemCount());
        }
    }

    @Test
    public void rowMenuSharesPlaysSetsAndDeletes() throws Exception {
        HostSetup.granted();
        System.out.println("T1 " + System.currentTimeMillis());
        File morning = HostSetup.tone(music(), "Morning.mp3", 2);
        System.out.println("T2 " + System.currentTimeMillis());
        Uri row = HostSetup.scan(morning);
        System.out.println("T3 " + System.currentTimeMillis());
        HostSetup.scan(HostSetup.tone(music(), "Night.mp3", 2));
        System.out.println("T4 " + System.currentTimeMillis());
        SongSelector selector = open(111);
        System.out.println("T5 " + System.currentTimeMillis());
        RecyclerView list = list(selector);
        System.out.println("T6 " + System.currentTimeMillis());

        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        System.out.println("T8 " + System.currentTimeMillis());
        ScreenSteps.latestDialog().findViewById(R.id.ShareTextView).performClick();
        System.out.println("T9 " + System.currentTimeMillis());
        Intent chooser = shadowOf(selector).getNextStartedActivity();
        System.out.println("T10 " + System.currentTimeMillis());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        System.out.println("T11 " + System.currentTimeMillis());
        assertEquals(row, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        System.out.println("T12 " + System.currentTimeMillis());

        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        System.out.println("T14 " + System.currentTimeMillis());
        ScreenSteps.latestDialog().findViewById(R.id.PlaySongTextView).performClick();
        System.out.println("T15 " + System.currentTimeMillis());
        shadowOf(selector.getMainLooper()).idle();
        System.out.println("T16 " + System.currentTimeMillis());
        assertNotNull(selector.getSupportFragmentManager().findFragmentByTag("dialog_playback"));
        System.out.println("T17 " + System.currentTimeMillis());

        // without the write-settings grant the sound items ask for it and set nothing
        AppOpsManager appOps = (AppOpsManager) selector.getSystemService(Context.APP_OPS_SERVICE);
        System.out.println("T20 " + System.currentTimeMillis());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), selector.getPackageName(), AppOpsManager.MODE_ERRORED);
        System.out.println("T21 " + System.currentTimeMillis());
        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        System.out.println("T22 " + System.currentTimeMillis());
        ScreenSteps.latestDialog().findViewById(R.id.RingtoneTextView).performClick();
        System.out.println("T23 " + System.currentTimeMillis());
        assertEquals(selector.getString(R.string.ringtone_permission_message_text),
                ((TextView) ScreenSteps.latestDialog().findViewById(android.R.id.message)).getText().toString().trim());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(selector, RingtoneManager.TYPE_RINGTONE));
        System.out.println("T26 " + System.currentTimeMillis());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), selector.getPackageName(), AppOpsManager.MODE_ALLOWED);
        System.out.println("T27 " + System.currentTimeMillis());
        int[][] items = {{R.id.RingtoneTextView, RingtoneManager.TYPE_RINGTONE},
                {R.id.NotificationTextView, RingtoneManager.TYPE_NOTIFICATION}, {R.id.AlarmTextView, RingtoneManager.TYPE_ALARM}};
        for (int[] item : items) {
            ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
            ScreenSteps.latestDialog().findViewById(item[0]).performClick();
            assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(selector, item[1]));
        }

        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        System.out.println("T36 " + System.currentTimeMillis());
        ScreenSteps.latestDialog().findViewById(R.id.DeleteTextView).performClick();
        System.out.println("T37 " + System.currentTimeMillis());
        ((AlertDialog) ScreenSteps.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("T38 " + System.currentTimeMillis());
        shadowOf(selector.getMainLooper()).idle();
        System.out.println("T39 " + System.currentTimeMillis());
        assertFalse(morning.exists());
        System.out.println("T40 " + System.currentTimeMillis());
        assertEquals("", SongLoader.loadSong(morning.getAbsolutePath(), selector).getPath());
        System.out.println("T41 " + System.currentTimeMillis());
        assertEquals(1, list.getAdapter().getItemCount());
        System.out.println("T42 " + System.currentTimeMillis());
    }

    private static void store(String title, String artist, String path) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.DURATION, 1000);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }
}
