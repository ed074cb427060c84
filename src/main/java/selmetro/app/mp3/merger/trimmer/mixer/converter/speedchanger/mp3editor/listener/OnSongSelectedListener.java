package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

// Both default: each screen overrides only the one it handles.
public interface OnSongSelectedListener {

    default void onSongSelected(SongModel song, int position) {
    }

    /**
     * The default does nothing, so a screen that does not override it ignores removals.
     */
    default void onSongRemoved(SongModel song, int position) {
    }
}
