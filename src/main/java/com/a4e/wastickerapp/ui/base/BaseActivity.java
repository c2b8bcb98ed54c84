/*
 * Provides a base activity and static UI helpers for toasts, showing and hiding the soft keyboard,
 * a progress overlay, an options menu loaded from a resource id, and error reports sent by email.
 * onCreate installs a crash handler, inflates activity_base, sets up the toolbar and progress
 * overlay, and initialises logging, app state, the database helper, settings and remote config
 * before it sets activityReady. addContentView and setMenuResource do nothing until that flag is
 * set, so subclasses call them after super.onCreate. Error reports zip log files, or the nested
 * dialog's collected device info, and hand the zip to a mail app the user picks from a list.
 */
package com.a4e.wastickerapp.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a4e.imageeditor.storage.PermissionHelper;
import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.firebase.RemoteConfigHelper;

import app.media.AppSettings;
import app.media.AppState;
import app.media.CrashHandler;
import app.media.FileLogger;
import app.media.FileUtils;
import app.media.ZipUtils;
import app.sticker.model.PackageChooser;
import app.sticker.model.StickerPackAdder;
import app.storage.StickerDbHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity.
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so the cast to AppCompatActivity in hideKeyboardFor works
     * for it; it is null before onCreate runs.
     */
    protected Context appContext;
    protected AppSettings appSettings;
    /**
     * Options menu resource id; only a value above zero is ever inflated.
     */
    protected int menuResId = 0;
    /**
     * Captured by onCreateOptionsMenu, or by onPrepareOptionsMenu as a fallback, so
     * setMenuResource can clear it and inflate into it later.
     */
    protected Menu optionsMenu;
    /**
     * Becomes true only as the final step of onCreate and goes back to false if addContentView
     * throws, which turns later addContentView and setMenuResource calls into no-ops.
     */
    protected boolean activityReady = false;
    protected RemoteConfigHelper firebaseManager;
    /**
     * Overlay from activity_base; besides showing progress, its visibility decides whether back
     * presses are ignored.
     */
    protected FrameLayout progressBarHolder;
    protected TextView progressText;

    /**
     * First queries which activities handle a bare mailto: ACTION_SENDTO, so the chooser lists
     * only mail apps and not every app that accepts text. The app the user picks then gets an
     * ACTION_SEND with the real subject, text and attachment. Every failure is printed and
     * swallowed, so the caller gets no signal that nothing was sent.
     */
    public static void sendReportEmail(Activity activity, final String subject, final String text,
                                       final File attachment) {
        try {
            final List<PackageChooser.AppEntry> entries = new ArrayList<PackageChooser.AppEntry>();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, ""); //No Extra Subject
            // MATCH_ALL asks the platform not to filter the matches; if none come back, the dialog
            // shows only the cancel button.
            final List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_ALL);
            for (final ResolveInfo info : infos) {
                // The index passed is entries.size() at that moment, so the first app gets 0, the
                // second 1, and so on, matching its position in the list.
                PackageChooser.AppEntry appEntry = PackageChooser.loadAppInfo(activity, info.activityInfo.packageName, entries.size());
                entries.add(appEntry);
            }

            // Rows inflate package_list, and app_name is the text view ArrayAdapter fills by
            // default; getView then overwrites it with the entry's label.
            final ArrayAdapter<PackageChooser.AppEntry> adapter = new ArrayAdapter<PackageChooser.AppEntry>(activity,
                    R.layout.package_list,
                    R.id.app_name,
                    entries) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tvAppName = view.findViewById(R.id.app_name);
                    TextView tvPackage = view.findViewById(R.id.package_name);
                    ImageView ivIcon = view.findViewById(R.id.app_icon);
                    tvAppName.setText(entries.get(position).label);
                    tvPackage.setText(entries.get(position).packageName);
                    // The package name is set but hidden, so a row shows only the icon and the
                    // label.
                    tvPackage.setVisibility(View.GONE);
                    Drawable icon = entries.get(position).icon;
                    // An app entry without an icon falls back to the app's own sticker drawable,
                    // tinted with the accent colour so it still shows in the row.
                    if (icon == null) {
                        icon = activity.getResources().getDrawable(R.drawable.sticker_3rdparty_wa);
                        icon.setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }
                    ivIcon.setImageDrawable(icon);
                    return view;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.send_email)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {
                            // Dismissing first removes the list even when startActivity later
                            // throws.
                            dialog.dismiss();
                            try {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // setPackage sends the intent straight to the chosen app, so no
                                // second system chooser appears.
                                emailIntent.setPackage(entries.get(position).packageName);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                                // A null attachment sends the subject and text only; otherwise
                                // FileUtils.getFileUri turns the file into the stream Uri.
                                if (attachment != null) {
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(activity, attachment));
                                }
                                activity.startActivity(emailIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // The list view exists once create() has run, so the dividers are styled here, before
            // show().
            ListView listView = alert.getListView();
            listView.setDivider(new ColorDrawable(Color.GRAY));
            listView.setDividerHeight(1);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bad resource id throws inside getString and is caught here, so no toast appears.
     */
    public static void showToastRes(Context appContext, int resId) {
        try {
            showToast(appContext, appContext.getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Context appContext, IBinder winToken) {
        // A null token means no window to hide from; hideKeyboardFor relies on this when nothing
        // has focus.
        if (winToken == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(winToken, 0);
        } catch (Exception e) {
            FileLogger.logError("hideFocus", e.toString());
        }
    }

    /**
     * Makes two separate attempts, one for the currently focused view's window and one for the
     * given view's. Each sits in its own try, so if the cast fails because appContext is not an
     * AppCompatActivity, the second attempt still runs.
     */
    public static void hideKeyboardFor(Context appContext, View view) {
        try {
            View currentFocus = ((AppCompatActivity) appContext).getCurrentFocus();
            hideKeyboard(appContext, currentFocus == null ? null : currentFocus.getWindowToken());
        } catch (Exception e) {
            FileLogger.logError("hideFocus", e.toString());
        }
        try {
            hideKeyboard(appContext, view != null ? view.getWindowToken() : null);
        } catch (Exception e) {
            FileLogger.logError("hideFocus", e.toString());
        }
    }

    /**
     * Styles the standard toast with a primary-coloured background and white text, centred on
     * screen. Any exception during styling, such as a null view or background, is caught before
     * show(), so no toast appears in that case.
     */
    public static void showToast(Context appContext, String message) {
        try {
            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
            View view = toast.getView();
            view.getBackground().setColorFilter(appContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(appContext.getResources().getColor(R.color.white));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(Context appContext, View view) {
        try {
            // The view must hold focus to become the input target; SHOW_FORCED keeps the keyboard
            // open until it is hidden explicitly.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            FileLogger.logError("showFocus", e.toString());
        }
    }

    /**
     * Inflates layoutId into the flContainerRootView frame from activity_base. It does nothing
     * before onCreate has finished. With showHome true the action bar shows the home icon; with
     * false it shows the up arrow instead.
     */
    protected void addContentView(int layoutId, boolean showHome) {
        try {
            if (!activityReady) {
                return;
            }
            if (getSupportActionBar() != null) {
                if (showHome) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            // Inflating with a null parent gives the child default FrameLayout params when it is
            // added, so layout_ attributes on the layout's root are not applied.
            View child = this.getLayoutInflater().inflate(layoutId, null);
            FrameLayout fl = this.findViewById(R.id.flContainerRootView);
            fl.addView(child);
        } catch (Exception e) {
            // Clearing the flag makes a failed setup also disable later setMenuResource and
            // addContentView calls.
            activityReady = false;
        }
    }

    /**
     * Zips whichever of the two app log files exist and offers the zip by email. For example, if
     * only the exception log exists, the zip holds that one entry. If neither exists, the user
     * sees the no_error_log_found toast instead.
     */
    public void sendErrorReport(Activity activity) {
        try {
            FileLogger.initLogDir(activity);
            File f1 = new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp.log");
            File f2 = new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp_exception.log");
            if ((f1.exists() && f1.isFile()) || (f2.exists() && f2.isFile())) {
                // The millisecond timestamp keeps each report from overwriting an earlier zip in
                // the log directory.
                File file = new File(FileLogger.logDir, "ERROR_LOG" + System.currentTimeMillis() + ".zip");
                ZipUtils.ZipWriter zip = ZipUtils.createZip(file.getAbsolutePath());
                if (f1.exists() && f1.isFile()) {
                    zip.add(f1.getAbsolutePath(), false);
                }
                if (f2.exists() && f2.isFile()) {
                    zip.add(f2.getAbsolutePath(), false);
                }
                zip.close();
                sendReportEmail(activity, "WA Error Report", "Attached is the error report for com.a4e.vsk.wastickerapp", file);
            } else {
                showMessage(R.string.no_error_log_found);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress(String text) {
        try {
            // Before onCreate assigns the holder this throws, and the exception is caught, so
            // calling too early shows nothing.
            progressBarHolder.setVisibility(View.VISIBLE);
            progressText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With force true the action bar is shown, with false it is hidden; there is no change when no
     * action bar exists.
     */
    protected void setHomeAsUp(boolean force) {
        if (getSupportActionBar() != null) {
            if (force) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * After onCreate, stores the id so onCreateOptionsMenu inflates it later. If a menu is already
     * held, it clears that menu and inflates the new id right away. An id of zero is stored but
     * leaves the current menu as it is. Exceptions are ignored.
     */
    protected void setMenuResource(int menuResId) {
        try {
            if (!activityReady) {
                return;
            }
            this.menuResId = menuResId;
            if (this.menuResId > 0 && optionsMenu != null) {
                optionsMenu.clear();
                getMenuInflater().inflate(this.menuResId, optionsMenu);
            }
        } catch (Exception e) {
        }
    }

    public void showErrorToast(String message) {
        BaseActivity.showToast(appContext, message);
    }

    public void showProgressRes(int id) {
        try {
            showProgress(getString(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessage(int resId) {
        BaseActivity.showToastRes(appContext, resId);
    }

    public void hideFocus(View focus) {
        try {
            hideKeyboardFor(appContext, focus);
        } catch (Exception e) {
            FileLogger.logError("hideFocus", e.toString());
        }
    }

    /**
     * Routing the up arrow through onBackPressed makes the progress overlay block it as well.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void hideProgress() {
        try {
            progressBarHolder.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay with the please_wait text, through the same path as showProgressRes.
     */
    public void showPleaseWait() {
        try {
            showProgressRes(R.string.please_wait);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While the progress overlay is visible, back is ignored
        if (progressBarHolder != null && progressBarHolder.getVisibility() == View.VISIBLE) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // appContext is assigned right after super.onCreate, because every later step passes it
        // on.
        super.onCreate(bundle);
        appContext = this;
        // The default handler is process-wide, so each new activity instance replaces it with one
        // bound to itself.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(BaseActivity.this));
        // setContentView must come before the findViewById calls below, since the toolbar, overlay
        // and text view all come from activity_base.
        setContentView(R.layout.activity_base);
        // The toolbar from activity_base is installed only when getSupportActionBar() returns null.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);
        }
        progressBarHolder = findViewById(R.id.progressBarHolder);
        progressText = findViewById(R.id.tvMainProgressText);
        FloatingActionButton fabActions = findViewById(R.id.fabActions);
        FileLogger.initLogDir(appContext);
        AppState.initialize(appContext);
        new StickerDbHelper(this);
        appSettings = new AppSettings(appContext);
        firebaseManager = RemoteConfigHelper.create(this);
        try {
            // A failed fetch is printed and does not stop setup, so activityReady is still set.
            firebaseManager.fetch(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last, so an exception anywhere above leaves the activity marked not ready.
        activityReady = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reference is kept even when menuResId is zero, so setMenuResource can inflate into
        // this menu later.
        this.optionsMenu = menu;
        if (menuResId > 0) {
            getMenuInflater().inflate(menuResId, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item goes through onBackPressed, the same path as the back key and the up
        // arrow.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the first menu seen; it only fills the reference when onCreateOptionsMenu has not
        // already done so.
        if (this.optionsMenu == null) {
            this.optionsMenu = menu;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        try {
            // The PermissionHelper singleton is called first, and super still runs afterward even
            // if it throws.
            PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showFocus(View view) {
        try {
            showKeyboard(appContext, view);
        } catch (Exception e) {
            FileLogger.logError("showFocus", e.toString());
        }
    }

    /**
     * Dialog for failed sticker adds. When it is created, it writes a device info file and a
     * logcat dump to the external cache. Its report button zips those files with the app logs and
     * opens the mail chooser with a prefilled body. Calls run in this order: collectDeviceInfo,
     * then zipReportFiles, then composeReportEmail.
     */
    public static final class ErrorReportDialog extends DialogFragment {

        /**
         * Filled by collectDeviceInfo; composeReportEmail places it in the email body.
         */
        private StringBuilder deviceInfo;
        private File infoFile;
        private File logcatFile;
        /**
         * Set by zipReportFiles and read by composeReportEmail as the attachment, so the zip must
         * be built first.
         */
        private File reportFile;

        /**
         * Arguments go in a Bundle so they survive the fragment being recreated; a titleId of 0
         * leaves the dialog without a title.
         */
        public static ErrorReportDialog newInstance(int titleId, String message) {
            ErrorReportDialog f = new ErrorReportDialog();
            Bundle args = new Bundle();
            args.putInt("title_id", titleId);
            args.putString("message", message);
            f.setArguments(args);
            return f;
        }

        /**
         * Builds a body with questions for the user to answer, then the device info between dashed
         * lines. If collectDeviceInfo failed before assigning deviceInfo, StringBuilder appends
         * the text "null" in its place.
         */
        private void composeReportEmail() {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Hello Sam Carter,").append("\r\n")
                        .append("I am not able to add stickers to my whatsapp.").append("\r\n\r\n")
                        .append("Are you using Whatsapp other than the Official Whatsapp(please specify)?:").append("\r\n").append("\r\n")
                        .append("Additional Information (if any): ").append("\r\n").append("\r\n")
                        .append("------------------------------------------------------------").append("-------------PLEASE DON'T CHANGE ANYTHING BELOW-------------").append("------------------------------------------------------------").append("\r\n")
                        .append(deviceInfo).append("\r\n")
                        .append("------------------------------------------------------------").append("\r\n").append("\r\n")
                        .append("Regards").append("\r\n");
                BaseActivity.sendReportEmail(getActivity(), "Unable to Add Stickers", sb.toString(), reportFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes a timestamped zip to the external cache that always holds the info and logcat
         * files and adds each app log only if it exists. If collectDeviceInfo left infoFile or
         * logcatFile null, the add throws and the error goes to the caller.
         */
        private void zipReportFiles() throws IOException {
            ZipUtils.ZipWriter zip = null;
            try {
                reportFile = new File(getActivity().getExternalCacheDir(), "wa_error_report_" + System.currentTimeMillis() + ".zip");
                zip = ZipUtils.createZip(reportFile.getAbsolutePath());
                zip.add(infoFile.getAbsolutePath(), false);
                zip.add(logcatFile.getAbsolutePath(), false);
                FileLogger.initLogDir(getContext());
                File f1 = new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp.log");
                if (f1.exists() && f1.isFile()) {
                    zip.add(f1.getAbsolutePath(), false);
                }
                File f2 = new File(FileLogger.logDir, "com.a4e.vsk.wastickerapp_exception.log");
                if (f2.exists() && f2.isFile()) {
                    zip.add(f2.getAbsolutePath(), false);
                }
                zip.close();
                // The cache files are deleted only after a successful close; if anything fails
                // they stay behind.
                infoFile.delete();
                logcatFile.delete();
            } catch (Exception e) {
                // Handed on, so the caller shows it and sends no email with a broken zip.
                e.printStackTrace();
                throw e;
            } finally {
                // Closing twice does nothing; this closes the zip when an add failed.
                if (zip != null)
                    zip.close();
            }
        }

        /**
         * Builds a block with the app package, the device build fields, the error message and
         * StickerPackAdder's current static values. It keeps the block in deviceInfo for the email
         * body and writes it to infoFile. It then dumps the log buffer to logcatFile. Failures are
         * printed, and any field not yet assigned stays null.
         */
        public void collectDeviceInfo(String message) {
            try {
                infoFile = new File(getActivity().getExternalCacheDir(), "wa_error_info_" + System.currentTimeMillis() + ".log");
                // Deleting any existing file with the same name makes the write start from an
                // empty file.
                if (infoFile.exists()) {
                    infoFile.delete();
                }
                deviceInfo = new StringBuilder();
                String infoLine = "Caller Package: " + "com.a4e.vsk.wastickerapp" + "\r\n" +
                        "Version: " + "3.26.6" + "release" + "\r\n" +
                        "Wa Package: " + StickerPackAdder.packageName + "\r\n" +
                        "System Arch: " + System.getProperty("os.arch") + "\r\n" +
                        "OS: [DEVICE]" + Build.DEVICE + " [BRAND]" + Build.BRAND + " [MANUFACTURER]" + Build.MANUFACTURER + " [MODEL]" + Build.MODEL + " [PRODUCT]" + Build.PRODUCT + "\r\n" +
                        "Version: " + Build.VERSION.SDK_INT + "\r\n\r\n" +
                        "Error: " + message + "\r\n\r\n" +
                        "WA_STICKER_NAME: " + StickerPackAdder.packName + "\r\n" +
                        "WA_STICKER_ID: " + StickerPackAdder.packId + "\r\n" +
                        "WA_AUTHORITY_FIRST: " + StickerPackAdder.authority + "\r\n" +
                        "WA_ACTION_FIRST: " + StickerPackAdder.validationAction + "\r\n" +
                        "WA_ACTION_FIRST2: " + StickerPackAdder.launchAction + "\r\n" +
                        "WA_AUTHORITY_SECOND: " + StickerPackAdder.fallbackAuthority + "\r\n" +
                        "WA_ACTION_SECOND: " + StickerPackAdder.fallbackAction + "\r\n" +
                        "WA_ACTION_SECOND2: " + StickerPackAdder.retryAction + "\r\n";
                deviceInfo.append(infoLine);
                FileUtils.writeToFile(deviceInfo.toString(), infoFile);

                logcatFile = new File(getActivity().getExternalCacheDir(), "wa_error_logcat_" + System.currentTimeMillis() + ".log");
                if (logcatFile.exists()) {
                    logcatFile.delete();
                }
                // The -d flag makes logcat dump the buffer and exit, and -f names the output file.
                // exec returns without waiting for the process to finish.
                Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", logcatFile.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt("title_id");
            final String message = getArguments().getString("message");
            // Collection runs every time the dialog is created, so files are written even if the
            // user taps OK, and each recreation writes a new set.
            collectDeviceInfo(message);
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                        // Closing with OK leaves the info and logcat files in the cache.
                        dismiss();
                    })
                    .setNeutralButton(R.string.report_error, (dialog, id) -> {
                        try {
                            // If zipping throws, composeReportEmail is skipped and the exception
                            // message is shown as a toast instead.
                            zipReportFiles();
                            composeReportEmail();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseActivity.showToast(getActivity(), e.getMessage());
                        }
                    });
            if (titleId != 0) {
                alertDialogBuilder.setTitle(titleId);
            }
            return alertDialogBuilder.create();
        }
    }
}
