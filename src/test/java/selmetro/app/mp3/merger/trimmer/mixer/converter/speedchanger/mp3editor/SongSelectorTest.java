/*
 * Robolectric tests drive the SongSelector activity through its ACTION extra. Each action code is
 * expected to open its own screen when a row is tapped, hand the song back to the caller (3333),
 * or open a save dialog (6666, 8888) that passes an argument list to PerformCommand. Songs reach
 * the media store in two ways: as tone files written to the Music folder and scanned, or as bare
 * rows inserted through the content resolver. Further tests cover search filtering, refused
 * storage, the row popup menu (share, play, sounds, delete) and the file picker opened with
 * request code 978.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.FilePickerActivity;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.FolderListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a song, the file picker, convert and reverse, and the selector's search. */
@RunWith(RobolectricTestRunner.class)
public class SongSelectorTest {

    /**
     * The Music folder under external storage. Files written here are scanned into the store, so
     * the selector lists them.
     */
    private static File music() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /** Storage granted and a 2 s tone "Morning" in the store. */
    private static File morning() throws Exception {
        // Storage is granted before anything is scanned or opened. Every test that calls morning()
        // starts with one 2 s "Morning.mp3" already in the store.
        HostSetup.granted();
        File morning = HostSetup.tone(music(), "Morning.mp3", 2);
        HostSetup.scan(morning);
        return morning;
    }

    private static SongSelector open(int action) throws InterruptedException {
        // setup() runs the activity through create, start and resume. The ACTION extra decides
        // what a tap on a row does, so each test builds its own selector.
        SongSelector selector = Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", action)).setup().get();
        // Waits on the song list before returning, so callers can check row counts right away.
        ScreenSteps.awaitList(list(selector));
        return selector;
    }

    private static RecyclerView list(SongSelector selector) {
        return selector.findViewById(R.id.SongRecyclerView);
    }

