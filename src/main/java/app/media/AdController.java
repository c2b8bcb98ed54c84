/*
 * Manages one AdMob banner and one interstitial for a host screen. The constructor initialises the
 * SDK once per process, sets the interstitial's unit id from resources and attaches a listener to
 * each ad; start() then loads or resumes the banner and asks for an interstitial.
 * showInterstitial() shows a loaded interstitial or asks for one. When an interstitial closes, its
 * listener reloads the next one unless showOnLoad is set, then reports to the callback. Load
 * failures from either ad are turned into text by describeRequestError and written to FileLogger,
 * while the enable flags are read again at each load or show.
 */
package app.media;

import android.content.Context;
import android.view.View;

import com.a4e.vsk.wastickerapp.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Wraps one banner view and one interstitial. start() must run before pauseAds() has any effect.
 */
public class AdController{
    /**
     * Static, so it is shared by every instance. It is set when the interstitial listener's onAdOpened()
     * runs, and nothing here resets it.
     */
    public static boolean interstitialOpened = false;

    /**
     * Prefix for every FileLogger entry written by this class.
     */
    private static final String TAG = "AdController";

    /**
     * Passed to MobileAds.initialize, and only by the first constructor to run in the process.
     */
    private static String APP_ID = "YOUR_ADMOB_APP_ID";
    private final Context context;
    private final AdView bannerView;
    private final AdController.AdCallback callback;
    private InterstitialAd interstitialAd;
    /**
     * Cleared by setBannerEnabled(false) or when a banner click leaves the app; while false,
     * startBannerAd skips loading, onAdLoaded keeps the view hidden and start() skips resume().
     */
    private boolean bannerEnabled = true;
    private boolean interstitialEnabled = true;
    /**
     * Wall-clock milliseconds of the last interstitial opening; written by onAdOpened and not read
     * in this class.
     */
    private long lastInterstitialTime;
    /**
     * When true, closing an interstitial does not ask for the next one; the value is also handed
     * to callback.onAdFinished.
     */
    private boolean showOnLoad = false;
    /**
     * Becomes true at the end of the first start(); it decides between load and resume and gates
     * pauseAds.
     */
    private boolean started = false;


    /**
     * A fresh request is built for every load, banner and interstitial alike, each with the test
     * device registered.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        return builder.build();
    }
    /**
     * Called after an interstitial is closed, with the current showOnLoad value.
     */
    public static interface AdCallback {
        void onAdFinished(boolean showOnLoad);
    }

    /**
     * Static, so MobileAds.initialize runs once per process no matter how many controllers are built. It is
     * set only after the call returns, so a throwing call is retried by the next constructor.
     */
    private static boolean sdkInitialized = false;

