/*
 * Gets the Firebase Cloud Messaging registration token, saves it in AppSettings, and runs a
 * callback supplied by the caller once a token is known. If fetchToken reads a non-empty token, or
 * the read throws, the callback runs at once. Otherwise the callback waits in a static field until
 * onTokenRefresh delivers a token. Each path clears the field after running the callback.
 */
package com.a4e.wastickerapp.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import app.media.AppSettings;
import app.media.FileLogger;

public class Firebase_InstanceIDService extends FirebaseInstanceIdService {

    /**
     * Shared between the static fetchToken and the service's onTokenRefresh; a later fetchToken
     * call replaces a callback that is still waiting.
     */
    private static Runnable pendingCallback = null;

    public static void fetchToken(Context context, Runnable callback) {
        try {
            pendingCallback = callback;
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppSettings appSettings = new AppSettings(context);
            // The token is saved even when it is null or empty.
            appSettings.setFcmToken(refreshedToken);
            appSettings.close();
            if (refreshedToken != null && !refreshedToken.equals("")) {
                if (pendingCallback != null) {
                    pendingCallback.run();
                    pendingCallback = null;
                }
            }
        } catch (Exception e) {
            if (pendingCallback != null) {
                pendingCallback.run();
                pendingCallback = null;
            }
        }
    }

    /**
     * Runs and clears any waiting callback; the token itself is only logged.
     */
    private void onTokenReceived(String token) {
        FileLogger.debug("token", token);
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    /**
     * Failures are logged, not thrown.
     */
    public static void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            FileLogger.logError("subscribeToTopic", topic + ": " + e.toString());
        }
    }

    /**
     * Firebase calls this when the token changes; it releases any waiting callback before storing
     * the new token.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        onTokenReceived(refreshedToken);

        AppSettings appSettings = new AppSettings(this);
        appSettings.setFcmToken(refreshedToken);
        appSettings.close();
    }

}
