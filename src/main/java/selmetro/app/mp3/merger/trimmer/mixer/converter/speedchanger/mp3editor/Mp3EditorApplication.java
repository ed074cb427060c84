/*
 * Sets up process-wide state when the application starts: the ad SDK, AppSettings, a shared
 * StorageCache and AdHelper, and then applies the saved language. Its static helpers serve the
 * screens. setLocale reapplies the language on a given context, as MergeMp3 does before inflating
 * its layout. getSecureKey returns a value looked up by name, which MergeMp3 uses to build its
 * command option names.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.u.securekeys.SecureEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.StorageCache;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Mp3EditorApplication extends Application {

    private static Mp3EditorApplication instance;
    public static StorageCache cache;

    @Override
    public void onCreate() {
        super.onCreate();

        // instance is assigned first because the StorageCache and AdHelper constructors below
        // receive it.
        instance = this;
        AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_OFF);

        // AppSettings is constructed before setLocale reads the language from it.
        new AppSettings(getApplicationContext());
        AudienceNetworkAds.initialize(this);
        try {
            // Reuse the shared cache unless its directory no longer exists.
            if (StorageCache.instance == null || StorageCache.instance.path == null || !new File(StorageCache.instance.path).exists()) {
                StorageCache.instance = new StorageCache(instance);
            }
            // If the StorageCache constructor throws IOException, cache keeps whatever value it
            // had before.
            cache = StorageCache.instance;
        } catch (IOException e) {
            e.printStackTrace();
        }

        new AdHelper(instance);

        setLocale(getApplicationContext());
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setLocale(Context context) {
        AppSettings.getInstance(context);
        String language = AppSettings.getLanguage();
        // An empty saved language leaves the current locale and resources unchanged.
        if (!language.isEmpty()) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    // Looks up the value stored with SecureKeys under the given name.
    public static String getSecureKey(String name) {
        return SecureEnvironment.a(name);
    }
}
