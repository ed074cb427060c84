/*
 * Serializable, immutable record of one audio file: id, display name, artist, path and duration in
 * milliseconds, plus its byte length captured once at construction.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import java.io.File;
import java.io.Serializable;

public final class AudioFile implements Serializable {
    public final long id;
    public final String fileName;
    public final String artist;
    public final String path;
    public final int durationMs;
    // The file's length in bytes, as text.
    public final String size;

    public AudioFile() {
        this.id = -1;
        this.fileName = "";
        this.artist = "";
        this.path = "";
        this.durationMs = 0;
        this.size = "0";
    }

    public AudioFile(long id, String fileName, String artist, String path, int durationMs) {
        this.id = id;
        this.fileName = fileName;
        this.artist = artist;
        this.path = path;
        this.durationMs = durationMs;
        // File.length() gives 0 for a missing or unreadable path, so size reads "0" then; the
        // value is not refreshed if the file later changes.
        this.size = String.valueOf(new File(path).length());
    }
}
