/*
 * Click handler set on a whole song row in onBindViewHolder, carrying the adapter, song and bound
 * position. Each tap builds a fresh song_action_dialog and wires its six entries to the SongMenu
 * action listeners. Each of those listeners holds this object and the dialog, so actions read the
 * song, position and context from here and close the menu themselves.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

final class SongMenuListener implements View.OnClickListener {
    final SongListAdapter2 adapter;
    final SongModel song;
    final int position;

    SongMenuListener(SongListAdapter2 adapter, SongModel song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The dialog is created anew on every tap, so nothing from an earlier menu is reused.
        final Dialog dialog = new Dialog(adapter.context, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.song_action_dialog);
        TextView playSongTextView = (TextView) dialog.findViewById(R.id.PlaySongTextView);
        TextView ringtoneTextView = (TextView) dialog.findViewById(R.id.RingtoneTextView);
        TextView notificationTextView = (TextView) dialog.findViewById(R.id.NotificationTextView);
        TextView alarmTextView = (TextView) dialog.findViewById(R.id.AlarmTextView);
        TextView deleteTextView = (TextView) dialog.findViewById(R.id.DeleteTextView);
        TextView shareTextView = (TextView) dialog.findViewById(R.id.ShareTextView);

        // Each action listener receives this same dialog instance so it can dismiss the menu
        // before acting.
        playSongTextView.setOnClickListener(new SongMenuPlayListener(this, dialog));
        ringtoneTextView.setOnClickListener(new SongMenuRingtoneListener(this, dialog));
        notificationTextView.setOnClickListener(new SongMenuNotificationListener(this, dialog));
        alarmTextView.setOnClickListener(new SongMenuAlarmListener(this, dialog));
        deleteTextView.setOnClickListener(new SongMenuDeleteListener(this, dialog));
        shareTextView.setOnClickListener(new SongMenuShareListener(this, dialog));
        dialog.show();
    }
}
