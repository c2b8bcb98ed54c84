/*
 * Wraps Firebase Remote Config for one activity. Creating it applies in-app defaults from an XML
 * resource and starts a fetch with no callback. fetch asks for new values with a one-hour cache,
 * activates them if the fetch succeeds, and then runs an optional callback either way. Errors
 * during setup or fetch are only printed.
 */
package com.a4e.wastickerapp.firebase;

import android.app.Activity;

import com.a4e.vsk.wastickerapp.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;

public class RemoteConfigHelper {

    private final FirebaseRemoteConfig remoteConfig;
    /**
     * Held weakly, so this helper alone does not keep the activity from being collected; fetch
     * binds its listener to this activity through the Task API, which removes activity-scoped
     * listeners when the activity stops.
     */
    private final WeakReference<Activity> activityRef;

    private RemoteConfigHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder();
            settings.setDeveloperModeEnabled(false);

            remoteConfig.setConfigSettings(settings.build());
            // These defaults apply until fetched values are activated.
            remoteConfig.setDefaults(R.xml.remote_config);
            fetch(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new instance, and each instance starts its own fetch.
     */
    public static RemoteConfigHelper create(Activity activity) {
        return new RemoteConfigHelper(activity);
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void fetch(Runnable callback) {
        try {
            // In seconds: 3600 is one hour, and a fetch within that time is answered from the
            // cache.
            long cacheExpiration = 3600;
            // No cache expiration when the config settings flag is set
            long updatedCacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : cacheExpiration;
            // The constructor switches developer mode off, so with those settings this resolves to
            // 3600.
            remoteConfig.fetch(updatedCacheExpiration)
                    .addOnCompleteListener(activityRef.get(), task -> {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activation; a failed fetch
                            // leaves the active values as they were.
                            remoteConfig.activateFetched();
                        }
                        // The callback runs whether or not the fetch succeeded.
                        if (callback != null)
                            callback.run();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
