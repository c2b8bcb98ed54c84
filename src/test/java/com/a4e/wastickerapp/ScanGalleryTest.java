/*
 * Fills folders under external storage with generated PNGs and opens the gallery scan screen,
 * answering its storage permission request by calling onRequestPermissionsResult directly. With
 * permission given, the folder grid is checked row by row, then again after a rescan. A refused
 * request is checked for the toast and the closing screen, and an interrupted request for the
 * FAILED result it reports to the PermissionHelper callback. ScanGalleryDetailsTest reuses folder
 * and open.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;

import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.scanner.Activity_ScanGallery;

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

/** The gallery scan lists the media store's image folders once storage permission is given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScanGalleryTest {
    /**
     * Order matters: open asserts the requested permissions match this array in order, and it
     * passes the same array back with the results.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Drops the helper held from an earlier test so this test's activity gets its own.
        PermissionHelper.instance = null;
        Hosts.install();
    }

    /** Fills a folder of the external storage with count small images. */
    static File folder(String name, int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        // Image i is 40 + i by 40 pixels with red i * 37 % 256, so the files differ in size and
        // colour. For example, i = 3 gives 43x40 and red 111, and i = 7 gives red 259 % 256 = 3.
        // Two-digit names, img00.png to img30.png for 31 images, sort in creation order.
        for (int i = 0; i < count; i++) ImageFiles.png(dir, String.format("img%02d.png", i), 40 + i, 40, Color.rgb(i * 37 % 256, 90, 200));
        return dir;
    }

    /** Opens the scan screen and answers its permission request with granted or refused. */
    static Activity_ScanGallery open(boolean grant) {
        Activity_ScanGallery scan = Robolectric.buildActivity(Activity_ScanGallery.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_ScanGallery.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // Granting through the shadow application also makes the activity's own later permission
        // checks pass, not only the result delivered below.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Two answers, one for each permission in STORAGE, both with the same outcome.
        scan.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{answer, answer});
        // Two seconds of looper time let the work started by the permission result run before the
        // grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return scan;
    }

    @Test
    public void foldersWithCountSizeSamplesAndWarningsThenRescan() throws Exception {
        File many = folder("Many", 31);
        folder("Two", 2);
        Activity_ScanGallery scan = open(true);
        GridView grid = scan.findViewById(R.id.rvStickerFolders);
        assertEquals(2, grid.getAdapter().getCount());

        long manySize = 0;
        for (File f : many.listFiles()) manySize += f.length();
        View row = grid.getChildAt(0);
        // The first four texts of the first row are the name, the image count, the total file size
        // as Formatter.formatShortFileSize writes it, and the warning shown past 30 images (31
        // here).
        assertEquals(Arrays.asList("Many", "31 images", Formatter.formatShortFileSize(app, manySize), "More than 30 stickers"),
                ImageFiles.texts(row).subList(0, 4));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sticker_sample_5).getVisibility());
        row = grid.getChildAt(1);
        List<String> two = ImageFiles.texts(row);
        // Index 2, the size, is skipped for the two-image folder, which gets the warning for fewer
        // than three images.
        assertEquals(Arrays.asList("Two", "2 images", "Fewer than 3 stickers"), Arrays.asList(two.get(0), two.get(1), two.get(3)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sticker_sample_2).getVisibility());
        // With two images, sample 2 shows and sample 3 is invisible rather than gone, while the
        // 31-image folder shows sample 5.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.sticker_sample_3).getVisibility());

        folder("Added", 3);
        shadowOf(scan).clickMenuItem(R.id.action_rescan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The rescan picks up the folder added after the first scan, giving three rows with Added
        // first. Three images get neither warning but the Save all label.
        assertEquals(3, grid.getAdapter().getCount());
        List<String> added = ImageFiles.texts(grid.getChildAt(0));
        assertEquals(Arrays.asList("Added", "3 images", "Save all"), Arrays.asList(added.get(0), added.get(1), added.get(3)));
    }

    @Test
    public void refusedPermissionClosesWithToast() throws Exception {
        folder("Two", 2);
        Activity_ScanGallery scan = open(false);
        assertEquals("Media Permission is required to scan gallery...", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // The grid stays empty because no scan ran.
        assertEquals(0, ((GridView) scan.findViewById(R.id.rvStickerFolders)).getCount());
    }

    @Test
    public void interruptedRequestIsReportedAsFailed() {
        Activity_ScanGallery scan = Robolectric.buildActivity(Activity_ScanGallery.class,
                new Intent(app, Activity_ScanGallery.class)).setup().get();
        int[] reported = {0};
        PermissionHelper.getInstance(scan).setCallback(result -> reported[0] = result);
        // Empty permission and result arrays, as when a request is interrupted, must reach the
        // callback as FAILED.
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(PermissionHelper.FAILED, reported[0]);
    }
}
