/*
 * Alarm entry of the action menu opened from a row's menu icon. It closes the menu, then passes
 * the song's path with the alarm type to MediaUtils.setDefaultRingtone. When the app lacks
 * write-settings permission, it shows the permission prompt instead.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class PopupMenuAlarmListener implements View.OnClickListener {
    final PopupMenuListener menuListener;
    final Dialog dialog;

    PopupMenuAlarmListener(PopupMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Settings.System.canWrite exists only from API 23, so older releases go straight to
        // MediaUtils without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(menuListener.adapter.context);
            if (canWrite) {
                MediaUtils.setDefaultRingtone(menuListener.adapter.context, menuListener.song.getPath(), RingtoneManager.TYPE_ALARM);
            } else {
                // The alarm is not set on this path; the user has to pick the entry again after
                // granting.
                SongListAdapter2.showWriteSettingsDialog(menuListener.adapter.context);
            }
        } else {
            MediaUtils.setDefaultRingtone(menuListener.adapter.context, menuListener.song.getPath(), RingtoneManager.TYPE_ALARM);
        }
    }
}
