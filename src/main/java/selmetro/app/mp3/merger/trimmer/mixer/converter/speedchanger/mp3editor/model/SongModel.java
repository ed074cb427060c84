/*
 * Song record that can travel between Android components as a Parcel or be Java-serialized. The
 * private parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR is how the platform reaches that constructor. Text getters never return null, replacing
 * a null field with an empty string.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SongModel implements Parcelable, Serializable {
    /**
     * Static CREATOR field required by Parcelable; the platform calls createFromParcel to rebuild
     * a SongModel and newArray to size a typed array.
     */
    public static final Parcelable.Creator<SongModel> CREATOR = new Parcelable.Creator<SongModel>() {
        @Override
        public final SongModel createFromParcel(Parcel parcel) {
            return new SongModel(parcel);
        }

        @Override
        public final SongModel[] newArray(int i) {
            return new SongModel[i];
        }
    };
    public final long songId;
    public final long albumId;
    private final String title;
    private final String artist;
    private final String path;
    /**
     * Kept as a long alongside the int duration; both are stored and parceled independently, with
     * no conversion between them.
     */
    private final long durationMs;
    public final int duration;
    private final int bitrate;
    private final String album;

    /**
     * Placeholder with -1 for ids, durations and bitrate and empty strings for text.
     */
    public SongModel() {
        this.songId = -1;
        this.albumId = -1;
        this.durationMs = -1;
        this.title = "";
        this.artist = "";
        this.path = "";
        this.duration = -1;
        this.bitrate = -1;
        this.album = "";
    }

    /**
     * Reads three longs, three strings, two ints and one string; this order must stay identical to
     * writeToParcel, or every later field would be read from the wrong slot.
     */
    private SongModel(Parcel parcel) {
        this.songId = parcel.readLong();
        this.albumId = parcel.readLong();
        this.durationMs = parcel.readLong();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.path = parcel.readString();
        this.duration = parcel.readInt();
        this.bitrate = parcel.readInt();
        this.album = parcel.readString();
    }

    public SongModel(long songId, long albumId, long durationMs, String title, String artist, String path, int duration, int bitrate, String album) {
        this.songId = songId;
        this.albumId = albumId;
        this.durationMs = durationMs;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.bitrate = bitrate;
        this.album = album;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.songId);
        parcel.writeLong(this.albumId);
        parcel.writeLong(this.durationMs);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.path);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.bitrate);
        parcel.writeString(this.album);
    }

    public final String getPath() {
        // Null maps to an empty string; a non-null value, empty or not, is returned as is, and the
        // other text getters work the same way.
        return this.path == null ? "" : this.path.isEmpty() ? "" : this.path;
    }

    public final String getArtist() {
        return this.artist == null ? "" : this.artist.isEmpty() ? "" : this.artist;
    }

    public final String getTitle() {
        return this.title == null ? "" : this.title.isEmpty() ? "" : this.title;
    }

    public final String getAlbum() {
        return this.album == null ? "" : this.album.isEmpty() ? "" : this.album;
    }

    @Override
    public int describeContents() {
        // Zero tells the platform the parcel holds no file descriptors.
        return 0;
    }
}
