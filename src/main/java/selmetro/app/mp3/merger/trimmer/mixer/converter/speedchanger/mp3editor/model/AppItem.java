/*
 * Holds one list entry's display name, icon drawable and sort order; every field is public and can
 * be changed after construction.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public Drawable icon;
    public String name;
    public int sortOrder;

    public AppItem(String name, Drawable icon, int sortOrder) {
        this.name = name;
        this.icon = icon;
        this.sortOrder = sortOrder;
    }
}
