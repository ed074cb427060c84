/*
 * Handles the confirm button of the song delete dialog. It asks MediaUtils to delete the file. On
 * a result of 1 it removes the song from the adapter's list and refreshes the view; any other
 * result shows a warning instead.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final SongListAdapter adapter;
    final AudioFile song;
    final int position;

    DeleteClickListener(SongListAdapter adapter, Context context, AudioFile audioFile, int position) {
        this.adapter = adapter;
        this.context = context;
        this.song = audioFile;
        this.position = position;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (MediaUtils.deleteAudioFile(this.context, this.song) == 1) {
            // Removes by the position captured when the row was bound, so the list must not have
            // shifted since then; notifyDataSetChanged then rebinds every row with fresh
            // positions.
            this.adapter.songs.remove(this.position);
            this.adapter.notifyDataSetChanged();
            dialogInterface.dismiss();
            return;
        }
        dialogInterface.dismiss();
        MediaUtils.showAlertDialog(this.context, this.context.getResources().getString(R.string.wrong_warning));
    }
}
