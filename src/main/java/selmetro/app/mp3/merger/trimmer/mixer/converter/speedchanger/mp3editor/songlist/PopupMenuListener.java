/*
 * Click handler for a row's menu icon, created in onBindViewHolder with the adapter, song and
 * bound position. Each tap inflates song_action_dialog and gives each of its six entries a
 * listener that holds this object and the dialog. Every action therefore reads the song, position
 * and adapter context from here and dismisses the shared dialog itself.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

final class PopupMenuListener implements View.OnClickListener {
    final SongListAdapter2 adapter;
    final SongModel song;
    final int position;

    PopupMenuListener(SongListAdapter2 adapter, SongModel song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // A new dialog is built on each tap, so no menu state carries over between taps.
        final Dialog dialog = new Dialog(adapter.context, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.song_action_dialog);
        TextView playSongTextView = (TextView) dialog.findViewById(R.id.PlaySongTextView);
        TextView ringtoneTextView = (TextView) dialog.findViewById(R.id.RingtoneTextView);
        TextView notificationTextView = (TextView) dialog.findViewById(R.id.NotificationTextView);
        TextView alarmTextView = (TextView) dialog.findViewById(R.id.AlarmTextView);
        TextView deleteTextView = (TextView) dialog.findViewById(R.id.DeleteTextView);
        TextView shareTextView = (TextView) dialog.findViewById(R.id.ShareTextView);

        // All six listeners share this one dialog instance so each can close the menu before it
        // acts.
        playSongTextView.setOnClickListener(new PopupMenuPlayListener(this, dialog));
        ringtoneTextView.setOnClickListener(new PopupMenuRingtoneListener(this, dialog));
        notificationTextView.setOnClickListener(new PopupMenuNotificationListener(this, dialog));
        alarmTextView.setOnClickListener(new PopupMenuAlarmListener(this, dialog));
        deleteTextView.setOnClickListener(new PopupMenuDeleteListener(this, dialog));
        shareTextView.setOnClickListener(new PopupMenuShareListener(this, dialog));
        dialog.show();
    }
}
