/*
 * Maps one row of the settings table (ID, SETTING_NAME, setting_value) onto a ContentValues, with
 * static typed lookups by name and a save that inserts or updates by ID. getString finds the row
 * through StickerDbHelper.queryWithArgs and falls back to the default; getInt and getBoolean parse
 * that string. StickerDbHelper builds the table from getCreateTableSql and getUpgradeStatements.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class SettingEntry {

    private ContentValues values;

    public SettingEntry() {
        this.values = new ContentValues();
        this.setId(0);
        this.setName("");
        this.setValue("");
    }

    /**
     * Negative values fail the digits-only check and yield the default: a stored "-5" returns
     * defaultValue. An empty string passes that check but parseInt throws, as it does above int
     * range, and both are caught to return the default.
     */
    public static int getInt(StickerDbHelper db, String key, int defaultValue) {
        try {
            String result = SettingEntry.getString(db, key, "" + defaultValue);
            if (TextUtils.isDigitsOnly(result)) {
                return Integer.parseInt(result);
            }
            return defaultValue;
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Returns null when no row matches or the query fails; SETTING_NAME is not unique, so with
     * duplicate names only the first row returned is used.
     */
    public static SettingEntry find(StickerDbHelper db, String key) {
        try {
            Cursor cursor = db.queryWithArgs("SELECT " + SettingEntry.getColumns() +
                    " FROM settings WHERE SETTING_NAME=? ", new String[]{key});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                SettingEntry entity = new SettingEntry();
                entity.readFromCursor(cursor);
                cursor.close();
                return entity;
            }
            if (cursor != null) cursor.close();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A row whose stored value is null returns null here, not the default.
     */
    public static String getString(StickerDbHelper db, String key, String defaultValue) {
        try {
            SettingEntry settingEntry = SettingEntry.find(db, key);
            if (settingEntry != null) {
                return settingEntry.getValue();
            }
            return defaultValue;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * parseBoolean gives true only for "true" in any letter case, so any other stored text reads
     * as false; only an empty or null value falls back to the default.
     */
    public static boolean getBoolean(StickerDbHelper db, String key, boolean defaultValue) {
        try {
            String value = SettingEntry.getString(db, key, String.valueOf(defaultValue));
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static String getColumns() {
        return " ID, SETTING_NAME, setting_value ";
    }

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS settings(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SETTING_NAME VARCHAR(100)," +
                "setting_value VARCHAR(255))";
    }

    public static String[] getUpgradeStatements() {
        return new String[]{
        };
    }

    public void setId(int id) {
        this.values.put("ID", id);
    }

    public void readFromCursor(Cursor cursor) {
        // Does nothing unless the cursor is positioned on a row, so callers must move it first.
        if (cursor == null || cursor.getCount() == 0 || cursor.getPosition() < 0) {
            return;
        }
        this.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        this.setName(cursor.getString(cursor.getColumnIndex("SETTING_NAME")));
        this.setValue(cursor.getString(cursor.getColumnIndex("setting_value")));
    }

    /**
     * An ID above zero updates that row. Otherwise ID is removed so the table's autoincrement
     * assigns one, and the new row id is stored back. A failed insert returns -1, leaving the ID
     * at -1, so the next save inserts again.
     */
    public void save(SQLiteDatabase db) {
        if (this.getId() > 0) {
            db.update(
                    "settings",
                    this.values,
                    "ID=?",
                    new String[]{this.getId() + ""}
            );
        } else {
            this.values.remove("ID");
            this.setId((int) db.insert(
                    "settings",
                    "ID",
                    this.values
            ));
        }
    }

    public void saveTo(StickerDbHelper db) {
        this.save(db.getWritableDatabase());
    }

    public void setName(String name) {
        this.values.put("SETTING_NAME", name);
    }

    public int getId() {
        // getAsInteger returns an Integer that is unboxed here; the constructor always sets ID, so
        // it is present.
        return values.getAsInteger("ID");
    }

    public String getValue() {
        return values.getAsString("setting_value");
    }

    public void setValue(String value) {
        this.values.put("setting_value", value);
    }

}
