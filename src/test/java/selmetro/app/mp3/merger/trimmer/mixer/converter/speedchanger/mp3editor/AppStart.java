/*
 * Drives a whole start of the app on the host and saves a picture of the dashboard. After faking
 * the device and scanning the audio, it builds StartupActivity, grants exactly the permissions it
 * asked for, advances the main looper past the splash, then builds whatever activity the splash
 * started from that same intent and draws its decor view into a PNG.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric as a person starts it (see README). Scans the audio files of
 * -Daudio.dir (default: three short tones made with ffmpeg), opens StartupActivity, grants storage at its
 * prompt, lets the splash pass and saves the dashboard as target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HostSetup.device();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        String given = System.getProperty("audio.dir", "");
        // An empty or missing property both select the three generated tones of 4, 6 and 8
        // seconds; otherwise every entry of the given directory is scanned.
        File[] files = given.isEmpty()
                ? new File[]{HostSetup.tone(music, "Morning.mp3", 4), HostSetup.tone(music, "Noon.mp3", 6), HostSetup.tone(music, "Night.mp3", 8)}
                : new File(given).listFiles();
        for (File file : files) {
            System.out.println("scanned " + file + " -> " + HostSetup.scan(file));
        }

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        String[] asked = shadowOf(startup).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is delivered by hand with request code 101 and two granted results, one for
        // each permission the prompt is expected to ask for; this callback is what lets startup
        // continue.
        startup.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // 1800 ms of looper time lets the splash's delayed work run before its next started intent
        // is read.
        shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(1800));

        Intent next = shadowOf(startup).getNextStartedActivity();
        System.out.println("splash opened " + next.getComponent().getClassName());
        // Building from the splash's own intent passes along any extras it set; idle() then runs
        // posted layout and loading before the decor is drawn.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        shadowOf(dashboard.getMainLooper()).idle();

        View decor = dashboard.getWindow().getDecorView();
        // The decor must already be laid out, since its width and height set the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("dashboard saved to " + png.getAbsolutePath());
    }
}
