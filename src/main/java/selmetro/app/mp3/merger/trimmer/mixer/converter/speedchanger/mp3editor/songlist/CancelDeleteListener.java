/*
 * Negative-button handler for the song delete confirmation. It only dismisses the dialog, so the
 * adapter's list and the song file stay as they were.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    final SongListAdapter2 adapter;

    CancelDeleteListener(SongListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
