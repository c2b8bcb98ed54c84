/*
 * Creates an ImageEditor_Snaps folder on external storage with a temp subfolder, which gets a
 * .nomedia marker, and stores both absolute paths in static fields. Exceptions are only printed,
 * so a field not yet reached keeps its earlier value, which starts out empty.
 */
package com.a4e.imageeditor.storage;

import android.content.Context;
import android.os.Environment;

import app.media.FileUtils;

import java.io.File;

public class SnapStorage {

    public static String snapsDir = "";
    public static String tempDir = "";

    public static void createDirectories(Context context) {
        try {
            // Snaps
            File snapsFolder = new File(Environment.getExternalStorageDirectory(), "ImageEditor_Snaps");
            if (!snapsFolder.exists()) {
                snapsFolder.mkdirs();
            }
            // The trailing slash lets callers append a file name directly.
            snapsDir = snapsFolder.getAbsolutePath() + "/";

            // Temp
            File tempFolder = new File(snapsDir, "temp");
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            tempDir = tempFolder.getAbsolutePath() + "/";
            FileUtils.createFile(".nomedia", tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
