// Stand-in for Google Mobile Ads' AdListener: the ad events, each empty until overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
