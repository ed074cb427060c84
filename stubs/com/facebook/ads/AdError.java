// Stand-in for the ad service's error (Audience Network SDK 5.x); every load ends in NO_FILL.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
