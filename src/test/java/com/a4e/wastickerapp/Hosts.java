package com.a4e.wastickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.whatsapp.StickerPackActivity;
import com.whatsapp.WhitelistCheckProvider;

import host.media.MediaStoreHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs the host programs a phone would have: WhatsApp (package com.whatsapp) and the media store. */
public final class Hosts {
    public static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", StickerPackActivity.class.getName());

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        wa.applicationInfo.enabled = true;
        wa.applicationInfo.nonLocalizedLabel = "WhatsApp";
        pm.installPackage(wa);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(WHATSAPP);
        pm.addIntentFilterForActivity(WHATSAPP, launcher);
        pm.addIntentFilterForActivity(WHATSAPP, new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK"));
        ProviderInfo whitelist = new ProviderInfo();
        whitelist.authority = WhitelistCheckProvider.AUTHORITY;
        whitelist.packageName = "com.whatsapp";
        whitelist.name = WhitelistCheckProvider.class.getName();
        pm.addOrUpdateProvider(whitelist);
        Robolectric.setupContentProvider(WhitelistCheckProvider.class, WhitelistCheckProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        StickerPackActivity.ADDED_PACKS.clear();
    }

    private Hosts() {
    }
}
