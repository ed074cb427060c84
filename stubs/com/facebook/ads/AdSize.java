// Stand-in for the ad service's banner sizes (Audience Network SDK 5.x).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