    public AdController(Context context, AdView bannerView, AdController.AdCallback callback) {
        this.context = context;
        this.bannerView = bannerView;
        this.callback = callback;
        if(!sdkInitialized) {
            MobileAds.initialize(this.context, APP_ID);
            sdkInitialized = true;
        }

        // Each controller owns its own interstitial; only the SDK initialisation is shared.
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId(this.context.getResources().getString(R.string.interstitial_ad_unit_id));
        this.bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdController.this.describeRequestError("BANNER", errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Once a click takes the user out of the app, the banner stays hidden;
                // setBannerEnabled(true) keeps it GONE until a later onAdLoaded shows it.
                bannerEnabled = false;
                AdController.this.bannerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A load that finishes after the banner was disabled leaves the view GONE.
                AdController.this.bannerView.setVisibility(bannerEnabled?View.VISIBLE:View.GONE);
            }
        });
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Preloading here lets a later showInterstitial find an ad ready; with showOnLoad
                // set, nothing is requested.
                if(!AdController.this.showOnLoad) {
                    AdController.this.startInterstitialAd();
                }

                if(AdController.this.callback != null) {
                    AdController.this.callback.onAdFinished(AdController.this.showOnLoad);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdController.this.describeRequestError("INTERSTITIAL", errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdController.interstitialOpened = true;
                AdController.this.lastInterstitialTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Before start() the banner was never loaded, so this does nothing.
     */
    public AdController pauseAds() {
        if(this.started) {
            this.bannerView.pause();
        }
        return this;
    }

    public AdController setShowOnLoad(boolean show) {
        this.showOnLoad = show;
        return this;
    }

    /**
     * Maps the known AdRequest error codes to a sentence, appends the code, logs it with
     * contextTag and returns it. An unknown code such as 42 yields just " Error code: 42", with a
     * leading space.
     */
    protected String describeRequestError(String contextTag, int errorCode) {
        try {
            String errorDesc = "";
            switch(errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorDesc = "Something happened internally; for instance, the Activity may have been destroyed mid-refresh.";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorDesc = "The ad request is invalid.";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorDesc = "The ad request was unsuccessful due to network connectivity.";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorDesc = "The ad request is successful, but no ad was returned due to lack of ad inventory.";
                    break;
            }

            errorDesc += " Error code: " +errorCode;

            FileLogger.logError(TAG, "AdRequest: "+contextTag+": "+errorDesc);
            return errorDesc;
        } catch (Exception ex) {
            FileLogger.error(TAG, "logRequestError: "+ex.toString(), ex);
            return "";
        }
    }

    /**
     * The first call loads the banner. Later calls use bannerView.resume() instead, and only while the
     * banner is enabled. Every call asks for an interstitial, and startInterstitialAd filters that
     * request.
     */
    public AdController start() {
        if(this.started) {
            if(this.bannerEnabled) {
                this.bannerView.resume();
            }
        } else {
            this.startBannerAd();
        }

        this.startInterstitialAd();
        this.started = true;
        return this;
    }

    public AdController setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;
        // Enabling keeps the view's current visibility, so a hidden banner shows again only at its
        // next onAdLoaded; disabling hides it at once.
        this.bannerView.setVisibility(enabled?this.bannerView.getVisibility():View.GONE);
        return this;
    }

    /**
     * While false, showInterstitial returns false and startInterstitialAd does nothing; an ad that
     * is already loaded stays loaded.
     */
    public AdController setInterstitialEnabled(boolean enabled) {
        this.interstitialEnabled = enabled;
        return this;
    }

    /**
     * Returns true only when show() was called on a loaded ad. Otherwise it asks for a load and
     * returns false, so the caller can go on without an ad.
     */
    public boolean showInterstitial(){
        try {
            if (this.interstitialEnabled) {
                if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    return true;
                }
                // Not ready yet: ask for a load so the next call can succeed.
                this.startInterstitialAd();
            }
        } catch (Exception ex) {
            FileLogger.error(AdController.TAG, "showInterstitialAd: "+ex.toString(), ex);
        }
        return false;
    }

    /**
     * Loads the banner unless it is disabled; exceptions are logged and the controller is returned
     * either way.
     */
    protected AdController startBannerAd() {
        try {
            if(!this.bannerEnabled) {
                return this;
            }
            AdRequest bannerRequest = buildAdRequest();
            this.bannerView.loadAd(bannerRequest);
        } catch (Exception ex) {
            FileLogger.error(AdController.TAG, "startBannerAd: "+ex.toString(), ex);
        }
        return this;
    }

    protected AdController startInterstitialAd() {
        try {
            if(!this.interstitialEnabled) {
                return this;
            }
            // A new request is made only when no ad is loaded and none is loading.
            if(!this.interstitialAd.isLoaded() && !this.interstitialAd.isLoading()) {
                AdRequest interstitialRequest = buildAdRequest();
                this.interstitialAd.loadAd(interstitialRequest);
            }
        } catch (Exception ex) {
            FileLogger.error(AdController.TAG, "startInterstitialAd: "+ex.toString(), ex);
        }
        return this;
    }
}
