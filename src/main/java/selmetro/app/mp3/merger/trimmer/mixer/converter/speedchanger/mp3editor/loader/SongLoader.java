package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.util.ArrayList;

/**
 * Reads songs from the media store. Callers read album as the file path, so it is filled that
 * way.
 */
public final class SongLoader {

    /**
     * The order matters: query() reads the columns by index, from 0 for _ID to 5 for DATA.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA};

    // The song stored for this path, or an empty SongModel when the store has no row.
    public static SongModel loadSong(String path, Context context) {
        // null cannot be bound as a "=?" selection argument, so an empty model is returned without
        // a query.
        if (path == null) {
            return new SongModel();
        }
        ArrayList<SongModel> songs = query(context, MediaStore.Audio.Media.DATA + "=?", new String[]{path});
        // If several rows share the path, the first by title wins.
        return songs.isEmpty() ? new SongModel() : songs.get(0);
    }

    // All music rows, by title.
    public static ArrayList<SongModel> loadSongs(Context context) {
        // Music rows store IS_MUSIC as 1, so other audio is left out.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"});
    }

    private static ArrayList<SongModel> query(Context context, String selection, String[] args) {
        ArrayList<SongModel> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, args, MediaStore.Audio.Media.TITLE);
        // The resolver may return null, and that gives an empty list rather than an error.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                long duration = cursor.getLong(2);
                String path = cursor.getString(5);
                // DATA goes in twice, and the duration goes in twice, once cut to int. The int
                // only wraps past 2^31 ms, which is about 24.8 days.
                songs.add(new SongModel(cursor.getLong(0), cursor.getLong(1), duration, cursor.getString(3),
                        cursor.getString(4), path, (int) duration, -1, path));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
