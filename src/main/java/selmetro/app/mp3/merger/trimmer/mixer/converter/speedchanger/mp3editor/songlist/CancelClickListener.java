package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.DialogInterface;

/**
 * Click handler for the delete dialog's cancel button; it only dismisses the dialog and changes no
 * list or file.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final SongListAdapter adapter;

    CancelClickListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
