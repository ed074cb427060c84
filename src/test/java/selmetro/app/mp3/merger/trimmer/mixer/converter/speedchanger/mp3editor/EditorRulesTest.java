/*
 * Checks two things the editing screens build on. First, CmdModel.Builder must keep flags, options
 * and the output in call order. Second, SongLoader must turn media store rows into SongModels. The
 * store test writes its rows through the content resolver with its own helper, so
 * HostSetup.granted must run first to register the provider and grant storage access.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rules the editing jobs rest on: the command's argument order and the songs read from the store. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void commandKeepsItsArgumentsInCallOrder() {
        CmdModel cmd = new CmdModel.Builder().addFlag("-y").addOption("-i", "in.mp3").addFlag("-vn")
                .addOption("-af", "volume=2").addOption("-i", "second.mp3").setOutput("out.mp3").build();
        // Both repeated -i options are kept, each flag sits between options where it was added,
        // and the output comes last with no flag of its own.
        assertArrayEquals(new String[]{"-y", "-i", "in.mp3", "-vn", "-af", "volume=2", "-i", "second.mp3", "out.mp3"}, cmd.args);
    }

    /**
     * Inserts one audio row with a fixed artist, album, album id 7 and duration 4321; only path,
     * title and IS_MUSIC vary. Returns the id parsed from the last segment of the Uri the insert
     * gives back.
     */
    private static long store(Application app, String path, String title, int isMusic) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, "Ann");
        row.put(MediaStore.Audio.Media.ALBUM, "Real Album");
        row.put(MediaStore.Audio.Media.ALBUM_ID, 7);
        row.put(MediaStore.Audio.Media.DURATION, 4321);
        row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return ContentUris.parseId(uri);
    }

    @Test
    public void songLoaderMapsStoreRowsAsTheScreensReadThem() {
        Application app = HostSetup.granted();
        // The path holds an apostrophe, so the lookup by path below must match it exactly as
        // written.
        long id = store(app, "/music/it's here.mp3", "Zulu", 1);
        store(app, "/music/b.mp3", "Alpha", 1);
        // IS_MUSIC 0 marks a row that loadSongs is expected to leave out.
        store(app, "/ringtones/beep.ogg", "Beep", 0);

        List<String> titles = new ArrayList<>();
        for (SongModel song : SongLoader.loadSongs(app)) titles.add(song.getTitle());
        // Zulu was stored before Alpha, yet Alpha comes first, so the list is expected in title
        // order; Beep is absent.
        assertEquals(Arrays.asList("Alpha", "Zulu"), titles);

        // duration is in ms and album the file's path
        SongModel song = SongLoader.loadSong("/music/it's here.mp3", app);
        assertEquals(id, song.songId);
        assertEquals(7, song.albumId);
        assertEquals(4321, song.duration);
        assertEquals("/music/it's here.mp3", song.getPath());
        assertEquals("/music/it's here.mp3", song.getAlbum());
        assertEquals("Ann", song.getArtist());

        // A path with no store row and a null path must both give an empty model: empty path and
        // album, and duration -1.
        for (String unknown : new String[]{"/music/none.mp3", null}) {
            SongModel empty = SongLoader.loadSong(unknown, app);
            assertEquals("", empty.getPath());
            assertEquals("", empty.getAlbum());
            assertEquals(-1, empty.duration);
        }
    }
}
