/*
 * Robolectric tests for StartupActivity and DashboardActivity. Startup asks for both storage
 * permissions with request code 101, and answer() sends the reply back through the permission
 * intent. On grant, the dashboard opens after a splash of more than 1700 ms and at most 1800 ms,
 * and startup finishes. On denial, a dialog explains the need, and its positive button asks again.
 * The dashboard test binds every tile and checks the screen it starts and the ACTION extra it
 * passes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartupDashboardTest {

    /**
     * assertArrayEquals compares by position, so the order must stay write, then read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The request shows up as a started activity with this action, and answer() consumes it.
     */
    private static final String ASK = PackageManager.ACTION_REQUEST_PERMISSIONS;
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void grantOpensDashboardAfterSplash() {
        HostSetup.device();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(startup, GRANTED);
        // Nothing has started by 1700 ms. Another 100 ms brings the dashboard, which puts the
        // splash delay between those two times.
        shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(shadowOf(startup).getNextStartedActivity());
        shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DashboardActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void denialShowsGrantDialogThatAsksAgain() {
        HostSetup.device();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Without a grant, answer() reports both as refused, and the explanation dialog appears.
        answer(startup, DENIED);
        AlertDialog dialog = (AlertDialog) ScreenSteps.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(startup.getString(R.string.permission_message_text)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the repeat request be queued before answer() takes it.
        shadowOf(startup.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(startup, GRANTED);
        // 1800 ms covers the whole splash.
        shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(DashboardActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system's answer to the pending storage request, delivered as the system delivers it. */
    private static void answer(StartupActivity startup, int[] results) {
        // Takes the pending permission intent. The test fails here if no request was started.
        Intent ask = shadowOf(startup).getNextStartedActivity();
        assertEquals(ASK, ask.getAction());
        // Names and results are paired by index under the platform's extra keys.
        shadowOf(startup).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void eachModuleTileOpensItsScreen() {
        HostSetup.granted();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView modules = dashboard.findViewById(R.id.ModuleRecyclerView);
        // label -> screen, and the ACTION extra for SongSelector (0 for none)
        Map<String, Object[]> expected = new LinkedHashMap<>();
        // The same ACTION codes that SongSelectorTest opens the selector with.
        expected.put("Cut", new Object[]{SongSelector.class, 111});
        expected.put("Merge", new Object[]{MergeMp3.class, 0});
        expected.put("Mix", new Object[]{Mp3Mixer.class, 0});
        expected.put("Convert", new Object[]{SongSelector.class, 6666});
        expected.put("Speed", new Object[]{SongSelector.class, 4444});
        expected.put("Mute", new Object[]{SongSelector.class, 5554});
        expected.put("Split", new Object[]{SongSelector.class, 7777});
        expected.put("Reverse", new Object[]{SongSelector.class, 8888});
        expected.put("Bitrate", new Object[]{SongSelector.class, 999});
        expected.put("Volume", new Object[]{SongSelector.class, 1010});
        expected.put("My Collection", new Object[]{MyCollectionActivity.class, 0});
        expected.put("Settings", new Object[]{AppSettingActivity.class, 0});
        // Twelve tiles are expected, one for each entry.
        assertEquals(expected.size(), modules.getAdapter().getItemCount());

        for (int i = 0; i < expected.size(); i++) {
            // Holders are created and bound by hand instead of laid out, so every position can be
            // reached whatever the screen size.
            RecyclerView.ViewHolder holder = modules.getAdapter().createViewHolder(modules, 0);
            modules.getAdapter().bindViewHolder(holder, i);
            String label = ((TextView) holder.itemView.findViewById(R.id.ModuleTextView)).getText().toString();
            holder.itemView.performClick();
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            // A label missing from the map gives null, and the next line then fails.
            Object[] screen = expected.get(label);
            assertEquals(label, ((Class<?>) screen[0]).getName(), opened.getComponent().getClassName());
            // The default of 0 matches the screens that are given no ACTION extra.
            assertEquals(label, screen[1], opened.getIntExtra("ACTION", 0));
        }
    }
}
