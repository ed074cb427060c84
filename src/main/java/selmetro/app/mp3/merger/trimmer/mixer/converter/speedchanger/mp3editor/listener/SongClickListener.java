/*
 * One callback that receives the AudioFile of a clicked song.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;

public interface SongClickListener {

    void onSongClick(AudioFile audioFile);
}
