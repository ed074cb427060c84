/*
 * Checks the settings screen and the language picker under Robolectric. tap clicks a view and
 * returns the next intent the screen started, or null if it started none, and most assertions read
 * those intents and TextView texts. The German test chains three screens through the intents each
 * one starts. It reads the chosen language back from AppSettings, the default Locale and
 * translated strings.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only what its own
     * click started.
     */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowLanguageAndOpenStoreMailSiteAndLanguages() {
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        String app = screen.getPackageName();
        // With no language saved, the current language reads English.
        assertEquals("English", text(screen, R.id.CurrentLangTextView));

        Intent rate = tap(screen, R.id.RateUsLayout);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens a market URI built from this package name.
        assertEquals("market://details?id=" + app, rate.getDataString());
        Intent mail = tap(screen, R.id.SendfeedbackLayout);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback uses a bare mailto: URI with the app name as its subject.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(screen.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent site = tap(screen, R.id.privacyPolicyLayout);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The policy link only has to be a Play Store web address that contains the package name.
        assertTrue(site.getDataString(), site.getDataString().startsWith("https://play.google.com/store/") && site.getDataString().contains(app));
        assertEquals(LanguageActivity.class.getName(), tap(screen, R.id.ChangeLanguageLayout).getComponent().getClassName());
    }

    @Test
    public void germanPickSavesAppliesRestartsAndBackOpensGermanDashboard() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.EnglishRadioButton)).isChecked());
        // Picking German saves "de", changes the default locale, finishes this screen and starts
        // LanguageActivity again.
        Intent restart = tap(screen, R.id.GermanRadioButton);
        assertEquals("de", AppSettings.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(screen.isFinishing());
        assertEquals(LanguageActivity.class.getName(), restart.getComponent().getClassName());

        // Built from the restart intent, the new picker shows German checked and its title in
        // German.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class, restart).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.GermanRadioButton)).isChecked());
        assertEquals("Sprache ändern", text(again, R.id.ActivityTitleTextview));
        // After a change, back opens the dashboard instead of only closing. The update-screen flag
        // stays false.
        Intent back = tap(again, R.id.ToolbarBackImageView);
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertFalse(AppSettings.isUpdateScreenShown());

        // The dashboard built from that intent lists its modules in German, the first being
        // Schneiden. A fresh settings screen now reads Deutsch.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, back).setup().get();
        RecyclerView modules = dashboard.findViewById(R.id.ModuleRecyclerView);
        assertEquals("Schneiden", ((TextView) modules.getChildAt(0).findViewById(R.id.ModuleTextView)).getText().toString());
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals("Deutsch", text(settings, R.id.CurrentLangTextView));
    }

    @Test
    public void backWithoutAChangeJustCloses() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // With no change, back starts nothing and only finishes the screen.
        assertNull(tap(screen, R.id.ToolbarBackImageView));
        assertTrue(screen.isFinishing());
    }
}
