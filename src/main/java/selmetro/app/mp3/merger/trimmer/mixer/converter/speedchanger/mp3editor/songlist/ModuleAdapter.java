/*
 * Shows a list of AppItem entries as rows, each with an icon and a name, and reports taps to a
 * listener. onCreateViewHolder inflates home_list_item and wraps it in a ModuleViewHolder, which
 * looks up the two views once. onBindViewHolder fills those views from the item at that position.
 * It also attaches a click handler that passes the item's sortOrder, not its position, to
 * onModuleSelected. The items list is kept by reference, so getItemCount reads its current size on
 * every call.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.DashboardActivity;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnModuleSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AppItem;

import java.util.ArrayList;

public final class ModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AppItem> items;
    private OnModuleSelectedListener listener;

    /**
     * The list is stored as given, not copied, so changes made to it elsewhere appear only after
     * the adapter is notified.
     */
    public ModuleAdapter(DashboardActivity dashboardActivity, ArrayList<AppItem> items, OnModuleSelectedListener onModuleSelectedListener) {
        this.context = dashboardActivity;
        this.items = items;
        this.listener = onModuleSelectedListener;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ModuleViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_list_item, viewGroup, false));
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        ModuleViewHolder moduleViewHolder = (ModuleViewHolder) viewHolder;
        moduleViewHolder.icon.setImageDrawable(this.items.get(i).icon);
        moduleViewHolder.label.setText(this.items.get(i).name);
        moduleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Sending sortOrder rather than i means a given item reports the same value
                // wherever it sits in the list.
                ModuleAdapter.this.listener.onModuleSelected(ModuleAdapter.this.items.get(i).sortOrder);
            }
        });
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final class ModuleViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        public ModuleViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ModuleImageView);
            label = (TextView) view.findViewById(R.id.ModuleTextView);
        }
    }
}
