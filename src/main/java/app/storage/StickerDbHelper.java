/*
 * Opens the version-1 "wa_stickers.db" database, creates the settings table on first use and
 * serves raw read queries. Upgrades rerun the IF NOT EXISTS create and then each upgrade
 * statement, logging and skipping any statement that throws.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class uses to manage database.
 */
public class StickerDbHelper extends SQLiteOpenHelper {


    public StickerDbHelper(Context context) {
        super(context, "wa_stickers.db", null, 1);
    }

    private void executeStatements(SQLiteDatabase db, String[] statements) {
        try {
            if (statements == null || statements.length <= 0) {
                return;
            }
            for (String statement : statements) {
                try {
                    db.execSQL(statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Cursor query(String query) {
        return this.queryWithArgs(query, null);
    }

    /**
     * Runs on the readable database; the caller owns the returned cursor and must close it.
     */
    public Cursor queryWithArgs(String query, String[] selectionArgs) {
        return this.getReadableDatabase().rawQuery(query, selectionArgs);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(SettingEntry.getCreateTableSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the create leaves an existing settings table untouched because of IF NOT
        // EXISTS, and only adds it if absent.
        this.onCreate(db);
        executeStatements(db, SettingEntry.getUpgradeStatements());
    }
}
