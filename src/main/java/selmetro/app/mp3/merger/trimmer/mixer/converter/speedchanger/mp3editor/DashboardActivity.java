/*
 * Builds the home screen's grid of twelve module tiles and routes a tapped tile to its screen by
 * the tile's number. Each AppItem carries a name, an icon and that number, and ModuleAdapter
 * receives this activity as its OnModuleSelectedListener. Numbers 1 to 4 open their own screens.
 * Every other number is passed unchanged to SongSelector as the "ACTION" extra.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.OnModuleSelectedListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AppItem;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songlist.ModuleAdapter;

import java.util.ArrayList;

/**
 * Home screen: one tile per module. The SongSelector modules use their "ACTION" code as sort
 * order; the others use small numbers of their own.
 */
public class DashboardActivity extends AppCompatActivity implements OnModuleSelectedListener {
    /**
     * These codes are routed here directly. The SongSelector codes passed to item() must stay
     * clear of 1 to 4, or their tile would open one of these screens instead.
     */
    private static final int MERGE = 1, MIX = 2, COLLECTION = 3, SETTINGS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_dashboard);

        ArrayList<AppItem> items = new ArrayList<>();
        // The list order is the grid order, filled three tiles to a row.
        items.add(item(R.string.cut_text, R.drawable.ic_module_cut, 111));
        items.add(item(R.string.merge_text, R.drawable.ic_module_merge, MERGE));
        items.add(item(R.string.mix_text, R.drawable.ic_module_mix, MIX));
        items.add(item(R.string.convert_text, R.drawable.ic_module_convert, 6666));
        items.add(item(R.string.speed_text, R.drawable.ic_module_speed, 4444));
        items.add(item(R.string.mute_text, R.drawable.ic_module_mute, 5554));
        items.add(item(R.string.split_text, R.drawable.ic_module_split, 7777));
        items.add(item(R.string.reverse_text, R.drawable.ic_module_reverse, 8888));
        items.add(item(R.string.bitrate_text, R.drawable.ic_module_bitrate, 999));
        items.add(item(R.string.volume_text, R.drawable.ic_module_volume, 1010));
        items.add(item(R.string.collection_text, R.drawable.ic_module_collection, COLLECTION));
        items.add(item(R.string.general_setting, R.drawable.ic_module_settings, SETTINGS));

        RecyclerView moduleRecyclerView = findViewById(R.id.ModuleRecyclerView);
        // Three columns, so the twelve tiles fill four rows.
        moduleRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        moduleRecyclerView.setAdapter(new ModuleAdapter(this, items, this));
    }

    private AppItem item(int nameRes, int iconRes, int sortOrder) {
        return new AppItem(getResources().getString(nameRes), getResources().getDrawable(iconRes), sortOrder);
    }

    @Override
    public void onModuleSelected(int sortOrder) {
        Intent intent;
        if (sortOrder == MERGE) {
            intent = new Intent(this, MergeMp3.class);
        } else if (sortOrder == MIX) {
            intent = new Intent(this, Mp3Mixer.class);
        } else if (sortOrder == COLLECTION) {
            intent = new Intent(this, MyCollectionActivity.class);
        } else if (sortOrder == SETTINGS) {
            intent = new Intent(this, AppSettingActivity.class);
        } else {
            // Any number not matched above reaches SongSelector as "ACTION"; for example, the
            // volume tile sends 1010.
            intent = new Intent(this, SongSelector.class);
            intent.putExtra("ACTION", sortOrder);
        }
        startActivity(intent);
    }
}
