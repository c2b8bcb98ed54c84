// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. There is no config server: a fetch
// succeeds with no new values, so getString answers the defaults read from the app's XML.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Defaults from an XML resource (defaultsMap/entry/key/value). The callers pass no context,
     * so the resource is read through the running application's.
     */
    public void setDefaults(int xmlResId) throws XmlPullParserException, IOException {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId);
        defaults.clear();
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                key = parser.nextText();
            } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                value = parser.nextText();
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                defaults.put(key, value);
                key = null;
                value = null;
            }
        }
        parser.close();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    /** Values fetched are cached for cacheSeconds. */
    public Task<Void> fetch(long cacheSeconds) {
        return new Task<>();
    }

    /** Nothing was fetched, so the defaults stay in force. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
