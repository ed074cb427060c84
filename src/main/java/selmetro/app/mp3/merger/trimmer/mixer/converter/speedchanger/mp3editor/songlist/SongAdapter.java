/*
 * Lists SongModel entries in a fast-scroll RecyclerView, and each row shows the title, the
 * duration with the artist, and Glide-loaded album art. Tapping a row passes the model and its
 * position to the OnSongSelectedListener. The row's menu icon opens an action dialog that can play
 * the song in a PlaybackDialog, make it the ringtone, notification or alarm sound, delete it after
 * confirmation, or share it. The three sound actions route through showPermissionDialog when the
 * write-settings grant is missing, and that method checks canHandleIntent before opening system
 * settings. The songs list is shared with the caller and edited in place on delete.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnSongSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public final class SongAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    Context context;
    /**
     * Kept by reference, so getItemCount, getSectionName and the delete action all read or change
     * this same list, as does any other holder of it.
     */
    public List<SongModel> songs;
    /**
     * The constructor does not set this, so it must be assigned before any row is tapped, because
     * the row click handler calls it without a null check.
     */
    public OnSongSelectedListener listener;

    @Override
    public final String getSectionName(int position) {
        // Gives the fast-scroll bubble the first character of the title at this position, so
        // "Yesterday" gives "Y". A null list, a null title or an empty title each leave the empty
        // string as the result.
        String title = "";
        if (songs != null) {
            if (songs.get(position).getTitle() != null) {
                if (!songs.get(position).getTitle().isEmpty()) {
                    title = songs.get(position).getTitle().substring(0, 1);
                }
            }
        }
        return title;
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does not repeat
     * findViewById. The layout takes the row tap and popupMenu opens the action dialog.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected RelativeLayout layout;
        protected TextView subtitle;
        protected ImageView artImage;
        protected ImageView popupMenu;

        public SongViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.SongListLayout);
            this.title = (TextView) view.findViewById(R.id.SongTitleTextView);
            this.subtitle = (TextView) view.findViewById(R.id.SongSubTitleTextView);
            this.artImage = (ImageView) view.findViewById(R.id.SongArtImageView);
            this.popupMenu = (ImageView) view.findViewById(R.id.PopupMenu);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        // The click handlers below capture model and position as they are at bind time. The same
        // position goes to the listener and is later used for removal on delete.
        final SongModel model = this.songs.get(position);
        songViewHolder.title.setText(model.getTitle());
        // The subtitle joins whatever formatDuration returns for model.duration, then " - ", then
        // the artist.
        StringBuilder sb = new StringBuilder();
        sb.append(MediaUtils.formatDuration(model.duration));
        sb.append(" - ");
        sb.append(model.getArtist());
        songViewHolder.subtitle.setText(sb.toString());
        songViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SongAdapter.this.listener.onSongSelected(model, position);
            }
        });
        // The art URI is built from the song and album ids. The default image is shown while
        // loading and also on failure, so a song with no art still gets a picture.
        Glide.with(this.context).load(MediaUtils.getAlbumArtUri(model.songId, model.albumId).toString()).placeholder(this.context.getResources().getDrawable(R.drawable.ic_default_image)).error(this.context.getResources().getDrawable(R.drawable.ic_default_image)).into(songViewHolder.artImage);
        songViewHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A new dialog is built on every tap of the menu icon. Each action below dismisses
                // it before doing its own work.
                final Dialog dialog = new Dialog(SongAdapter.this.context, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.song_action_dialog);
                final TextView playSong = (TextView) dialog.findViewById(R.id.PlaySongTextView);
                final TextView ringtone = (TextView) dialog.findViewById(R.id.RingtoneTextView);
                final TextView notification = (TextView) dialog.findViewById(R.id.NotificationTextView);
                final TextView alarm = (TextView) dialog.findViewById(R.id.AlarmTextView);
                final TextView delete = (TextView) dialog.findViewById(R.id.DeleteTextView);
                final TextView share = (TextView) dialog.findViewById(R.id.ShareTextView);
                playSong.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // The cast to FragmentActivity sits inside the try, so a context that is
                        // not one only logs the exception and no playback dialog appears.
                        try {
                            PlaybackDialog.newInstance(model).show(((FragmentActivity) SongAdapter.this.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                        } catch (Exception e) {
                            Log.e("LOG_TAG", "exception", e);
                        }
                    }
                });
                ringtone.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // From API 23, changing the default sounds needs the write-settings grant.
                        // Without it the user is only shown the permission dialog, and the action
                        // is not retried after granting. All three actions pass the album, not
                        // the title.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(context)) {
                                showPermissionDialog(context);
                            } else {
                                MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_RINGTONE);
                            }
                        } else {
                            MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_RINGTONE);
                        }
                    }
                });
                notification.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(context)) {
                                showPermissionDialog(context);
                            } else {
                                MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_NOTIFICATION);
                            }
                        } else {
                            MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_NOTIFICATION);
                        }
                    }
                });
                alarm.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(context)) {
                                showPermissionDialog(context);
                            } else {
                                MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_ALARM);
                            }
                        } else {
                            MediaUtils.setDefaultRingtone(SongAdapter.this.context, model.getAlbum(), RingtoneManager.TYPE_ALARM);
                        }
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // The confirmation names the song's title. Cancel only closes it, and the
                        // song is deleted only from the positive button.
                        AlertDialog alertDialog = new AlertDialog.Builder(SongAdapter.this.context, R.style.MyAlertDialogStyle).setTitle(SongAdapter.this.context.getResources().getString(R.string.delete_song)).setMessage("\n" + SongAdapter.this.context.getResources().getString(R.string.delete_song_message) + " " + model.getTitle() + " ?\n").setCancelable(true).setNegativeButton(SongAdapter.this.context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton(SongAdapter.this.context.getResources().getString(R.string.delete_label), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // deleteSongs takes an array of ids, so the single id is wrapped
                                // in a one-element array. The entry is then removed from the
                                // shared list and the whole list is redrawn, so every later row
                                // moves up one place.
                                final long[] list = {model.songId};
                                MediaUtils.deleteSongs(context, list);
                                songs.remove(position);
                                notifyDataSetChanged();
                                dialogInterface.dismiss();
                            }
                        }).show();

                        // Typefaces are applied after show(), because the dialog's views exist
                        // only once it has been shown. Regular.ttf is used for the title and
                        // buttons and Light.ttf for the message.
                        final Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                        final Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                        final TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
                        final TextView title = (TextView) alertDialog.findViewById(R.id.alertTitle);
                        final Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                        final Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
                        message.setTypeface(typefaceLight);
                        title.setTypeface(typefaceRegular);
                        negativeButton.setTypeface(typefaceRegular);
                        positiveButton.setTypeface(typefaceRegular);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // Only the song id is passed, and MediaUtils works out from it what to
                        // share.
                        MediaUtils.shareSong(context, model.songId);
                    }
                });
                // All six listeners are attached before show(), so every action works as soon as
                // the dialog appears.
                dialog.show();
            }
        });
    }

    /**
     * Does nothing below API 23 or when the grant is already held, so callers may call it without
     * checking first. Otherwise it shows a dialog that cannot be dismissed by back or outside
     * taps. Cancel only closes it. The grant button opens the write-settings page for this app,
     * addressed by a package: URI built from the package name. It shows a toast instead when no
     * activity handles that intent. Either way, the dialog is then closed.
     */
    public static void showPermissionDialog(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.permission_text)).setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n").setCancelable(false).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                        // startActivity fails when no activity matches, so the intent is checked
                        // first and a toast is shown instead.
                        if (canHandleIntent(context, intent)) {
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialogInterface.dismiss();
                }
            }).show();

            // This is the same font step as in the delete dialog: fonts can be set only after
            // show() has created the dialog's views. Here too, Regular.ttf goes on the title and
            // buttons and Light.ttf on the message.
            final Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
            final Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
            final TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
            final TextView title = (TextView) alertDialog.findViewById(R.id.alertTitle);
            final Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
            final Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
            message.setTypeface(typefaceLight);
            title.setTypeface(typefaceRegular);
            negativeButton.setTypeface(typefaceRegular);
            positiveButton.setTypeface(typefaceRegular);
        }
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, meaning
     * one that an implicit startActivity call could reach. Zero matches gives false.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // All rows share item_song, so viewType is not consulted.
        return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null));
    }

    /**
     * The list is stored itself, not a copy, so delete removals also change the caller's list.
     * listener stays unset until the caller assigns it.
     */
    public SongAdapter(Context context, ArrayList<SongModel> songs) {
        this.context = context;
        this.songs = songs;
    }

    public final int getItemCount() {
        // This is read from the shared list on every call, so after a delete it drops by one.
        return this.songs.size();
    }
}
