/*
 * Static access to a private SharedPreferences file named "settings", covering a click counter, an
 * adjustment duration, a language and an update-screen flag. Every static method reads the prefs
 * field, which only the constructor sets, so getInstance must run first or the calls throw
 * NullPointerException.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {

    public static String clickCountKey = "user_click_count";
    public static String bannerClickCountKey = "user_banner_click_count";

    public static AppSettings instance;
    private static SharedPreferences prefs;

    public static void incrementClickCount() {
        // The counter starts from a default of 1, so the first increment stores 2.
        int count = getClickCount() + 1;
        prefs.edit().putInt(clickCountKey, count).commit();
    }
    // A value of 5 wraps around to 0.
    public static void saveAdjustmentDuration(int duration) {
        if (duration == 5) {
            duration = 0;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("_adjustment_duration", duration);
        editor.apply();
        editor.commit();
    }

    public static int getAdjustmentDuration() {
        return prefs.getInt("_adjustment_duration", 1);
    }
    public static void saveLanguage(String language) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mstudio_language", language);
        // Changing the language also raises the update-screen flag, which stays set until
        // clearUpdateScreen lowers it.
        editor.putBoolean("mstudio_update_screen", true);
        editor.apply();
        editor.commit();
    }
    public static final AppSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppSettings(context.getApplicationContext());
        return instance;
    }

    public static String getLanguage() {
        return prefs.getString("mstudio_language", "");
    }
    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static int getClickCount() {
        return prefs.getInt(clickCountKey, 1);
    }

    // True on every fifth click.
    public static boolean shouldShowAd() {
        // With the default count 1 this is false; three increments reach 4, a fourth reaches 5 and
        // returns true, then again at 10, 15 and so on.
        return getClickCount() % 5 == 0;
    }

    public static void clearUpdateScreen() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mstudio_update_screen", false);
        editor.apply();
        editor.commit();
    }

    public static boolean isUpdateScreenShown() {
        return prefs.getBoolean("mstudio_update_screen", false);
    }
}
