/*
 * Play entry of the row's action menu. It closes the menu and shows a PlaybackDialog for the song
 * through the activity's support fragment manager, under the tag dialog_playback.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;

final class PopupMenuPlayListener implements View.OnClickListener {
    final PopupMenuListener menuListener;
    final Dialog dialog;

    PopupMenuPlayListener(PopupMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The adapter context is cast to FragmentActivity. A failed cast or any other exception
        // while showing is logged and swallowed, so the tap then does nothing visible.
        try {
            PlaybackDialog playbackDialog = PlaybackDialog.newInstance(menuListener.song);
            playbackDialog.show(((FragmentActivity) menuListener.adapter.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
        } catch (Exception e) {
            Log.e("LOG_TAG", "exception", e);
        }
    }
}
