/*
 * Asks the installed packages listed in PackageChooser, through their whitelist content providers,
 * whether a sticker pack identifier is whitelisted. isWhitelisted walks the package list and hands
 * each package to checkWhitelistEntry. That method resolves the package's provider, falling back
 * to the first provider, then calls queryWhitelist, which runs the provider query and is retried
 * with the first authority. Only a result column value of 1 counts as whitelisted; any other
 * value, a missing row or an exception counts as not whitelisted.
 */
package app.sticker.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Verify whitelist status
 */

public class WhitelistChecker {
    /**
     * Path segment of the query Uri.
     */
    private static String WHITELIST_PATH = "is_whitelisted";
    /**
     * Column whose int holds the answer.
     */
    private static String RESULT_COLUMN = "result";

    private static int queryWhitelist(String identifier, String whiteListProvider, String authority, ContentResolver contentResolver) {
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whiteListProvider)
                .appendPath(WHITELIST_PATH)
                .appendQueryParameter("authority", authority)
                .appendQueryParameter("identifier", identifier)
                .build();

        Cursor cursor;
        int result;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            // A null cursor means the provider could not be queried.
            if (cursor == null) {
                return 0;
            }

            // break readResult skips the "return 0" below and goes to the close after the block
            // with result set; it is the only path that returns a value read from the cursor.
            readResult: {
                // stays set while reading, so a failed read still closes the cursor
                boolean readFailed = false;
                try {
                    readFailed = true;
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws when the column is missing; the finally
                        // closes the cursor and the outer catch turns the call into 0.
                        result = cursor.getInt(cursor.getColumnIndexOrThrow(RESULT_COLUMN));
                        readFailed = false;
                        break readResult;
                    }

                    readFailed = false;
                } finally {
                    if (readFailed) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable ignored) {
                            }
                        }

                    }
                }

                // Reached when the cursor has no rows: close it and report 0.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                return 0;
            }

            // Closes the cursor after a successful read; a failing close discards the read value
            // and returns 0.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * True only if at least one package of WA_PACKAGES is enabled and every enabled package passes
     * its check; with none enabled nothing has the pack, so false. After the first failure the &&
     * skips checkWhitelistEntry for the remaining entries.
     * WHITELIST_PROVIDERS and PROVIDER_AUTHORITIES are indexed in step with WA_PACKAGES. If either
     * is shorter, the index exception is caught and the result is false.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        try {
            boolean allWhitelisted=true;
            boolean anyEnabled=false;
            for (int i =0;i<PackageChooser.WA_PACKAGES.length;i++){
                // anyEnabled uses |=, so every package's enabled state is still gathered after a
                // check has failed.
                anyEnabled |= PackageChooser.isPackageEnabled(PackageChooser.WA_PACKAGES[i], context.getPackageManager());
                allWhitelisted = allWhitelisted && checkWhitelistEntry(context,
                        identifier,
                        PackageChooser.WA_PACKAGES[i],
                        PackageChooser.WHITELIST_PROVIDERS[i],
                        PackageChooser.PROVIDER_AUTHORITIES[i]);
            }
            return anyEnabled && allWhitelisted;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkWhitelistEntry(Context context,
                                               String identifier,
                                               String application,
                                               String whitelistProvider,
                                               String authority) {
        // Each call looks up the enabled state again, apart from the lookup isWhitelisted made.
        PackageManager pkgMgr = context.getPackageManager();
        // A package that is not enabled imposes no requirement here; isWhitelisted still needs one
        // enabled package.
        if (!PackageChooser.isPackageEnabled(application, pkgMgr)) {
            return true;
        } else {
            // Yields null when no installed app exports that provider authority.
            ProviderInfo pi = pkgMgr.resolveContentProvider(whitelistProvider, PackageManager.GET_META_DATA);
            if (pi == null) {
                // Retries with the first provider while still passing this package's own authority
                // to the query.
                whitelistProvider = PackageChooser.WHITELIST_PROVIDERS[0];
                pi = pkgMgr.resolveContentProvider(whitelistProvider, PackageManager.GET_META_DATA);
                if (pi == null) {
                    return false;
                }
            }

            try {
                ContentResolver contentResolver = context.getContentResolver();
                int result = queryWhitelist(identifier, whitelistProvider, authority, contentResolver);
                // If the query with this package's authority returns anything but 1, it is asked
                // once more with the first authority, and only a 1 from either query counts.
                if (result != 1) {
                    result = queryWhitelist(identifier, whitelistProvider, PackageChooser.PROVIDER_AUTHORITIES[0], contentResolver);
                }

                return result == 1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
