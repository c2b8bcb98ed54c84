package app.media;

import android.content.Context;
import android.text.TextUtils;

import app.sticker.model.PackageChooser;
import app.storage.SettingEntry;
import app.storage.StickerDbHelper;

/**
 * The app's settings, one row each in the settings table. Every instance opens the database, so
 * close() should follow when done.
 */
public class AppSettings {

    private final StickerDbHelper db;

    public AppSettings(Context context) {
        this.db = new StickerDbHelper(context);
    }

    /**
     * An empty recorded value counts as none, so a cleared entry yields the default again.
     */
    private String get(String name, String defaultValue) {
        String value = SettingEntry.getString(db, name, defaultValue);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Updates the first row with this name, or inserts one when there is none.
     */
    private void set(String name, String value) {
        SettingEntry entry = SettingEntry.find(db, name);
        if (entry == null) {
            entry = new SettingEntry();
            entry.setName(name);
        }
        entry.setValue(value);
        entry.saveTo(db);
    }

    public String getAuth(String packageName, String defaultAuthority) {
        return get("auth_" + packageName, defaultAuthority);
    }

    public String getAction(String packageName, String defaultAction) {
        return get("action_" + packageName, defaultAction);
    }

    public static void recordAuth(Context context, String packageName, String authority) {
        AppSettings settings = new AppSettings(context);
        settings.set("auth_" + packageName, authority);
        settings.close();
    }

    public static void recordAction(Context context, String packageName, String action) {
        AppSettings settings = new AppSettings(context);
        settings.set("action_" + packageName, action);
        settings.close();
    }

    /**
     * The authority for the one retry: the entry's own when the remembered one differs from it,
     * otherwise the first provider authority.
     */
    public static String resolveAuth(String authority, String entryAuthority) {
        return TextUtils.equals(authority, entryAuthority) ? PackageChooser.PROVIDER_AUTHORITIES[0] : entryAuthority;
    }

    public static String resolveAction(String action, String entryAction) {
        return TextUtils.equals(action, entryAction) ? PackageChooser.ENABLE_ACTIONS[0] : entryAction;
    }

    public void setFcmToken(String token) {
        set("fcm_token", token);
    }

    public void setLatestVersion(int version) {
        set("latest_version", String.valueOf(version));
    }

    /**
     * 0 when no version was recorded.
     */
    public int getLatestVersion() {
        return SettingEntry.getInt(db, "latest_version", 0);
    }

    public void close() {
        db.close();
    }
}
