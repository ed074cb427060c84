/*
 * Checks three AppSettings rules, each starting from the defaults the first asserts expect: the
 * adjustment step cycles through five durations, saving a language raises the update-screen flag
 * until it is cleared, and the ad check fires on every fifth counted click.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppSettings' rules. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void adjustmentStepStartsAt1sAndWrapsAfter30s() {
        Application app = RuntimeEnvironment.getApplication();
        // The default step is 1 s; five saves of the current value plus one pass 5 s, 10 s, 30 s
        // and 0.1 s and land back on 1 s, with label and milliseconds checked at each step.
        assertEquals(1, AppSettings.getAdjustmentDuration());
        assertEquals(1000, MediaUtils.getAdjustmentDurationMillis(app));
        String[] labels = {"5 s", "10 s", "30 s", "0.1 s", "1 s"};
        long[] millis = {5000, 10000, 30000, 100, 1000};
        for (int i = 0; i < labels.length; i++) {
            AppSettings.saveAdjustmentDuration(AppSettings.getAdjustmentDuration() + 1);
            assertEquals(labels[i], MediaUtils.getAdjustmentDurationLabel(app));
            assertEquals(millis[i], MediaUtils.getAdjustmentDurationMillis(app));
        }
    }

    @Test
    public void savingALanguageRaisesTheUpdateFlagUntilCleared() {
        // The language starts empty and the flag lowered; reading the flag does not lower it, only
        // clearUpdateScreen does, and clearing leaves the saved language intact.
        assertEquals("", AppSettings.getLanguage());
        assertFalse(AppSettings.isUpdateScreenShown());
        AppSettings.saveLanguage("fr");
        assertEquals("fr", AppSettings.getLanguage());
        assertTrue(AppSettings.isUpdateScreenShown());
        AppSettings.clearUpdateScreen();
        assertFalse(AppSettings.isUpdateScreenShown());
        assertEquals("fr", AppSettings.getLanguage());
    }

    @Test
    public void everyFifthClickShowsAnAd() {
        // One character per click, x where an ad is due, so the whole pattern is checked by a
        // single assert.
        StringBuilder shown = new StringBuilder();
        for (int click = 1; click <= 10; click++) {
            AppSettings.incrementClickCount();
            shown.append(AppSettings.shouldShowAd() ? 'x' : '.');
        }
        // the count starts at 1, so clicks 4 and 9 reach 5 and 10
        assertEquals("...x....x.", shown.toString());
    }
}
