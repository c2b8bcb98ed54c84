// Stand-in for Google Mobile Ads' AdListener: the ad events, each empty until overridden.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** The user left the app through the ad. */
    public void d() {
    }

    /** The ad loaded. */
    public void e() {
    }

    /** The ad opened. */
    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
