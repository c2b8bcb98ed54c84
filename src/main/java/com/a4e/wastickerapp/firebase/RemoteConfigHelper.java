package com.a4e.wastickerapp.firebase;

import android.app.Activity;

import com.a4e.vsk.wastickerapp.R;

import d.c.c.d.a_2;
import d.c.c.d.f;

import java.lang.ref.WeakReference;

/**
 * Every create builds a new helper and starts a fetch immediately.
 */
public class RemoteConfigHelper {

    private final a_2 remoteConfig;
    /**
     * A weak reference keeps a pending fetch from holding the activity alive.
     */
    private final WeakReference<Activity> activityRef;

    private RemoteConfigHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        remoteConfig = a_2.c();
        try {
            f.a_2 settings = new f.a_2();
            settings.a(false);

            remoteConfig.a(settings.a());
            remoteConfig.a(R.xml.remote_config);
            fetch(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RemoteConfigHelper create(Activity activity) {
        return new RemoteConfigHelper(activity);
    }

    public a_2 getRemoteConfig() {
        return remoteConfig;
    }

    public void fetch(Runnable callback) {
        try {
            // Seconds, so fetched values are reused for up to one hour.
            long cacheExpiration = 3600;
            // No cache expiration when the config settings flag is set
            long updatedCacheExpiration = remoteConfig.b().a().a() ? 0L : cacheExpiration;
            remoteConfig.a(updatedCacheExpiration)
                    .a(activityRef.get(), task -> {
                        if (task.b()) {
                            remoteConfig.a();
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
