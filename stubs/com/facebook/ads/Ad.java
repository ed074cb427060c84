// Stand-in for the ad service's ad type (Audience Network SDK 5.x).
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
