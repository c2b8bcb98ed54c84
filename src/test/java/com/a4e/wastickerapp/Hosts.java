/*
 * Fakes, inside Robolectric's package manager, the apps a sticker test expects on the device.
 * installApp registers a package with a launcher activity. install uses it for com.whatsapp, adds
 * that activity's sticker-pack intent filter, and registers the whitelist-check provider and a
 * media provider under the authority "media". install also empties
 * StickerPackActivity.ADDED_PACKS, so calling it from a test's setup drops packs recorded by an
 * earlier test.
 */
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
    /** Plays an installed app with a launcher activity; returns that activity. */
    public static ComponentName installApp(String pkg) {
        // The shadow of the application's package manager; packages, activities and filters added
        // through it are what queries on the real PackageManager return during the test.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the package name itself, so a screen that lists app labels shows pkg.
        info.applicationInfo.nonLocalizedLabel = pkg;
        pm.installPackage(info);
        // Only com.whatsapp gets a real class, StickerPackActivity, as its launcher; any other
        // package gets the name pkg + ".Main", e.g. "com.foo.Main".
        ComponentName main = new ComponentName(pkg, pkg.equals("com.whatsapp") ? StickerPackActivity.class.getName() : pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is registered first so that the launcher filter on the next line has an
        // activity to attach to.
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A second filter on the same activity, next to MAIN/LAUNCHER, lets an ENABLE_STICKER_PACK
        // intent resolve to StickerPackActivity.
        pm.addIntentFilterForActivity(installApp("com.whatsapp"), new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK"));
        ProviderInfo whitelist = new ProviderInfo();
        whitelist.authority = WhitelistCheckProvider.AUTHORITY;
        whitelist.packageName = "com.whatsapp";
        whitelist.name = WhitelistCheckProvider.class.getName();
        // Registers the provider so a lookup by authority finds com.whatsapp; setupContentProvider
        // below creates the instance that answers the queries.
        pm.addOrUpdateProvider(whitelist);
        Robolectric.setupContentProvider(WhitelistCheckProvider.class, WhitelistCheckProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // Static record of packs the fake activity received; cleared so assertions see only the
        // current test's adds.
        StickerPackActivity.ADDED_PACKS.clear();
    }

    private Hosts() {
    }
}
