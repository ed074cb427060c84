/*
 * Positive-button handler for the delete confirmation. It deletes one song through MediaUtils by
 * its id, then removes the adapter row at the position captured when that row was bound.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class DeleteSongListener implements DialogInterface.OnClickListener {
    final SongListAdapter2 adapter;
    final SongModel song;
    final Context context;
    final int position;

    DeleteSongListener(SongListAdapter2 adapter, SongModel song, Context context, int position) {
        this.adapter = adapter;
        this.song = song;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        long[] songIdList = new long[]{song.songId};
        MediaUtils.deleteSongs(context, songIdList);
        adapter.songs.remove(position);
        // Every row is rebound, so listeners made in onBindViewHolder get the shifted positions.
        // For example, deleting row 1 of 3 rebinds the old row 2 as row 1.
        adapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
