/*
 * Shows File entries in a fast-scrolling RecyclerView. Each row takes its icon and description
 * from FileTypes and uses the file name as its title. A click reports the row's adapter position
 * to an OnFolderClickListener. The public folders list is read directly on every count and bind,
 * so changes to it show only after a notify call.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.files.types.FileTypes;

import java.io.File;
import java.util.List;

public final class FolderListAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    private Context context;
    public List<File> folders;
    /**
     * Read each time a holder is created, so it must be set before rows are laid out; holders made
     * earlier keep the value they were given.
     */
    public OnFolderClickListener listener;

    public final class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView artView;
        private TextView subtitleView;
        private TextView titleView;

        public FolderViewHolder(View view, final OnFolderClickListener onFolderClickListener) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating, and the listener receives that value unchanged.
                    onFolderClickListener.onFolderClick(FolderViewHolder.this.getAdapterPosition());
                }
            });
            this.artView = view.findViewById(R.id.album_art);
            this.titleView = view.findViewById(R.id.folder_title);
            this.subtitleView = view.findViewById(R.id.SongSubTitleTextView);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    @Override
    public final String getSectionName(int i) {
        if (this.folders != null) {
            if (this.folders.get(i).getName() != null) {
                return !this.folders.get(i).getName().isEmpty() ? this.folders.get(i).getName().substring(0, 1) : "";
            }
            return "";
        }
        return "";
    }

    public FolderListAdapter(Context context, List<File> list) {
        this.context = context;
        this.folders = list;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_list, viewGroup, false);
        return new FolderViewHolder(itemView, this.listener);
    }

    public final int getItemCount() {
        return this.folders.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
        File file = this.folders.get(i);
        // One lookup supplies both the row icon and the subtitle text for this file.
        FileTypes.FileTypeInfo fileTypeInfo = FileTypes.getFileTypeInfo(file);
        folderViewHolder.artView.setImageResource(fileTypeInfo.iconResId);
        folderViewHolder.subtitleView.setText(fileTypeInfo.description);
        folderViewHolder.titleView.setText(file.getName());
    }
}
