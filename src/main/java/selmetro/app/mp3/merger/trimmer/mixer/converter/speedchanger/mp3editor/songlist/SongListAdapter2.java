/*
 * RecyclerView adapter that shows songs as rows with title, duration, artist and Glide-loaded
 * album art, and gives first-letter labels to the fast-scroll bar. Each bind attaches three click
 * targets. The inner layout reports the song and position to OnSongSelectedListener, the whole row
 * opens SongMenuListener's action menu, and the menu icon opens the same menu through
 * PopupMenuListener. Those listeners reach back into the package-private context and songs fields,
 * and the delete action removes entries from songs directly. The static helpers prompt for the
 * write-settings permission that the ringtone, notification and alarm actions check.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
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

public final class SongListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Shared with the menu and action listeners in this package for dialogs, resources and Glide.
     * It must be a FragmentActivity for the play actions to show their dialog.
     */
    Context context;
    /**
     * Holds the caller's list itself, not a copy. DeleteSongListener removes entries from it, so
     * the caller's list shrinks too.
     */
    List<SongModel> songs;
    /**
     * Receives the song and its bound position when a row's inner layout is tapped.
     */
    private OnSongSelectedListener listener;

    public SongListAdapter2(Context context, ArrayList<SongModel> songs,
                            OnSongSelectedListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Shows a non-cancelable prompt only on API 23 and later, and only while the app cannot write
     * system settings. Otherwise it returns without doing anything.
     */
    public static void showWriteSettingsDialog(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(context);

            if (!canWrite) {
                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(context.getResources().getString(R.string.permission_text))
                        .setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n")
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Points the write-settings screen at this app's own entry by
                                    // passing a package: URI built from the package name.
                                    Intent intent = new
                                            Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                            Uri.fromParts("package", context.getPackageName(), null));
                                    // startActivity throws when no activity matches, so the intent
                                    // is resolved first and a toast is shown instead.
                                    boolean canHandle = canHandleIntent(context, intent);
                                    if (canHandle)
                                        context.startActivity(intent);
                                    else
                                        Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                }
                                // The prompt is dismissed whether or not the settings screen could
                                // be opened.
                                dialogInterface.dismiss();
                            }
                        }).show();

                // Typefaces are set after show(), once the dialog has created its views. Both
                // fonts are reloaded from assets on every call.
                Typeface t_regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface t_light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                TextView titleDialog = (TextView) alertDialog.findViewById(R.id.alertTitle);
                Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
                messageText.setTypeface(t_light);
                titleDialog.setTypeface(t_regular);
                negativeButton.setTypeface(t_regular);
                positiveButton.setTypeface(t_regular);
            }
        }
    }

    /**
     * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY, which means one
     * that accepts an implicit launch through startActivity.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo.size() > 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        // The bound position i goes into every listener created below, and those listeners are
        // replaced each time the row is rebound.
        final SongModel song = songs.get(i);

        songViewHolder.titleView.setText(song.getTitle());
        // The subtitle is the formatted duration, a spaced hyphen, then the artist, as in
        // "<duration> - <artist>".
        songViewHolder.subtitleView.setText(MediaUtils.formatDuration(song.duration) + " - " + song.getArtist());
        songViewHolder.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSongSelected(song, i);
            }
        });

        String albumArtUri = MediaUtils.getAlbumArtUri(song.songId, song.albumId).toString();

        // The default image shows while Glide is loading and also stays in place if the load
        // fails.
        Glide.with(context)
                .load(albumArtUri)
                .placeholder(context.getResources().getDrawable(R.drawable.ic_default_image))
                .error(context.getResources().getDrawable(R.drawable.ic_default_image))
                .into(songViewHolder.artView);

        // Replaces the play-on-tap listener set in the view holder with the action menu
        songViewHolder.itemView.setOnClickListener(new SongMenuListener(this, song, i));
        // The menu icon opens the same six-action menu through PopupMenuListener, a separate class
        // from SongMenuListener.
        songViewHolder.menuView.setOnClickListener(new PopupMenuListener(this, song, i));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public String getSectionName(int i) {
        // Returns the first character of the title as the fast-scroll label; for example,
        // "Yesterday" gives "Y". A null list, null title or empty title gives an empty string.
        if (songs != null) {
            if (songs.get(i).getTitle() != null) {
                if (!songs.get(i).getTitle().isEmpty())
                    return songs.get(i).getTitle().substring(0, 1);
                else
                    return "";
            } else
                return "";
        } else
            return "";
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets text,
     * images and listeners.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout songLayout;
        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView artView;
        protected ImageView menuView;

        public SongViewHolder(View itemView) {
            super(itemView);
            songLayout = itemView.findViewById(R.id.SongListLayout);
            titleView = itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = itemView.findViewById(R.id.SongSubTitleTextView);
            artView = itemView.findViewById(R.id.SongArtImageView);
            menuView = itemView.findViewById(R.id.PopupMenu);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the holder's current adapter position. If that is NO_POSITION (-1),
                        // songs.get throws and the catch logs it.
                        PlaybackDialog dialog = PlaybackDialog.newInstance(songs.get(getAdapterPosition()));
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                    } catch (Exception e) {
                        Log.e("LOG_TAG", "exception", e);
                    }
                }
            });
        }
    }
}
