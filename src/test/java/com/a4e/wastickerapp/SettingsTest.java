/*
 * Writes settings through AppSettings and SettingEntry and reads them back, both through the API
 * and straight from the settings table with StickerDbHelper. One test checks that a second
 * recordAuth for the same package replaces the value. The other runs SettingEntry.getInt over
 * stored strings and expects the default whenever a string is not all digits or does not fit an
 * int.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.media.AppSettings;
import app.storage.SettingEntry;
import app.storage.StickerDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings table behind AppSettings, and SettingEntry.getInt's digit rule. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void recordedValueIsReadBackFromItsRow() {
        AppSettings.recordAuth(ctx, "com.whatsapp", "first.authority");
        AppSettings.recordAuth(ctx, "com.whatsapp", "second.authority");

        AppSettings settings = new AppSettings(ctx);
        assertEquals("second.authority", settings.getAuth("com.whatsapp", "default"));
        assertEquals("default", settings.getAuth("com.gbwhatsapp", "default"));
        settings.close();
        StickerDbHelper db = new StickerDbHelper(ctx);
        // The row is keyed by "auth_" plus the package name. A count of 1 shows the second call
        // replaced the first value instead of adding a row.
        try (Cursor c = db.queryWithArgs("SELECT setting_value FROM settings WHERE SETTING_NAME=?", new String[]{"auth_com.whatsapp"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("second.authority", c.getString(0));
        }
        db.close();
    }

    @Test
    public void getIntTakesOnlyDigitsThatFitAnInt() {
        StickerDbHelper db = new StickerDbHelper(ctx);
        assertEquals(7, SettingEntry.getInt(db, "n", 7));
        // Each pair is a stored value and its expected result. "-5" has a sign, "8a" a letter, ""
        // no digits, and 99999999999 exceeds 2147483647, so these four all give the default 7.
        String[][] cases = {{"85", "85"}, {"-5", "7"}, {"8a", "7"}, {"", "7"}, {"99999999999", "7"}};
        for (String[] c : cases) {
            // Finds the row saved by the previous case, so every case overwrites the one "n" row;
            // only the first case creates it.
            SettingEntry e = SettingEntry.find(db, "n");
            if (e == null) {
                e = new SettingEntry();
                e.setName("n");
            }
            e.setValue(c[0]);
            e.saveTo(db);
            assertEquals(c[0], Integer.parseInt(c[1]), SettingEntry.getInt(db, "n", 7));
        }
        db.close();
    }
}
