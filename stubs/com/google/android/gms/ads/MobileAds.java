// Stand-in for Google Mobile Ads' MobileAds: the SDK start-up. There is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initialises the SDK for the app id; a blank ad needs no set-up. */
    public static void initialize(Context context, String appId) {
    }
}
