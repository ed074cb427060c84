/*
 * Ringtone entry of the row-tap action menu. It closes the menu and passes the song's path with
 * the ringtone type to MediaUtils.setDefaultRingtone. If the app cannot write system settings, it
 * opens the permission prompt instead.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class SongMenuRingtoneListener implements View.OnClickListener {
    final SongMenuListener menuListener;
    final Dialog dialog;

    SongMenuRingtoneListener(SongMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // canWrite exists only from API 23, so on older releases MediaUtils is called without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(menuListener.adapter.context);
            if (canWrite) {
                MediaUtils.setDefaultRingtone(menuListener.adapter.context, menuListener.song.getPath(), RingtoneManager.TYPE_RINGTONE);
            } else {
                // No ringtone is set on this path; the user must repeat the action once permission
                // is granted.
                SongListAdapter2.showWriteSettingsDialog(menuListener.adapter.context);
            }
        } else {
            MediaUtils.setDefaultRingtone(menuListener.adapter.context, menuListener.song.getPath(), RingtoneManager.TYPE_RINGTONE);
        }
    }
}
