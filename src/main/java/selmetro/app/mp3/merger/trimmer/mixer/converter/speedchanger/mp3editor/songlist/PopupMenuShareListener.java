/*
 * Share entry of the row's action menu. It closes the menu, then hands the song's id, not its
 * path, to MediaUtils.shareSong with the adapter context.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class PopupMenuShareListener implements View.OnClickListener {
    final PopupMenuListener menuListener;
    final Dialog dialog;

    PopupMenuShareListener(PopupMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MediaUtils.shareSong(menuListener.adapter.context, menuListener.song.songId);
    }
}
