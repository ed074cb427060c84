/*
 * Pins MediaUtils' time formatting and parsing to fixed numbers, and checks parseAudioInfo against
 * what a real ffmpeg prints. The parsing test makes a short video with an AAC track and a WAV
 * tone, then reads the stream listing that ffmpeg -i prints. Every line except the single audio
 * stream line must yield null.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MediaUtils' time formats and ffmpeg parsing. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void timesFormatAndParseAsFfmpegPrintsThem() {
        // Two fraction digits are hundredths: 00:01:02.50 is 62 s plus 50 hundredths, or 62500 ms.
        // A leading minus gives a negative result, and N/A gives 0.
        assertEquals(62500, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", "00:01:02.50"));
        assertEquals(3600000, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", "01:00:00.00"));
        assertEquals(-20, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", "-00:00:00.02"));
        assertEquals(0, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", "N/A"));
        // The round trip loses the last digit: 3723456 formats as 01:02:03.45 in hundredths, which
        // parses back to 3723450.
        assertEquals(3723450, MediaUtils.parseTimeToMillis("HH:mm:ss.SS", MediaUtils.formatLocalTime(3723456)));

        assertEquals("01:02:03.456", MediaUtils.formatTimeDotted(3723456));
        assertEquals("00:00:02.024", MediaUtils.formatTimeDotted(2024));
        assertEquals("90.500", MediaUtils.formatSeconds(90500));
        assertEquals("0.005", MediaUtils.formatSeconds(5));
        // formatTimecode prints total minutes, so 3723456 ms shows 62 minutes. It keeps one
        // truncated tenth, so 03.456 s shows as 03.4.
        assertEquals("01:30.5", MediaUtils.formatTimecode(90500));
        assertEquals("62:03.4", MediaUtils.formatTimecode(3723456));
        assertEquals("01:02:03.45", MediaUtils.formatLocalTime(3723456));
        // 65999 ms shows as 01:05, so spare milliseconds are dropped, not rounded. At an hour or
        // more the hours appear unpadded, as in 1:01:01.
        assertEquals("01:05", MediaUtils.formatDuration(65999));
        assertEquals("1:01:01", MediaUtils.formatDuration(3661000));
    }

    /** What ffmpeg prints for "-i file" alone (it then ends with an error: no output). */
    private static String[] probe(File file, String... make) throws Exception {
        // Makes the media first. The probe then runs ffmpeg with an input and no output, which
        // exits non-zero, so run throws and its message, holding the merged output, is split
        // instead.
        HostSetup.run(make);
        try {
            return HostSetup.run("ffmpeg", "-nostdin", "-i", file.getPath()).split("\n");
        } catch (IllegalStateException noOutput) {
            return noOutput.getMessage().split("\n");
        }
    }

    /**
     * Requires exactly one line containing "Audio:". That line's comma-separated fields must start
     * with 44100 Hz and have a fourth field that matches the bitrate pattern. Any other line must
     * give null.
     */
    private static void assertOnlyAudioLineGives(String[] lines, String bitrate) {
        int audio = 0;
        for (String line : lines) {
            String info = MediaUtils.parseAudioInfo(line);
            if (!line.contains("Audio:")) {
                assertNull(line, info);
                continue;
            }
            audio++;
            String[] fields = info.split(",");
            assertEquals(line, "44100 Hz", fields[0].trim());
            assertTrue(line, fields[3].trim().matches(bitrate));
        }
        assertEquals(1, audio);
    }

    @Test
    public void audioInfoComesFromTheAudioStreamLineOnly() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Probe");
        dir.mkdirs();
        File video = new File(dir, "clip.mp4"), wav = new File(dir, "tone.wav");
        assertOnlyAudioLineGives(probe(video, "ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "color=size=32x32:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "mpeg4", "-c:a", "aac", "-b:a", "64k", video.getPath()), "\\d+ kb/s");
        // A mono 16-bit PCM tone at 44100 Hz runs at 705600 bit/s, which ffmpeg prints as 705
        // kb/s. The AAC track only needs some whole kb/s figure.
        assertOnlyAudioLineGives(probe(wav, "ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=1", wav.getPath()), "705 kb/s");
    }
}
