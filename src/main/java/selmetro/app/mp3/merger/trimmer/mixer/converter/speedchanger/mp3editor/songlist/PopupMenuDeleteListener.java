/*
 * Delete entry of the row's action menu. It closes the menu and opens a cancelable confirmation
 * that names the song's title. The cancel button gets CancelDeleteListener, and the delete button
 * gets DeleteSongListener with the adapter, song, context and position taken from the parent
 * PopupMenuListener. Once the dialog is shown, its title, message and both buttons get typefaces
 * loaded from the app's assets.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.graphics.Typeface;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

final class PopupMenuDeleteListener implements View.OnClickListener {
    final PopupMenuListener menuListener;
    final Dialog dialog;

    PopupMenuDeleteListener(PopupMenuListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Context context = menuListener.adapter.context;
        int position = menuListener.position;
        SongModel song = menuListener.song;
        // Nothing is deleted here. DeleteSongListener acts only when the positive button is
        // pressed, and cancelling or tapping outside leaves the list unchanged.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(context.getResources().getString(R.string.delete_song))
                .setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + " " + song.getTitle() + " ?\n")
                .setCancelable(true)
                .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new CancelDeleteListener(menuListener.adapter))
                .setPositiveButton(context.getResources().getString(R.string.delete_label), new DeleteSongListener(menuListener.adapter, song, context, position)).show();
        // Fonts are applied only after show(), because the AlertDialog creates its title, message
        // and button views when shown. Before that, findViewById would return null.
        Typeface t_regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        Typeface t_light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
        // The message uses the light face, while the title and both buttons use the regular face.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        TextView titleDialog = alertDialog.findViewById(R.id.alertTitle);
        Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(t_light);
        titleDialog.setTypeface(t_regular);
        negativeButton.setTypeface(t_regular);
        positiveButton.setTypeface(t_regular);
    }
}
