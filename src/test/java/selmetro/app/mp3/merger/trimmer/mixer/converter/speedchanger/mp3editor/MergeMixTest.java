/*
 * Drives the merge and mix screens end to end under Robolectric, using three real tones that
 * songs() makes and scans. Songs reach the screens either from an on-screen song list or through
 * pickFile, which answers the picker's request by hand; other activities' results are also fed
 * back with receiveResult. Each save is judged by the arguments and duration read from
 * PerformCommand's static fields after the save dialog is confirmed. Those checks therefore read
 * whatever the latest save left there.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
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

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merge and mix, with the file picker's hand-back to both. */
@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {

    /** Three scanned tones A (1 s), B (2 s) and C (3 s), as their SongModels from the store. */
    private static List<SongModel> songs() throws Exception {
        // Must come first: it registers the media store provider and grants storage, which
        // scanning and loadSong need.
        HostSetup.granted();
        List<SongModel> songs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // i runs from 1 to 3, so the names are A, B and C and each tone lasts i seconds; all
            // are written to the Music folder of external storage.
            File tone = HostSetup.tone(new File(Environment.getExternalStorageDirectory(), "Music"), (char) ('A' + i - 1) + ".mp3", i);
            HostSetup.scan(tone);
            // Read back from the store after scanning, so each model's duration and path are the
            // store's values, not the requested lengths.
            songs.add(SongLoader.loadSong(tone.getAbsolutePath(), RuntimeEnvironment.getApplication()));
        }
        return songs;
    }

    /** Taps the picker icon and answers the picker's request with the path. */
    private static void pickFile(Activity screen, String path) {
        screen.findViewById(R.id.AppSettingImageView).performClick();
        // The picker must be opened for a result with request code 978. The answer carries the
        // path under result_file_path.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(978, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", path));
    }

    private static String titleAt(RecyclerView rows, int position) {
        // Binds a fresh holder of view type 0 for the position, so it reads a title without
        // depending on what the list has laid out.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.SongTitleTextView)).getText().toString();
    }

    @Test
    public void mergeJoinsTheSongsInTheOrderShown() throws Exception {
        List<SongModel> songs = songs();
        MergeMp3 merge = Robolectric.buildActivity(MergeMp3.class).setup().get();
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        // Merging with no songs is refused with the minimum-track alert.
        assertEquals(merge.getString(R.string.minimun_track_error_merge), ScreenSteps.alertText());

        // A and B through the song selector in merge mode, C through the file picker
        for (int row = 0; row < 2; row++) {
            merge.findViewById(R.id.AddAudioLayout).performClick();
            // The selector must be opened for a result with request code 999 and ACTION 3333.
            // Building SongSelector from that same intent runs it with those extras.
            ShadowActivity.IntentForResult request = shadowOf(merge).getNextStartedActivityForResult();
            assertEquals(999, request.requestCode);
            assertEquals(3333, request.intent.getIntExtra("ACTION", 0));
            SongSelector selector = Robolectric.buildActivity(SongSelector.class, request.intent).setup().get();
            ScreenSteps.awaitList(selector.findViewById(R.id.SongRecyclerView));
            ScreenSteps.tapRow(selector.findViewById(R.id.SongRecyclerView), row, R.id.SongListLayout);
            // The selector's own result code and intent are handed back to the merge screen, as
            // happens when that activity returns.
            shadowOf(merge).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        }
        pickFile(merge, songs.get(2).getPath());
        // A path with no file must raise the wrong-file alert and add no row, so the count stays
        // at 3.
        pickFile(merge, "/nowhere/none.mp3");
        assertEquals(merge.getString(R.string.wrong_warning), ScreenSteps.alertText());
        RecyclerView rows = merge.findViewById(R.id.AudioContainerRecyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());

        // drag A by its handle below C, then remove B: C, A remain
        ScreenSteps.layOut(rows);
        // Touch points are in the list's coordinates: the row's offset plus the handle's offset
        // inside it, aimed at the handle's centre.
        View first = rows.getChildAt(0), handle = first.findViewById(R.id.DragImageView);
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // One pixel below the third row's top, so the drag ends inside the last row.
        float to = rows.getChildAt(2).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        // All three events go straight to the list with one timestamp: down on the handle, then
        // move and up at the target height.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, to, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, to, 0));
        // A moved from first to last, so B and C each shift up by one.
        assertEquals(Arrays.asList("B", "C", "A"), Arrays.asList(titleAt(rows, 0), titleAt(rows, 1), titleAt(rows, 2)));
        // The menu icon on the first row removes that row at once, as the count of 2 shows.
        ScreenSteps.tapRow(rows, 0, R.id.PopupMenu);
        assertEquals(2, rows.getAdapter().getItemCount());

        merge.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ScreenSteps.latestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        assertTrue(name.getText().toString().startsWith("A Merge "));
        // A name of only a space is refused: save keeps the dialog open and fills the error text.
        name.setText(" ");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString().isEmpty());
        name.setText("Joined");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.BitrateSpinner)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.SampleRateSpinner)).setSelection(3);
        // Saving with a valid name hands the job to PerformCommand, whose static fields are read
        // below.
        dialog.findViewById(R.id.save).performClick();

        String out = new File(AppDirectories.mergedSongDir, "Joined.mp3").getAbsolutePath();
        String c = songs.get(2).getPath(), a = songs.get(0).getPath();
        // The inputs follow the shown order, C then A, and the concat filter joins n=2 audio
        // streams. The spinner picks above appear as 16000 and 128k, and the output goes to the
        // merged folder under the typed name.
        assertEquals(Arrays.asList("-y", "-i", c, "-i", a, "[0:a][1:a]concat=n=2:v=0:a=1[out]", "16000", "128k", "veryfast", "-1",
                "title=Joined", "album=MP3 Editor", "artist=Audio Merger", out), ScreenSteps.shownArgs(PerformCommand.cmdModel));
        // the merge reads each length with the player (ffprobe here, as for the store)
        assertEquals(songs.get(0).duration + songs.get(2).duration, PerformCommand.durationMillis, 5);
        ScreenSteps.assertHandedOff(merge, "Merging...", out, 2, PerformCommand.durationMillis);
    }

    private static String slot(Mp3Mixer mixer, int id) {
        return ((TextView) mixer.findViewById(id)).getText().toString();
    }

    @Test
    public void mixHandsTwoSongsToThePreviewAndItsSaveToPerformCommand() throws Exception {
        List<SongModel> songs = songs();
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        ScreenSteps.awaitList(list);
        ScreenSteps.tapRow(list, 0, R.id.SongListLayout);
        // The list tap fills the first slot with A, and the picked file fills the second slot with
        // C.
        pickFile(mixer, songs.get(2).getPath());
        assertEquals("A", slot(mixer, R.id.FirstAudioname));
        assertEquals("C", slot(mixer, R.id.SecondAudioname));
        // Recording starts before Mix Now, so the preview's intent is the first one caught.
        List<Intent> sent = ScreenSteps.recordSentIntents();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        Intent opened = sent.get(0);
        assertEquals(PreviewMixing.class.getName(), opened.getComponent().getClassName());
        // Opening the preview clears the mixer's first slot.
        assertEquals("", slot(mixer, R.id.FirstAudioname));

        // The preview is built from the very intent the mixer sent, so it receives the same song
        // list.
        PreviewMixing preview = Robolectric.buildActivity(PreviewMixing.class, opened).setup().get();
        assertEquals("A", ((TextView) preview.findViewById(R.id.FirstSong_title)).getText().toString());
        assertEquals("C", ((TextView) preview.findViewById(R.id.SecondSong_title)).getText().toString());
        // With Short chosen and volumes 30 and 40, the filter should use each input's length and
        // weights of 0.3 and 0.4.
        preview.findViewById(R.id.ShortRadioButton).performClick();
        ((SeekBar) preview.findViewById(R.id.FirstVolumeSeekbar)).setProgress(30);
        ((SeekBar) preview.findViewById(R.id.SecondVolumeSeekbar)).setProgress(40);
        preview.findViewById(R.id.mixLinearlayout).performClick();
        Dialog dialog = ScreenSteps.latestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // An empty name is refused with the filename_validation text, and the dialog stays open.
        name.setText("");
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(preview.getString(R.string.filename_validation), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        name.setText("Both");
        dialog.findViewById(R.id.save).performClick();

        String out = new File(AppDirectories.mixedSongDir, "Both.mp3").getAbsolutePath();
        List<String> args = ScreenSteps.shownArgs(PerformCommand.cmdModel);
        assertEquals(Arrays.asList("-y", "-i", songs.get(0).getPath(), "-i", songs.get(2).getPath()), args.subList(0, 5));
        String filter = args.get(5);
        // Each input's trim ends at its store duration in whole seconds, truncated by integer
        // division; for example, a duration near 1000 ms gives 0:1 and one near 3000 ms gives 0:3.
        assertTrue(filter, filter.contains("=0:" + songs.get(0).duration / 1000 + ",") && filter.contains("=0:" + songs.get(2).duration / 1000 + ","));
        // Progress values 30 and 40 become volumes 0.3 and 0.4, and the second volume ends the
        // filter.
        assertTrue(filter, filter.contains("=0.3[a0];") && filter.endsWith("=0.4"));
        // The metadata year is the current calendar year, so this expectation follows the test
        // machine's clock.
        assertEquals(Arrays.asList("2", "year=" + Calendar.getInstance().get(Calendar.YEAR), "title=Both", "album=MP3 Editor",
                "artist=Audio Mixer", out), args.subList(6, args.size()));
        // Under Short the expected length is A's, the shorter of A (1 s) and C (3 s).
        ScreenSteps.assertHandedOff(preview, "Mixing...", out, 1, songs.get(0).duration);
    }

    @Test
    public void mixNowAfterAnEarlyTapSendsOnlyTheTwoSlots() throws Exception {
        songs();
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        ScreenSteps.awaitList(list);
        ScreenSteps.tapRow(list, 0, R.id.SongListLayout);
        mixer.findViewById(R.id.MixNowImageView).performClick();
        // One filled slot is not enough to mix.
        assertEquals(mixer.getString(R.string.minimun_track_error_mix), ScreenSteps.alertText());
        ScreenSteps.tapRow(list, 1, R.id.SongListLayout);
        List<Intent> sent = ScreenSteps.recordSentIntents();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        // After the refused attempt and a second tap, exactly the two slotted songs must be sent
        // under MixerList, in slot order.
        List<SongModel> mixed = sent.get(0).getParcelableArrayListExtra("MixerList");
        assertEquals(2, mixed.size());
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(mixed.get(0).getTitle(), mixed.get(1).getTitle()));
    }

    @Test
    public void mixOfTwoEqualLengthsTakesThatLength() throws Exception {
        HostSetup.granted();
        // Two 2 s songs. The equality check guards that premise before the mix length is tested.
        ArrayList<SongModel> pair = new ArrayList<>(Arrays.asList(ScreenSteps.song("Left.mp3", 2), ScreenSteps.song("Right.mp3", 2)));
        assertEquals(pair.get(0).duration, pair.get(1).duration);
        // The preview is built straight from a hand-made MixerList intent, skipping the mixer
        // screen.
        PreviewMixing preview = Robolectric.buildActivity(PreviewMixing.class, new Intent().putParcelableArrayListExtra("MixerList", pair)).setup().get();
        preview.findViewById(R.id.mixLinearlayout).performClick();
        ScreenSteps.save(ScreenSteps.latestDialog(), "Even", 0);
        // With equal lengths neither song is shorter, and the job's length must equal that shared
        // duration.
        assertEquals(pair.get(0).duration, PerformCommand.durationMillis);
    }

    @Test
    public void mixerSearchMatchingNothingShowsNoSongs() throws Exception {
        songs();
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        ScreenSteps.awaitList(list);
        EditText search = mixer.findViewById(R.id.SearchEditText);
        // The query B.mp3 narrows the list to one row. Clearing the query brings back all three
        // rows, and text that matches nothing leaves the list empty.
        search.setText("B.mp3");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("zzz");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void previewVolumeBarsAtTheirTopPlayAtFullVolume() throws Exception {
        HostSetup.granted();
        ArrayList<SongModel> pair = new ArrayList<>(Arrays.asList(ScreenSteps.song("Low.mp3", 1), ScreenSteps.song("High.mp3", 1)));
        List<MediaPlayer> players = ScreenSteps.players();
        PreviewMixing preview = Robolectric.buildActivity(PreviewMixing.class, new Intent().putParcelableArrayListExtra("MixerList", pair)).setup().get();
        for (int id : new int[]{R.id.FirstVolumeSeekbar, R.id.SecondVolumeSeekbar}) {
            SeekBar bar = preview.findViewById(id);
            // The listener is called directly with the bar's maximum and fromUser set to true, as
            // a drag to the top would report.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        }
        // The first recorded player must reach left volume 1 and the second right volume 1, with
        // zero tolerance.
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(players.get(1)).getRightVolume(), 0f);
    }

    @Test
    public void mixerFillsTheFreeSlotAndRefusesAThirdSong() throws Exception {
        songs();
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        ScreenSteps.awaitList(list);
        ScreenSteps.tapRow(list, 0, R.id.SongListLayout);
        ScreenSteps.tapRow(list, 1, R.id.SongListLayout);
        ScreenSteps.tapRow(list, 2, R.id.SongListLayout);
        // A third tap with both slots full is refused, and the slots stay A and B.
        assertEquals(mixer.getString(R.string.maximun_track_error_mix), ScreenSteps.alertText());
        assertEquals("A", slot(mixer, R.id.FirstAudioname));
        assertEquals("B", slot(mixer, R.id.SecondAudioname));

        // Clearing the first slot frees it, so the next tap fills the first slot rather than the
        // second.
        mixer.findViewById(R.id.FirstCancelImageView).performClick();
        ScreenSteps.tapRow(list, 2, R.id.SongListLayout);
        assertEquals("C", slot(mixer, R.id.FirstAudioname));
        mixer.findViewById(R.id.FirstCancelImageView).performClick();
        // With only the second slot filled, the mix is refused and no activity is started.
        mixer.findViewById(R.id.MixNowImageView).performClick();
        assertEquals(mixer.getString(R.string.minimun_track_error_mix), ScreenSteps.alertText());
        assertNull(shadowOf(mixer).getNextStartedActivity());
    }
}
