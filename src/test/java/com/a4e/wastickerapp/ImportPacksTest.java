/*
 * Checks importing a pack from another sticker app. reset installs the fake hosts, then a second
 * package whose provider runs StickerContentProvider under that package's own authority, so the
 * import screen finds that app and the pack it serves. The test walks the app grid, then the pack
 * grid, then the details screen started for a result, and taps import. Finally it reads local
 * storage to check the copy. Idling the main looper between steps lets background loading post its
 * results before the views are read.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.packs.Activity_ImportPacks;
import com.a4e.wastickerapp.ui.packs.Activity_ImportPacksDetails;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Another sticker app's pack is listed, shown and imported as a copy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImportPacksTest {
    private static final String OTHER = "com.other.stickers";
    /**
     * The package name plus ".stickercontentprovider", the same form as this app's own authority
     * in LocalPacks.AUTH.
     */
    private static final String AUTHORITY = OTHER + ".stickercontentprovider";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears the packs root and asset cache that an earlier test may have left in these
        // statics.
        StickerPack2.packsRootDir = "";
        StickerContentProvider.assetStickerPacks.clear();
        // Fake hosts come first; the other app is then added to the same package manager.
        Hosts.install();
        // Another sticker app, its provider serving the same contract (here the bundled pack "Shapes").
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = OTHER;
        other.applicationInfo.nonLocalizedLabel = "Other Stickers";
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = OTHER;
        provider.authority = AUTHORITY;
        provider.name = StickerContentProvider.class.getName();
        provider.readPermission = "com.other.sticker.READ";
        other.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(other);
        // The same provider class serves the other app's authority, so the pack listed is the
        // bundled "Shapes" with three stickers.
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
    }

    @Test
    public void listsAppAndPacksShowsDetailsAndImportsCopy() throws Exception {
        Activity_ImportPacks apps = Robolectric.buildActivity(Activity_ImportPacks.class, new Intent(app, Activity_ImportPacks.class)).setup().get();
        // Loading runs off the main thread; one second of idling lets its results post before the
        // grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView appList = apps.findViewById(R.id.rvStickerApps);
        assertEquals(1, appList.getCount());
        // The app's row shows its label, then its package name.
        assertEquals(Arrays.asList("Other Stickers", OTHER), ImageFiles.texts(appList.getChildAt(0)));

        appList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping an app hides the app grid and shows that app's packs.
        assertEquals(View.GONE, apps.findViewById(R.id.flStickerApps).getVisibility());
        GridView packList = apps.findViewById(R.id.rvStickerPacks);
        assertEquals(1, packList.getCount());
        assertEquals(Arrays.asList("Shapes", "3 images"), ImageFiles.texts(packList.getChildAt(0)).subList(0, 2));

        packList.getChildAt(0).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(apps).getNextStartedActivityForResult();
        // 420 is the request code of the details screen; the authority extra tells it which
        // provider to read.
        assertEquals(420, sent.requestCode);
        assertEquals(AUTHORITY, sent.intent.getStringExtra("sticker_pack_authority"));
        Activity_ImportPacksDetails details = Robolectric.buildActivity(Activity_ImportPacksDetails.class, sent.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> header = ImageFiles.texts(details.findViewById(R.id.pack_name).getRootView());
        // Texts of the whole window are gathered; containsAll ignores their order, and the message
        // lists them all on failure.
        assertTrue(header.toString(), header.containsAll(Arrays.asList("Shapes", "WA Sticker App", "3 stickers")));
        assertEquals(3, ((GridView) details.findViewById(R.id.rvStickers)).getCount());
        // The details screen for an import keeps the add button hidden.
        assertEquals(View.GONE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());

        details.findViewById(R.id.import_now).performClick();
        // The import copies files in the background; waitUntil pumps the looper until the screen
        // finishes.
        ImageFiles.waitUntil(details::isFinishing);
        assertEquals("Sticker pack saved", ShadowToast.getTextOfLatestToast());
        // The details result is passed back by hand, and the list screen then ends with RESULT_OK.
        shadowOf(apps).receiveResult(sent.intent, shadowOf(details).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());

        List<StickerPack2> local = StickerPackStorage.getLocalStickerPacks(app);
        assertEquals(1, local.size());
        StickerPack2 copy = local.get(0);
        // The copy gets a fresh identifier starting with "pack_1_" instead of keeping the
        // source's.
        assertTrue(copy.getIdentifier().startsWith("pack_1_"));
        assertEquals("Shapes", copy.getName());
        assertEquals(3, copy.getStickers().size());
        for (StickerPack sticker : copy.getStickers())
            assertEquals("512x512", ImageFiles.size(new File(sticker.getImagePath())));
        assertEquals("96x96", ImageFiles.size(new File(StickerPack2.buildFilePath(copy.getIdentifier(), "tray_icon.png"))));
    }
}
