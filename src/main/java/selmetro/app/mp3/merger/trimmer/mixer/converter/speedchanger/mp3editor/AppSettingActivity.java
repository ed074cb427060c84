/*
 * Settings screen that applies the app locale, inflates its layout and wires each row to an
 * action: rating, feedback, developer site, or opening LanguageActivity. A banner ad is requested
 * only when the network is up. The current language name is chosen from the saved code, or from
 * the device locale when nothing is saved. The ad view is kept in a field so onDestroy can release
 * it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.util.Locale;

public class AppSettingActivity extends AppCompatActivity {

    private LinearLayout changeLanguageLayout, rateUsLayout, sendFeedbackLayout, privacyPolicyLayout, topBannerAdLayout;
    private TextView activityTitleTextView, currentLangTextView;
    private ImageView toolbarBackImageView;
    private AdView adView;
    /**
     * Starts empty and is filled in onCreate, first from AppSettings and then, if still empty,
     * from the device locale.
     */
    private String languageCode = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any configuration change it makes is in place when the
        // layout and strings below are loaded.
        Mp3EditorApplication.setLocale(this);
        setContentView(R.layout.activity_app_setting);
        topBannerAdLayout = findViewById(R.id.TopBannerAdLayout);
        changeLanguageLayout = findViewById(R.id.ChangeLanguageLayout);
        privacyPolicyLayout = findViewById(R.id.privacyPolicyLayout);
        rateUsLayout = findViewById(R.id.RateUsLayout);
        sendFeedbackLayout = findViewById(R.id.SendfeedbackLayout);
        activityTitleTextView = findViewById(R.id.ActivityTitleTextview);
        currentLangTextView = findViewById(R.id.CurrentLangTextView);
        toolbarBackImageView = findViewById(R.id.ToolbarBackImageView);

        toolbarBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        activityTitleTextView.setText(getResources().getString(R.string.general_setting));
        // With no connection, no ad is requested and adView stays null. The ad container is made
        // visible only when AdHelper actually returned a view.
        if (MediaUtils.isNetworkConnected(AppSettingActivity.this)) {
            adView = AdHelper.createBannerAdView(this);
            if (adView != null) {
                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                topBannerAdLayout.addView(adView);
            }
        }

        //Get Current Language
        new AppSettings(AppSettingActivity.this);
        languageCode = AppSettings.getLanguage();
        // An empty saved value means no choice was stored, so the device language is used instead.
        // For example, a French device with nothing saved gives "fr", which shows french_txt.
        if (languageCode.isEmpty()) {
            languageCode = Locale.getDefault().getLanguage();
        }
        // Matching is exact and case-sensitive. A code outside these fourteen, such as "pt",
        // matches no branch and leaves the label with whatever text the layout gave it.
        if (languageCode.contentEquals("en")) {
            currentLangTextView.setText(getResources().getString(R.string.english_txt));
        } else if (languageCode.contentEquals("cs")) {
            currentLangTextView.setText(getResources().getString(R.string.czech_txt));
        } else if (languageCode.contentEquals("da")) {
            currentLangTextView.setText(getResources().getString(R.string.danish_txt));
        } else if (languageCode.contentEquals("de")) {
            currentLangTextView.setText(getResources().getString(R.string.german_txt));
        } else if (languageCode.contentEquals("el")) {
            currentLangTextView.setText(getResources().getString(R.string.greek_txt));
        } else if (languageCode.contentEquals("es")) {
            currentLangTextView.setText(getResources().getString(R.string.spanish_txt));
        } else if (languageCode.contentEquals("fr")) {
            currentLangTextView.setText(getResources().getString(R.string.french_txt));
        } else if (languageCode.contentEquals("hu")) {
            currentLangTextView.setText(getResources().getString(R.string.hungarian_txt));
        } else if (languageCode.contentEquals("it")) {
            currentLangTextView.setText(getResources().getString(R.string.italian_txt));
        } else if (languageCode.contentEquals("ja")) {
            currentLangTextView.setText(getResources().getString(R.string.japanses_txt));
        } else if (languageCode.contentEquals("ko")) {
            currentLangTextView.setText(getResources().getString(R.string.korean_txt));
        } else if (languageCode.contentEquals("nl")) {
            currentLangTextView.setText(getResources().getString(R.string.dutch_txt));
        } else if (languageCode.contentEquals("ru")) {
            currentLangTextView.setText(getResources().getString(R.string.russian_txt));
        } else if (languageCode.contentEquals("tr")) {
            currentLangTextView.setText(getResources().getString(R.string.turkish_txt));
        }
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openAppStoreListing(AppSettingActivity.this);
            }
        });

        sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.sendFeedbackEmail(AppSettingActivity.this);
            }
        });
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openDeveloperSite(AppSettingActivity.this);
            }
        });
        // Change Language In App
        changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppSettingActivity.this, LanguageActivity.class);
                startActivity(intent);
                // Passing 0 for both enter and exit animations switches to the language screen
                // without a transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when offline or when the helper returned nothing. Only a created banner
        // is destroyed, which releases its resources with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }
}