    @Test
    public void tapOpensTheModuleOfEachAction() throws Exception {
        File morning = morning();
        HostSetup.scan(HostSetup.tone(music(), "Zed.wav", 1));
        // Each row holds an ACTION code, the title the screen should show and the class that a tap
        // should start. The trimmer gets the path as the string "key", and every other screen gets
        // a parcelable SongModel under "songmodel".
        Object[][] modules = {{111, "Cut", Mp3Trimmer.class}, {4444, "Speed", SpeedChangerActivity.class},
                {5554, "Mute", AudioMuteActivity.class}, {1010, "Volume", AudioVolumeActivity.class},
                {7777, "Split", AudioSplitActivity.class}, {999, "Bitrate", AudioBitrateActivity.class}};
        for (Object[] module : modules) {
            SongSelector selector = open((Integer) module[0]);
            assertEquals(module[1], ((TextView) selector.findViewById(R.id.ActivityTitleTextview)).getText().toString());
            // Two rows are expected, Morning.mp3 and Zed.wav. The checks below expect Morning at
            // row 0.
            assertEquals(2, list(selector).getAdapter().getItemCount());
            ScreenSteps.tapRow(list(selector), 0, R.id.SongListLayout);
            // getNextStartedActivity takes the queued intent, so each pass of the loop sees only
            // its own launch.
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
        // In merge mode no screen is started. The result intent carries the SongModel under
        // "selectedaudio", and the selector finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(forMerge).getResultCode());
        assertEquals("Morning", ((SongModel) shadowOf(forMerge).getResultIntent().getParcelableExtra("selectedaudio")).getTitle());
        assertTrue(forMerge.isFinishing());

        // the bitrate screen takes mp3 and m4a only: a wav gets the warning
        SongSelector forBitrate = open(999);
        // Row 1 is Zed.wav. Nothing is started, and the bitrate warning alert is shown instead.
        ScreenSteps.tapRow(list(forBitrate), 1, R.id.SongListLayout);
        assertNull(shadowOf(forBitrate).getNextStartedActivity());
        assertEquals(forBitrate.getString(R.string.bitrate_warn), ScreenSteps.alertText());
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumIgnoringCase() throws Exception {
        HostSetup.granted();
        // The rows are inserted directly and no files exist at these paths. No album is given, so
        // the "jazz" case can only match through the Jazz folder in the path.
        store("Morning Song", "Ann", "/music/Rock/a.mp3");
        store("Night Song", "Bob", "/music/Jazz/b.mp3");
        SongSelector selector = open(111);
        EditText search = selector.findViewById(R.id.SearchEditText);
        SongAdapter adapter = (SongAdapter) list(selector).getAdapter();

        // In each case the first element is the query and the rest are the titles expected, in
        // order. "song" matches both rows through their titles, {"xyz"} expects none, and ""
        // restores both. The second "xyz" checks that filtering works again after a reset to the
        // full list.
        Object[][] cases = {{"MORN", "Morning Song"}, {"bob", "Night Song"}, {"jazz", "Night Song"},
                {"song", "Morning Song", "Night Song"}, {"xyz"}, {"", "Morning Song", "Night Song"}, {"xyz"}};
        for (Object[] c : cases) {
            search.setText((String) c[0]);
            List<String> titles = new ArrayList<>();
            // Reads the adapter's filtered songs field directly instead of the drawn rows.
            for (SongModel song : adapter.songs) titles.add(song.getTitle());
            // subList(1, length) drops the query. For {"xyz"} the expected list is empty.
            assertEquals("query " + c[0], Arrays.asList(c).subList(1, c.length), titles);
            // The item count must follow the filtered list, not the full one.
            assertEquals(titles.size(), adapter.getItemCount());
        }
    }

    @Test
    public void storageDenialDialogLetsTheUserLeave() {
        HostSetup.device();
        // HostSetup.device() is used instead of granted(), so the selector has to ask for storage.
        SongSelector selector = Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", 111)).setup().get();
        // The answer comes back under request code 101, with both storage permissions refused.
        selector.onRequestPermissionsResult(101, shadowOf(selector).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ScreenSteps.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work run before finishing is checked.
        shadowOf(selector.getMainLooper()).idle();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void rowMenuSharesPlaysSetsAndDeletes() throws Exception {
        File morning = morning();
        // Scanning the same file again returns its media-store Uri. The share and sound items
        // below are expected to use this Uri, not the file path.
        Uri row = HostSetup.scan(morning);
        // A second song, so that one row should remain after the delete at the end.
        HostSetup.scan(HostSetup.tone(music(), "Night.mp3", 2));
        SongSelector selector = open(111);
        RecyclerView list = list(selector);

        // Each action needs a fresh tap on the row's menu view, which opens a new dialog of items.
        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        ScreenSteps.latestDialog().findViewById(R.id.ShareTextView).performClick();
        Intent chooser = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser. The inner intent's EXTRA_STREAM must be the
        // row's content Uri.
        assertEquals(row, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        ScreenSteps.latestDialog().findViewById(R.id.PlaySongTextView).performClick();
        // Playback appears as a fragment tagged "dialog_playback" once the looper has run.
        shadowOf(selector.getMainLooper()).idle();
        assertNotNull(selector.getSupportFragmentManager().findFragmentByTag("dialog_playback"));

        // without the write-settings grant the sound items ask for it and set nothing
        AppOpsManager appOps = (AppOpsManager) selector.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED refuses the write-settings op. The ringtone item should then show the
        // permission alert and leave the default ringtone unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), selector.getPackageName(), AppOpsManager.MODE_ERRORED);
        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        ScreenSteps.latestDialog().findViewById(R.id.RingtoneTextView).performClick();
        assertEquals(selector.getString(R.string.ringtone_permission_message_text), ScreenSteps.alertText());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(selector, RingtoneManager.TYPE_RINGTONE));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), selector.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pairs each menu item with the sound type it sets. With the op allowed, each item must
        // make the row's Uri that type's default.
        int[][] items = {{R.id.RingtoneTextView, RingtoneManager.TYPE_RINGTONE},
                {R.id.NotificationTextView, RingtoneManager.TYPE_NOTIFICATION}, {R.id.AlarmTextView, RingtoneManager.TYPE_ALARM}};
        for (int[] item : items) {
            ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
            ScreenSteps.latestDialog().findViewById(item[0]).performClick();
            assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(selector, item[1]));
        }

        ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
        ScreenSteps.latestDialog().findViewById(R.id.DeleteTextView).performClick();
        ((AlertDialog) ScreenSteps.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(selector.getMainLooper()).idle();
        assertFalse(morning.exists());
        // loadSong on a missing file is expected to return a model whose path is "", not null.
        assertEquals("", SongLoader.loadSong(morning.getAbsolutePath(), selector).getPath());
        // Night.mp3 is the one row left.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pickedFileGoesTheWayOfATappedSong() throws Exception {
        File morning = morning();
        // A text file, an upper-case extension and a subfolder. The listing checked below shows
        // only the folder first, then both audio files, so the extension test ignores case and
        // notes.txt is left out.
        new File(music(), "notes.txt").createNewFile();
        new File(music(), "Loud.MP3").createNewFile();
        new File(music(), "Old").mkdirs();
        SongSelector selector = open(111);
        // The settings icon starts the picker for a result with request code 978.
        selector.findViewById(R.id.AppSettingImageView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(978, request.requestCode);
        assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the same intent the selector sent.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        RecyclerView files = picker.findViewById(R.id.FolderRecyclerView);
        tapFile(files, "Music");
        assertEquals(Arrays.asList("Old", "Loud.MP3", "Morning.mp3"), names(files));
        // Back goes up one level, to a listing that contains Music.
        picker.onBackPressed();
        assertTrue(names(files).contains("Music"));
        tapFile(files, "Music");
        // Tapping a file ends the picker with RESULT_OK and the path under "result_file_path".
        tapFile(files, "Morning.mp3");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(morning.getAbsolutePath(), picked.getStringExtra("result_file_path"));

        // Feeds the picker's result back to the selector. Under ACTION 111, the picked path opens
        // the trimmer just as a tapped row would.
        shadowOf(selector).receiveResult(request.intent, Activity.RESULT_OK, picked);
        Intent opened = shadowOf(selector).getNextStartedActivity();
        assertEquals(Mp3Trimmer.class.getName(), opened.getComponent().getClassName());
        assertEquals(morning.getAbsolutePath(), opened.getStringExtra("key"));

        // back at the root cancels the picker
        FilePickerActivity second = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        // Back at the starting folder has no level to go up, so the picker cancels and finishes.
        second.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
    }

    private static List<String> names(RecyclerView files) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's folders field, so the order is the data order, not what happens to
        // be drawn.
        for (File file : ((FolderListAdapter) files.getAdapter()).folders) names.add(file.getName());
        return names;
    }

    private static void tapFile(RecyclerView files, String name) {
        // Laying out first makes view holders exist. findViewHolderForAdapterPosition finds only
        // positions that are laid out.
        ScreenSteps.layOut(files);
        // A name that is not listed gives index -1 and no holder, so the test fails here.
        files.findViewHolderForAdapterPosition(names(files).indexOf(name)).itemView.performClick();
    }

    /** Taps the first song and returns the save dialog it opens, after a blank name was refused there. */
    private static Dialog saveDialogAfterBlankName(SongSelector selector, int errorText) {
        ScreenSteps.tapRow(list(selector), 0, R.id.SongListLayout);
        Dialog dialog = ScreenSteps.latestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // The suggested name starts with the song title followed by a space.
        assertTrue(name.getText().toString().startsWith("Morning "));
        // A name of spaces only counts as blank, so save is refused and the dialog stays open.
        name.setText("  ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        // The error text may carry a "* " prefix, which is stripped before comparing. Convert and
        // reverse use different messages, hence the errorText parameter.
        assertEquals(selector.getString(errorText), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString().replace("* ", ""));
        assertNull(shadowOf(selector).getNextStartedActivity());
        // Leaves a valid name for the caller's save.
        name.setText("Tune");
        return dialog;
    }

    /** Saves the dialog and checks the hand-off to PerformCommand. */
    private static void saveAndCheckHandOff(SongSelector selector, Dialog dialog, String label, String out, int saveAs) {
        // The song is read before saving, because its duration is the duration expected in the
        // hand-off.
        SongModel song = ((SongAdapter) list(selector).getAdapter()).songs.get(0);
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        ScreenSteps.assertHandedOff(selector, label, out, saveAs, song.duration);
    }

    @Test
    public void convertDialogHandsTheCommandToPerformCommand() throws Exception {
        File morning = morning();
        SongSelector selector = open(6666);
        // Convert refuses a blank name with filename_validation, while reverse uses
        // required_field.
        Dialog dialog = saveDialogAfterBlankName(selector, R.string.filename_validation);
        ((Spinner) dialog.findViewById(R.id.FileTypeSpinner)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.SampleRateSpinner)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(2);
        // File type position 3 is expected to give the .m4a extension in the converter folder.
        String out = new File(AppDirectories.mp3ConverterDir, "Tune.m4a").getAbsolutePath();
        // Ringtone-type position 2 arrives as saveAs 3. Reverse maps position 3 to 4, so the
        // hand-off is one more than the spinner index.
        saveAndCheckHandOff(selector, dialog, "Converting...", out, 3);
        // The whole list is compared, in order: input path, bitrate 64k, title, artist and album
        // tags, with the output path last.
        assertEquals(Arrays.asList("-y", "-i", morning.getAbsolutePath(), "64k", "title=Tune", "artist=Audio Converter",
                "album=MP3 Editor", out), ScreenSteps.shownArgs(PerformCommand.cmdModel));
    }

    @Test
    public void reverseDialogHandsTheCommandToPerformCommand() throws Exception {
        File morning = morning();
        SongSelector selector = open(8888);
        Dialog dialog = saveDialogAfterBlankName(selector, R.string.required_field);
        // The reverse dialog hides the bitrate section.
        assertEquals(View.GONE, dialog.findViewById(R.id.BitrateDialogLayout).getVisibility());
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(3);
        String out = new File(AppDirectories.mp3ReverserDir, "Tune.mp3").getAbsolutePath();
        saveAndCheckHandOff(selector, dialog, "Reversing...", out, 4);
        // The year tag uses the current year, so the expected list is built when the test runs.
        assertEquals(Arrays.asList("-y", "-i", morning.getAbsolutePath(), "-af", "areverse", "veryfast", "title=Tune",
                "album=MP3 Editor", "artist=Audio Reverser", "year=" + Calendar.getInstance().get(Calendar.YEAR), out),
                ScreenSteps.shownArgs(PerformCommand.cmdModel));
    }

    /**
     * Inserts a store row with no file behind it. The duration is 1000 ms and IS_MUSIC is 1.
     */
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
