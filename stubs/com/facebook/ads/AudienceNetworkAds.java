// Stand-in for the ad service's start-up call (Audience Network SDK 5.x); nothing is started.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
