/*
 * Binds AudioFile entries to song rows. Each row shows the artist field as its title, a subtitle
 * built from duration, size and extension, and a Glide thumbnail. A row tap goes to clickListener.
 * The menu button opens a dialog offering play, delete and share. The songs list is shared with
 * DeleteClickListener, which removes an entry from it by the position captured at bind time.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongClickListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public final class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Must be assigned before any row is tapped, because the row click calls it directly.
     */
    public SongClickListener clickListener;
    private Context context;
    /**
     * Package-private so DeleteClickListener can remove a song after its file is deleted.
     */
    ArrayList<AudioFile> songs;

    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected ImageView artView;
        protected RelativeLayout layout;
        protected ImageView menuButton;
        protected TextView subtitleView;
        protected TextView titleView;

        public SongViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.SongListLayout);
            this.titleView = view.findViewById(R.id.SongTitleTextView);
            this.subtitleView = view.findViewById(R.id.SongSubTitleTextView);
            this.artView = view.findViewById(R.id.SongArtImageView);
            this.menuButton = view.findViewById(R.id.PopupMenu);
        }
    }

    /**
     * Swaps in a new list reference and rebinds all rows; the list is not copied.
     */
    public final void setSongs(ArrayList<AudioFile> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public final String getSectionName(int i) {
        if (this.songs != null) {
            if (this.songs.get(i).artist != null) {
                return !this.songs.get(i).artist.isEmpty() ? this.songs.get(i).artist.substring(0, 1) : "";
            }
            return "";
        }
        return "";
    }

    public SongListAdapter(Context context, ArrayList<AudioFile> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new SongViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_song, viewGroup, false));
    }

    public final int getItemCount() {
        return this.songs.size();
    }

    /**
     * i is final because the delete action captures it and hands it to DeleteClickListener as the
     * row to remove.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        String duration;
        SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        final AudioFile audioFile = this.songs.get(i);
        songViewHolder.titleView.setText(audioFile.artist);
        try {
            // If formatting throws NumberFormatException, the subtitle falls back to "00:00".
            duration = MediaUtils.formatDuration(audioFile.durationMs);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            duration = "00:00";
        }
        String extension;
        try {
            // A file name with no dot has no extension; otherwise it is what follows the last dot.
            String name = new File(audioFile.path).getName();
            // Worked case: for "track.remix.mp3" the last dot is at index 11, so the extension is
            // "mp3"; a name ending in a dot gives "".
            extension = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".") + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            extension = "";
        }
        String subtitle = "";
        try {
            // The size is parsed as an int, so a non-numeric value or one above Integer.MAX_VALUE
            // leaves subtitle empty.
            subtitle = MediaUtils.formatFileSize(Integer.parseInt(audioFile.size));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Duration is shown only when size was formatted. With both present and extension "mp3"
        // the result is "<duration>   -   <size>   -   mp3". With no size it is "   -   mp3".
        if (!subtitle.isEmpty()) {
            subtitle = duration + "   -   " + subtitle;
        }
        if (!extension.isEmpty()) {
            subtitle = subtitle + "   -   " + extension;
        }
        songViewHolder.subtitleView.setText(subtitle);
        // Loads a bitmap from the file path, cropped to the view, with the default image shown
        // both while loading and on error. The file-descriptor video decoder lets Glide take a
        // frame from media files, decoding to ARGB_8888.
        Glide.with(this.context).load(audioFile.path).asBitmap().centerCrop().placeholder(this.context.getResources().getDrawable(R.drawable.ic_default_image)).error(this.context.getResources().getDrawable(R.drawable.ic_default_image)).videoDecoder(new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), Glide.get(this.context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)).into(songViewHolder.artView);
        songViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A fresh dialog is built on each menu tap; each of its three actions dismisses it
                // before doing its work.
                final Dialog dialog = new Dialog(SongListAdapter.this.context, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.video_action_dialog);
                TextView playSongTextView = dialog.findViewById(R.id.PlaySongTextView);
                TextView deleteTextView = dialog.findViewById(R.id.DeleteTextView);
                TextView shareTextView = dialog.findViewById(R.id.ShareTextView);
                playSongTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(new File(audioFile.path));
                            } else {
                                uri = FileProvider.getUriForFile(SongListAdapter.this.context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(audioFile.path));
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "audio/*");
                            SongListAdapter.this.context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MediaUtils.showAlertDialog(SongListAdapter.this.context, SongListAdapter.this.context.getString(R.string.wrong_warning));
                        }
                    }
                });
                deleteTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Builds the confirmation as "\n<delete_song_message> <artist> ?\n";
                        // cancel only dismisses, while confirm passes this song and position i on
                        // for deletion.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SongListAdapter.this.context, R.style.MyAlertDialogStyle);
                        Resources resources = SongListAdapter.this.context.getResources();
                        StringBuilder sb = new StringBuilder();
                        sb.append(SongListAdapter.this.context.getResources().getString(R.string.delete_song_message));
                        sb.append(" ");
                        sb.append(audioFile.artist);
                        AlertDialog deletedialog = builder.setTitle(resources.getString(R.string.delete_song)).setMessage("\n" + sb.toString() + " ?\n").setCancelable(true).setNegativeButton(SongListAdapter.this.context.getResources().getString(R.string.progress_dialog_cancel), new CancelClickListener(SongListAdapter.this)).setPositiveButton(SongListAdapter.this.context.getResources().getString(R.string.delete_label), new DeleteClickListener(SongListAdapter.this, SongListAdapter.this.context, audioFile, i)).show();
                        // These lookups come after show() because the dialog's views exist only
                        // once it is shown; the fonts are read from assets on each tap.
                        TextView message = (TextView) deletedialog.findViewById(android.R.id.message);
                        TextView alertTitle = (TextView) deletedialog.findViewById(R.id.alertTitle);
                        Button positiveButton = (Button) deletedialog.getWindow().findViewById(android.R.id.button1);
                        Button negativeButton = (Button) deletedialog.getWindow().findViewById(android.R.id.button2);
                        Typeface typefaceRegular = Typeface.createFromAsset(SongListAdapter.this.context.getAssets(), "Regular.ttf");
                        Typeface typefaceLight = Typeface.createFromAsset(SongListAdapter.this.context.getAssets(), "Light.ttf");
                        message.setTypeface(typefaceLight);
                        alertTitle.setTypeface(typefaceRegular);
                        positiveButton.setTypeface(typefaceRegular);
                        negativeButton.setTypeface(typefaceRegular);
                    }
                });
                shareTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(new File(audioFile.path));
                            } else {
                                uri = FileProvider.getUriForFile(SongListAdapter.this.context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(audioFile.path));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("audio/*");
                            // The flag grants the receiving app read permission on the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser, titled with the app name, lets the user pick the target
                            // app on each share.
                            SongListAdapter.this.context.startActivity(Intent.createChooser(intent, SongListAdapter.this.context.getString(R.string.app_name)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            MediaUtils.showAlertDialog(SongListAdapter.this.context, SongListAdapter.this.context.getString(R.string.wrong_warning));
                        }
                    }
                });
                // Shown only after all three actions are wired, so no tap can reach an action
                // without its listener.
                dialog.show();
            }
        });
        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hands the bound AudioFile itself, not its position, so the callback is
                // unaffected by later list changes.
                SongListAdapter.this.clickListener.onSongClick(audioFile);
            }
        });
    }
}
