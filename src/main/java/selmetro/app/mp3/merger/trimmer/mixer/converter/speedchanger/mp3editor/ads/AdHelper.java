package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;

/**
 * Banner and interstitial ads for every screen. The placement ids are not in this source, so
 * they are empty.
 */
public class AdHelper {

    private static final String PLACEMENT_ID = "";
    private static Context context;
    private static InterstitialAd interstitialAd;

    // Made once by the application; keeps its context for the static calls.
    public AdHelper(Context context) {
        // The application context keeps the static field from holding an activity alive.
        AdHelper.context = context.getApplicationContext();
    }

    public static void initialize() {
        // Needs the constructor to have run first; otherwise context is still null.
        AudienceNetworkAds.initialize(context);
    }

    public static AdView createBannerAdView(Activity activity) {
        AdView adView = new AdView(activity, PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        return adView;
    }

    // The preloaded interstitial once it has loaded (the caller then owns it), else null.
    public static InterstitialAd createInterstitialAd() {
        // The ad is handed over and forgotten, so it is shown at most once. A new one has to be
        // loaded afterwards.
        InterstitialAd ad = interstitialAd;
        if (ad == null || !ad.isAdLoaded()) {
            return null;
        }
        interstitialAd = null;
        return ad;
    }

    public static void loadInterstitialAd(Activity activity) {
        // The previous ad is destroyed before it is replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The application context keeps the ad from holding the activity.
        interstitialAd = new InterstitialAd(activity.getApplicationContext(), PLACEMENT_ID);
        interstitialAd.loadAd();
    }

    // Counts the click and shows the loaded interstitial on the clicks AppSettings picks.
    public static void showInterstitialAd(Activity activity) {
        AppSettings.getInstance(activity);
        AppSettings.incrementClickCount();
        if (AppSettings.shouldShowAd() && interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            // A shown ad is dropped. Nothing here loads the next one.
            interstitialAd = null;
        }
    }
}
