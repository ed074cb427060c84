/*
 * Play entry of the row-tap action menu. It closes the menu and shows a PlaybackDialog for the
 * song through the activity's support fragment manager, under the tag dialog_playback.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;

final class SongMenuPlayListener implements View.OnClickListener {
    final SongMenuListener menuListener;
    final Dialog dialog;

    SongMenuPlayListener(SongMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The cast of the adapter context to FragmentActivity can fail. That, or any exception
        // while showing, is logged and swallowed, and the tap then has no visible effect.
        try {
            PlaybackDialog playbackDialog = PlaybackDialog.newInstance(menuListener.song);
            playbackDialog.show(((FragmentActivity) menuListener.adapter.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
        } catch (Exception e) {
            Log.e("LOG_TAG", "exception", e);
        }
    }
}
