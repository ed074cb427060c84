/*
 * Lets the user pick the app's display language from fourteen radio buttons and applies the choice
 * by restarting this same screen. onCreate reads the stored code from AppSettings and falls back
 * to the device's default language when nothing is stored. It then checks the matching button
 * before any listener is attached. A later check on a button saves that button's code, switches
 * the process default locale and the base context resources, and relaunches the screen with its
 * own intent and no animation. Leaving goes through onBackPressed, which either returns to the
 * dashboard or just finishes, and in both cases then clears the update-screen flag in AppSettings.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Read only in onConfigurationChanged, which reapplies it when it is non-null; the language
     * listeners build their own local Locale with the same name and do not assign this field.
     */
    Locale locale;
    private RadioButton englishRadioButton;
    private RadioButton russianRadioButton;
    private RadioButton czechRadioButton;
    private RadioButton turkishRadioButton;
    private RadioButton danishRadioButton;
    private RadioButton germanRadioButton;
    private RadioButton greekRadioButton;
    private RadioButton spanishRadioButton;
    private RadioButton frenchRadioButton;
    private RadioButton hungarianRadioButton;
    private RadioButton italianRadioButton;
    private RadioButton japaneseRadioButton;
    private RadioButton koreanRadioButton;
    private RadioButton dutchRadioButton;
    /**
     * One typeface loaded from the Light.ttf asset and shared by all fourteen radio buttons.
     */
    private Typeface typeface;
    private TextView titleTextView;
    private ImageView backImageView;
    /**
     * Two-letter code that decides which button starts checked, e.g. "de" for German; an empty
     * value from AppSettings means no language has been stored yet.
     */
    private String language = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever locale setup it performs is in place when the
        // layout below is inflated and its strings are resolved.
        Mp3EditorApplication.setLocale(LanguageActivity.this);
        setContentView(R.layout.activity_language);
        // Each lookup is cast to RadioButton, so the layout must hold all fourteen ids as radio
        // buttons; an id that is absent yields null, and the setTypeface calls further down would
        // then fail.
        englishRadioButton = (RadioButton) findViewById(R.id.EnglishRadioButton);
        russianRadioButton = (RadioButton) findViewById(R.id.RussianRadioButton);
        czechRadioButton = (RadioButton) findViewById(R.id.CzechRadioButton);
        turkishRadioButton = (RadioButton) findViewById(R.id.TurkishRadioButton);
        danishRadioButton = (RadioButton) findViewById(R.id.DanishRadioButton);
        germanRadioButton = (RadioButton) findViewById(R.id.GermanRadioButton);
        greekRadioButton = (RadioButton) findViewById(R.id.GreekRadioButton);
        spanishRadioButton = (RadioButton) findViewById(R.id.SpanishRadioButton);
        frenchRadioButton = (RadioButton) findViewById(R.id.FrenchRadioButton);
        hungarianRadioButton = (RadioButton) findViewById(R.id.HungarianRadioButton);
        italianRadioButton = (RadioButton) findViewById(R.id.ItalianRadioButton);
        japaneseRadioButton = (RadioButton) findViewById(R.id.JapaneseRadioButton);
        koreanRadioButton = (RadioButton) findViewById(R.id.KoreanRadioButton);
        dutchRadioButton = (RadioButton) findViewById(R.id.DutchRadioButton);
        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        // The toolbar back icon uses the same onBackPressed path as the system back key and the
        // home menu item, so the dashboard-or-finish decision lives in one place.
        backImageView.setOnClickListener(view -> onBackPressed());

        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText(getResources().getString(R.string.change_language));
        // createFromAsset throws if Light.ttf is not among the app's assets, which would end
        // onCreate here before any button gets its typeface or listener.
        typeface = Typeface.createFromAsset(getAssets(), "Light.ttf");

        // Each AppSettings static call in this file is preceded by constructing an instance with
        // this activity; the instance itself is not kept.
        new AppSettings(LanguageActivity.this);
        language = AppSettings.getLanguage();

        // Nothing stored yet, so the device's default language is used instead, e.g. a phone set
        // to German gives "de" and the German button is checked below. A default outside the
        // fourteen codes leaves every button unchecked.
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }

        englishRadioButton.setTypeface(typeface);
        russianRadioButton.setTypeface(typeface);
        czechRadioButton.setTypeface(typeface);
        turkishRadioButton.setTypeface(typeface);
        danishRadioButton.setTypeface(typeface);
        germanRadioButton.setTypeface(typeface);
        greekRadioButton.setTypeface(typeface);
        spanishRadioButton.setTypeface(typeface);
        frenchRadioButton.setTypeface(typeface);
        hungarianRadioButton.setTypeface(typeface);
        italianRadioButton.setTypeface(typeface);
        japaneseRadioButton.setTypeface(typeface);
        koreanRadioButton.setTypeface(typeface);
        dutchRadioButton.setTypeface(typeface);

        // The initial check runs before any listener is attached, so it neither saves the language
        // nor restarts the screen; placed after the listeners, it would relaunch the activity on
        // every onCreate. Codes are compared exactly, so a value in another case or with a region,
        // such as "en_US", matches no button.
        if (language.contentEquals("en")) {
            englishRadioButton.setChecked(true);
        } else if (language.contentEquals("cs")) {
            czechRadioButton.setChecked(true);
        } else if (language.contentEquals("da")) {
            danishRadioButton.setChecked(true);
        } else if (language.contentEquals("de")) {
            germanRadioButton.setChecked(true);
        } else if (language.contentEquals("el")) {
            greekRadioButton.setChecked(true);
        } else if (language.contentEquals("es")) {
            spanishRadioButton.setChecked(true);
        } else if (language.contentEquals("fr")) {
            frenchRadioButton.setChecked(true);
        } else if (language.contentEquals("hu")) {
            hungarianRadioButton.setChecked(true);
        } else if (language.contentEquals("it")) {
            italianRadioButton.setChecked(true);
        } else if (language.contentEquals("ja")) {
            japaneseRadioButton.setChecked(true);
        } else if (language.contentEquals("ko")) {
            koreanRadioButton.setChecked(true);
        } else if (language.contentEquals("nl")) {
            dutchRadioButton.setChecked(true);
        } else if (language.contentEquals("ru")) {
            russianRadioButton.setChecked(true);
        } else if (language.contentEquals("tr")) {
            turkishRadioButton.setChecked(true);
        }

        // Every language listener below follows the same steps and differs only in the code. Only
        // a check (isChecked true) acts; the uncheck that a radio group sends to the previous
        // button does nothing. The steps run in order: persist the code first so the restarted
        // screen reads it in setLocale, then set the JVM default and the base resources so strings
        // already resolve in the new language, then relaunch.
        czechRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Sets the state the button already has; CompoundButton notifies only on a change, so
            // this does not call the listener again.
            czechRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("cs");
                // A language-only locale with no country part, e.g. new Locale("cs") has an empty
                // country.
                Locale locale = new Locale("cs");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                // Reuses the intent that started this screen, so the relaunch keeps its original
                // target and extras; the no-animation flag and the zero transition below make the
                // swap look like an in-place redraw.
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // finish() is called before startActivity, so the old instance is already
                // finishing when the new one is created with the updated resources.
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        danishRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            danishRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("da");
                Locale locale = new Locale("da");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        germanRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            germanRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("de");
                Locale locale = new Locale("de");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        greekRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            greekRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("el");
                Locale locale = new Locale("el");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        spanishRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            spanishRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("es");
                Locale locale = new Locale("es");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        frenchRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            frenchRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("fr");
                Locale locale = new Locale("fr");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        hungarianRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            hungarianRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("hu");
                Locale locale = new Locale("hu");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        italianRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            italianRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("it");
                Locale locale = new Locale("it");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        japaneseRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            japaneseRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("ja");
                Locale locale = new Locale("ja");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        koreanRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            koreanRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("ko");
                Locale locale = new Locale("ko");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        dutchRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            dutchRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("nl");
                Locale locale = new Locale("nl");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        englishRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            englishRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("en");
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        russianRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            russianRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("ru");
                Locale locale = new Locale("ru");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });

        turkishRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            turkishRadioButton.setChecked(isChecked);
            if (isChecked) {
                AppSettings.saveLanguage("tr");
                Locale locale = new Locale("tr");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent refresh = getIntent();
                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(refresh);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * When the system reports a configuration change to this activity, the field locale, if set,
     * is written over the incoming configuration and the process default. The base resources then
     * keep that language instead of the one the system supplied. While the field is null, the
     * system's configuration is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (locale != null) {
            config.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the toolbar's up button; returning true marks the item as handled so the
        // superclass does not also act on it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The update-screen flag is read here, before it is cleared at the end, so the choice uses
        // the value set before this screen was left. When the flag is set, DashboardActivity
        // starts and finishAffinity closes this screen together with the activities below it in
        // the task that share its affinity. Otherwise only this screen closes and the previous one
        // shows again.
        new AppSettings(LanguageActivity.this);
        if (AppSettings.isUpdateScreenShown()) {
            startActivity(new Intent(LanguageActivity.this, DashboardActivity.class));
            overridePendingTransition(0, 0);
            finishAffinity();
        } else
            finish();
        // Runs on both branches after the activity has already been told to finish, so the flag is
        // reset whichever way the screen was left.
        new AppSettings(LanguageActivity.this);
        AppSettings.clearUpdateScreen();
    }
}
