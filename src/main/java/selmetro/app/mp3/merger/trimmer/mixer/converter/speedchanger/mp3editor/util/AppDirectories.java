package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.os.Environment;

/**
 * One output folder per feature under the external storage directory; FileNameUtils.buildFilePath
 * creates a folder when a file is first written there.
 */
public final class AppDirectories {

    /**
     * Read once, when the class loads. Each folder is this root plus a name, e.g.
     * ".../Mp3Editor/Cut".
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mp3Editor/";

    public static String trimmedSongDir = ROOT + "Cut";
    public static String mixedSongDir = ROOT + "Mix";
    public static String mergedSongDir = ROOT + "Merge";
    public static String mp3ConverterDir = ROOT + "Convert";
    public static String mp3MuteDir = ROOT + "Mute";
    public static String splitMp3Dir = ROOT + "Split";
    public static String mp3ReverserDir = ROOT + "Reverse";
    public static String mp3SpeedDir = ROOT + "Speed";
    public static String videoToAudioDir = ROOT + "VideoToAudio";
    public static String bitrateDir = ROOT + "Bitrate";
    public static String volumeDir = ROOT + "Volume";
}
