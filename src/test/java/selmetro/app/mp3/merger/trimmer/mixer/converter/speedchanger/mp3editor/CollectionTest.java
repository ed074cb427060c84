/*
 * Drives the collection screen under Robolectric with tones that ffmpeg really generates. One test
 * binds a SongListAdapter by hand to check which Uri its play and share actions send at a lowered
 * SDK level. The other walks the volume tab from finding its fragment, through playback, to a
 * confirmed delete. The row helper finds a bound row by its title; it opens a row's menu and also
 * proves that a deleted row is gone. HostSetup.granted runs first in each test, so the store
 * provider, player lengths and storage permission are in place before any screen is built.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment.FragmentFactory;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.SongListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My collection. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /** Binds the rows as the list would and gives the one titled so, or null. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        // Each position gets a fresh holder of its own view type and is bound as the list would
        // bind it. The first holder whose title text equals the argument is returned, so with
        // duplicate titles the lowest position wins. An empty adapter or no match returns null,
        // which the delete test relies on to show that the row is gone.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.SongTitleTextView)).getText().toString().equals(title)) return holder;
        }
        return null;
    }

    @Test
    public void listAdapterHandsAFileUriBelowAndroid7() throws Exception {
        HostSetup.granted();
        File file = HostSetup.tone(new File(AppDirectories.volumeDir), "Old.mp3", 1);
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // The adapter gets a one-item list built by hand, so nothing here depends on the media
        // store; the AudioFile's path is the generated file's path.
        list.setAdapter(new SongListAdapter(screen, new ArrayList<>(Arrays.asList(new AudioFile(1, "Old.mp3", "Old", file.getPath(), 1000)))));
        for (int item : new int[]{R.id.PlaySongTextView, R.id.ShareTextView}) {
            ScreenSteps.tapRow(list, 0, R.id.PopupMenu);
            // The SDK level is lowered only around the click, so the action takes its path for
            // releases below Android 7. It is raised again right after, so later steps run at the
            // higher level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            ScreenSteps.latestDialog().findViewById(item).performClick();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
            Intent sent = shadowOf(screen).getNextStartedActivity();
            Intent shared = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromFile(file), shared == null ? sent.getData() : shared.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void volumeTabListsItsFileWhosMenuPlaysAndDeletes() throws Exception {
        Application app = HostSetup.granted();
        File file = HostSetup.tone(new File(AppDirectories.volumeDir), "Kept.mp3", 2);
        // Scanning indexes the file in the media store, so the delete can be checked against the
        // store at the end.
        HostSetup.scan(file);
        // Taken before the screen exists; the last entry is read below as the player started by
        // the play action.
        List<MediaPlayer> players = ScreenSteps.players();
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.CollectionTabLayout);
        // Eleven tabs are expected, with the volume tab last, at index 10.
        assertEquals(11, tabs.getTabCount());
        assertEquals(screen.getString(R.string.volume_text), tabs.getTabAt(10).getText().toString());
        ((ViewPager) screen.findViewById(R.id.CollectionViewPager)).setCurrentItem(10);
        // Idling runs pending main-thread work, such as the pager attaching the selected page,
        // before the fragments are searched.
        shadowOf(screen.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // The volume tab's fragment is told apart by its "dir" argument. If none matches, list
            // stays null and the count below throws a NullPointerException.
            if (tab instanceof FragmentFactory && AppDirectories.volumeDir.equals(tab.getArguments().getString("dir"))) list = tab.getView().findViewById(R.id.CollectionRecyclerView);
        }
        // The row count before deleting, so the delete can be shown to remove exactly one row.
        int count = list.getAdapter().getItemCount();

        row(list, "Kept").itemView.performClick();
        ScreenSteps.latestDialog().findViewById(R.id.PlaySongTextView).performClick();
        shadowOf(screen.getMainLooper()).idle();
        DialogFragment playback = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertTrue(playback.getDialog().isShowing());
        assertEquals("Kept", ((TextView) playback.getDialog().findViewById(R.id.SongNameTextView)).getText().toString());
        // The newest recorded player must be in the STARTED state.
        assertEquals(State.STARTED, ScreenSteps.state(players.get(players.size() - 1)));
        playback.dismiss();
        shadowOf(screen.getMainLooper()).idle();

        // the delete confirmation: cancel keeps the file, then delete removes file, row and store entry
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Checked on each pass: first as a baseline, then after the first pass's cancel, to
            // show the negative button kept the file.
            assertTrue(file.exists());
            row(list, "Kept").itemView.performClick();
            ScreenSteps.latestDialog().findViewById(R.id.DeleteTextView).performClick();
            ((AlertDialog) ScreenSteps.latestDialog()).getButton(button).performClick();
            // Lets the dialog's main-thread work finish before the next pass or the assertions
            // below.
            shadowOf(screen.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertNull(row(list, "Kept"));
        // A store query on the file's path must find no row, so the delete also removed the media
        // store entry.
        try (Cursor gone = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            assertEquals(0, gone.getCount());
        }
    }
}
