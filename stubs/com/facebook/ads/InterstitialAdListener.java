// Stand-in for the ad service's full-screen ad listener (Audience Network SDK 5.x).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
