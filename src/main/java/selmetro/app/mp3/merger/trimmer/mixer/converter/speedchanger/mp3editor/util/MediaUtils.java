package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: time labels and ffmpeg times, the media store, dialogs and outside intents.
 */
public final class MediaUtils {

    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    // The step sizes behind AppSettings' adjustment duration 0..4.
    private static final long[] STEP_MILLIS = {100, 1000, 5000, 10000, 30000};
    /**
     * Uses the same indexes as STEP_MILLIS, so both arrays must keep the same length and order.
     */
    private static final String[] STEP_LABELS = {"0.1 s", "1 s", "5 s", "10 s", "30 s"};

    // "mm:ss", or "h:mm:ss" from an hour on.
    public static String formatDuration(long ms) {
        // Whole seconds are truncated: 65999 gives "01:05" and 3725000 gives "1:02:05".
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // "mm:ss.S", for the range and split labels.
    public static String formatTimecode(long ms) {
        // Tenths are truncated: 61250 gives "01:01.2". Minutes do not wrap at an hour, so 3600000
        // gives "60:00.0".
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    // "HH:mm:ss.SS", the shape of ffmpeg's time= progress.
    public static String formatLocalTime(long ms) {
        // 62500 gives "00:01:02.50". Hours do not wrap at a day.
        return String.format(Locale.US, "%02d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms / 10 % 100);
    }

    // "HH:mm:ss.SSS", an ffmpeg time value.
    public static String formatTimeDotted(long ms) {
        // 3723004 gives "01:02:03.004".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    // Seconds with a decimal point, e.g. 90500 gives "90.500".
    public static String formatSeconds(long ms) {
        // For ms >= 0 only. A negative value puts its sign in both parts.
        return String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
    }

    // Reads an "HH:mm:ss.SS" time as ffmpeg prints it (the fraction is a decimal part of a
    // second, so "00:01:02.50" is 62500); an unreadable time such as "N/A" gives 0.
    public static long parseTimeToMillis(String pattern, String time) {
        try {
            boolean negative = time.startsWith("-");
            double seconds = 0;
            // Fields fold in base 60 from the left, so "1:02:03.5" and "62:03.5" both give
            // 3723500. Every "-" is removed, not only the first.
            for (String field : time.replace("-", "").split(":")) {
                seconds = seconds * 60 + Double.parseDouble(field);
            }
            // Rounded rather than truncated, so a fraction such as .29 that is inexact as a double
            // still gives 290.
            long ms = Math.round(seconds * 1000);
            return negative ? -ms : ms;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // For a line of ffmpeg's stream info with "Audio:", the details after the codec up to the
    // bitrate, so that field [3] is the bitrate: " 44100 Hz, stereo, fltp, 128 kb/s". Else null.
    public static String parseAudioInfo(String line) {
        int audio = line.indexOf("Audio:");
        // The search starts at "Audio:", so commas earlier in the line are skipped. No comma after
        // it also gives null.
        int comma = audio < 0 ? -1 : line.indexOf(',', audio);
        if (comma < 0) {
            return null;
        }
        String info = line.substring(comma + 1);
        int unit = info.indexOf("kb/s");
        // With no "kb/s", the whole rest of the line is returned.
        return unit < 0 ? info : info.substring(0, unit + 4);
    }

    /**
     * Uses 1024-based units: 1536 gives "1.5 KB" and 1048576 gives "1.0 MB".
     */
    public static String formatFileSize(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024f)
                : String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    // The suggested output name: title, tag and the time, so saves don't meet an existing file.
    public static String buildFileName(String title, String tag) {
        // No extension is added. Title "Song", tag " Cut " at 14:05:09 gives "Song Cut 140509".
        return title + " " + tag.trim() + " " + new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    public static String getAdjustmentDurationLabel(Context context) {
        // The stored value indexes the arrays directly. Outside 0..4 this throws
        // ArrayIndexOutOfBoundsException.
        return STEP_LABELS[adjustmentStep(context)];
    }

    public static long getAdjustmentDurationMillis(Context context) {
        return STEP_MILLIS[adjustmentStep(context)];
    }

    private static int adjustmentStep(Context context) {
        // The result is unused. The call stays before the static getter for its effect alone.
        AppSettings.getInstance(context);
        return AppSettings.getAdjustmentDuration();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlertDialog(Context context, String message) {
        // A null listener on the button only closes the dialog.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, null).show();
    }

    public static MediaPlayer createMediaPlayer(Context context) {
        return new MediaPlayer();
    }

    // A small box blur: shrink to an eighth with filtering, then grow back with filtering.
    public static Drawable blurBitmap(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // A 1080x720 image becomes 135x90. Math.max keeps the small copy at least 1x1, so images
        // under 8 px still scale.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(small, width, height, true));
    }

    public static Uri getAlbumArtUri(long songId, long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    // Scans the file through a connection of its own and hands the result to the client.
    public static void scanMediaFile(Context context, final String path, final MediaScannerConnection.MediaScannerConnectionClient client) {
        // The one-element array lets the client reach a connection that does not exist yet when
        // the client is built.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        // The application context is used, so the connection holds no activity that might finish
        // before the scan ends.
        connection[0] = new MediaScannerConnection(context.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                connection[0].scanFile(path, null);
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                // Disconnected before the result is handed on, so each call's connection closes
                // after its one scan.
                connection[0].disconnect();
                client.onScanCompleted(scannedPath, uri);
            }
        });
        connection[0].connect();
    }

    // The store's Uri for a file, or null when it has no row.
    private static Uri findAudio(ContentResolver resolver, String path) {
        Cursor cursor = resolver.query(AUDIO, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(AUDIO, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    // Makes the file the default sound of the type (RingtoneManager's 1 ringtone, 2 notification, 4 alarm).
    public static void setDefaultRingtone(Context context, String path, int type) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = findAudio(resolver, path);
        if (uri == null) {
            // With no row yet, one is inserted, using the file name as title, so the setting has a
            // content Uri.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
            uri = resolver.insert(AUDIO, values);
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }

    // Marks the file's row as ringtone (1), notification (2) or alarm (4).
    public static void updateMediaStoreFlags(Context context, String path, int type) {
        ContentValues values = new ContentValues();
        // Any type other than ringtone or notification sets the alarm flag.
        values.put(type == RingtoneManager.TYPE_RINGTONE ? MediaStore.Audio.Media.IS_RINGTONE
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION : MediaStore.Audio.Media.IS_ALARM, true);
        // Updates existing rows only. Nothing is added when the store has no row for the path.
        context.getContentResolver().update(AUDIO, values, MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    // Deletes each song's file and its row.
    public static void deleteSongs(Context context, long[] songIds) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : songIds) {
            Uri uri = ContentUris.withAppendedId(AUDIO, id);
            // The path comes from the row, so it must be read before the row is deleted.
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    // A failed file delete is ignored, and the row is still removed.
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            resolver.delete(uri, null, null);
        }
    }

    // Deletes the file and its row; 1 when the file was deleted, else 0.
    public static int deleteAudioFile(Context context, AudioFile audioFile) {
        // The row is removed only once the file is gone. A failed delete leaves both in place.
        if (!new File(audioFile.path).delete()) {
            return 0;
        }
        context.getContentResolver().delete(AUDIO, MediaStore.Audio.Media.DATA + "=?", new String[]{audioFile.path});
        return 1;
    }

    public static void shareSong(Context context, long songId) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(AUDIO, songId));
        // Lets the receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_audio)));
    }

    public static void openAppStoreListing(Context context) {
        String id = context.getPackageName();
        // The market: scheme opens the store app. When no app handles it, the same listing opens
        // on the web.
        if (!open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)))) {
            open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void sendFeedbackEmail(Context context) {
        // mailto: with no address leads to email apps, and the user fills in the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        open(context, intent);
    }

    // The store's search for this app's package, which leads to its developer's page.
    public static void openDeveloperSite(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?c=apps&q=" + context.getPackageName())));
    }

    // Starts the intent; false when no app handles it.
    private static boolean open(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught. Any other failure still propagates.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
