// Stand-in for Firebase Remote Config (FirebaseRemoteConfig). There is no config server: a fetch
// succeeds with no new values, so getString answers the defaults read from the app's XML.
package d.c.c.d;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final Map<String, String> defaults = new HashMap<>();
    private f settings = new f.a_2().a();

    public static a_2 c() {
        return instance;
    }

    /** setConfigSettings */
    public void a(f settings) {
        this.settings = settings;
    }

    /**
     * setDefaults from an XML resource (defaultsMap/entry/key/value). The callers pass no context,
     * so the resource is read through the running application's.
     */
    public void a(int xmlResId) throws XmlPullParserException, IOException {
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

    /** getInfo */
    public Info b() {
        return new Info();
    }

    /** fetch, with values cached for cacheSeconds */
    public Task a(long cacheSeconds) {
        return new Task();
    }

    /** activate: nothing was fetched, so the defaults stay in force. */
    public boolean a() {
        return false;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public class Info {
        /** getConfigSettings */
        public f a() {
            return settings;
        }
    }

    /** A finished fetch. */
    public static class Task {
        /** isSuccessful */
        public boolean b() {
            return true;
        }

        /** addOnCompleteListener: the fetch is already complete, so the listener runs now. */
        public Task a(Activity activity, Listener listener) {
            listener.a(this);
            return this;
        }
    }

    public interface Listener {
        void a(Task task);
    }
}
