/*
 * Reads the latest version recorded in AppSettings, compares it with the installed versionCode
 * and, when asked to prompt, shows a dialog whose Update button opens the store page.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class UpdateChecker {

    /**
     * Offers the store page when the latest known version is above the installed versionCode and
     * prompt is true; otherwise does nothing.
     */
    public static void startUpdateFlow(Activity activity, boolean prompt) {
        try {
            AppSettings settings = new AppSettings(activity);
            int latestVersion = settings.getLatestVersion();
            // Settings are closed straight after the one read, before any dialog is shown.
            settings.close();
            int installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // The settings read and the package lookup both run even when prompt is false.
            if (!prompt || latestVersion <= installedVersion) return;
            new AlertDialog.Builder(activity)
                    .setTitle("Update available")
                    .setMessage("A new version of the app is available.")
                    .setNegativeButton("Later", null)
                    .setPositiveButton("Update", (dialog, which) -> {
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }).show();
        } catch (Exception ex) {
            // A failed package lookup or dialog is printed and swallowed, so callers never see it.
            ex.printStackTrace();
        }
    }
}
