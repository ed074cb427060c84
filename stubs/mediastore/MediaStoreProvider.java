// Stand-in for the device's media store and scanner (authority "media") on the host: audio rows
// live in an in-memory SQLite table; call("scan_file") reads a file's tags with ffprobe.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The rows live in memory only, so each process starts with an empty store, unlike the
        // device's media store, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        // The table has only some of the device's audio columns.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER,"
                + " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, mime_type TEXT,"
                + " _size INTEGER, _display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        long id = rowId(uri);
        return db.query("audio", projection, where(id, selection), args(id, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) < 0) {
            return "vnd.android.cursor.dir/audio";
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rowId(uri);
        // As on the device, a row without a MIME type gets the one its file name implies.
        if (values.getAsString("mime_type") == null && values.getAsString("_data") != null) {
            values = new ContentValues(values);
            values.put("mime_type", mimeType(values.getAsString("_data")));
        }
        long id = db.insert("audio", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long id = rowId(uri);
        return db.update("audio", values, where(id, selection), args(id, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = rowId(uri);
        return db.delete("audio", where(id, selection), args(id, selectionArgs));
    }

    // MediaStore.scanFile calls this; it reads the result's EXTRA_STREAM.
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return result;
    }

    // Stores or updates the row for the file; a missing file loses its row and gets no Uri.
    private Uri scan(File file) {
        String[] path = {file.getAbsolutePath()};
        if (!file.isFile()) {
            db.delete("audio", "_data=?", path);
            return null;
        }
        ContentValues values = probe(file);
        long id;
        try (Cursor cursor = db.query("audio", new String[]{"_id"}, "_data=?", path, null, null,
                null)) {
            id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
        if (id < 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("audio", null, values);
        } else {
            db.update("audio", values, "_id=?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    // The row values for a file: title, artist, album and duration from ffprobe, with the defaults
    // the device uses when a tag is missing.
    private static ContentValues probe(File file) {
        Map<String, String> tags = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags:stream_tags", "-of", "default=noprint_wrappers=1",
                    file.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] pair = line.replaceFirst("^TAG:", "").split("=", 2);
                String key = pair[0].toLowerCase(Locale.ROOT);
                if (pair.length == 2 && !tags.containsKey(key)) {
                    tags.put(key, pair[1]);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = tags.get("title");
        String artist = tags.get("artist");
        String album = tags.get("album");
        long duration;
        try {
            duration = Math.round(Double.parseDouble(tags.get("duration")) * 1000);
        } catch (RuntimeException e) {
            duration = 0;
        }
        if (TextUtils.isEmpty(album)) {
            album = file.getParentFile().getName();
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", TextUtils.isEmpty(title) ? (dot > 0 ? name.substring(0, dot) : name) : title);
        values.put("artist", TextUtils.isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
        values.put("album", album);
        // Equal album names get equal ids here, since the id is the name's hash with the sign bit
        // cleared; the device takes album ids from its own albums table.
        values.put("album_id", album.hashCode() & 0x7fffffff);
        values.put("duration", duration);
        // Each scanned file counts as music and never as ringtone, notification or alarm, whereas
        // the device's scanner sets these flags from the file's folder.
        values.put("is_music", 1);
        values.put("mime_type", mimeType(name));
        values.put("_size", file.length());
        values.put("_display_name", name);
        return values;
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    // The row id a row Uri names, or -1 for the table Uri; the store keeps audio rows only.
    private static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || segments.size() > 4 || !"audio".equals(segments.get(1))
                || !"media".equals(segments.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.size() == 4 ? Long.parseLong(segments.get(3)) : -1;
    }

    private static String where(long id, String selection) {
        if (id < 0) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(long id, String[] selectionArgs) {
        if (id < 0) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }
}
