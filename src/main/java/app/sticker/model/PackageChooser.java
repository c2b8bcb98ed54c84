/*
 * Finds which of a fixed list of sticker-capable messaging packages are installed and lets the
 * user pick one, reporting the choice through a PickerListener. getInstalledApps walks WA_PACKAGES
 * by index, and loadAppInfo turns each launchable package into an AppEntry. That entry's authority
 * and enable action come from the same index in PROVIDER_AUTHORITIES and ENABLE_ACTIONS, so these
 * arrays are parallel by position. pickApp then reports an "empty" error, hands back the single
 * entry directly, or shows a dialog listing every entry. isPackageEnabled is a separate lookup of
 * the package manager's enabled flag.
 */
package app.sticker.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;

import java.util.ArrayList;

/**
 * A chooser for WA and WA-derivatives packages installed on the device.
 * It includes a {@link PickerListener} that notifies of the package being picked.
 */
public class PackageChooser {
    /**
     * Probed in this order; position i here selects entry i of PROVIDER_AUTHORITIES and
     * ENABLE_ACTIONS, so reordering or inserting a package needs the same change there.
     * getInstalledApps loops over this array's length, so it only reaches the first six positions
     * of the parallel arrays.
     */
    public static final String[] WA_PACKAGES = {
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.gbwhatsapp",
            "com.gbwhatsapp3",
            "com.yowhatsapp",
            "com.yowhatsapp2",
    };

    /**
     * The sticker content provider authorities used with each package, enumerated by package explicitly.
     */
    public static final String[] PROVIDER_AUTHORITIES = {
            "com.a4e.vsk.wastickerapp.stickercontentprovider",          //com.whatsapp
            "com.a4e.vsk.wastickerapp.stickercontentprovider",          //com.whatsapp.w4b
            "com.a4e.vsk.wastickerapp.stickercontentprovider_gbwa",     //com.gbwhatsapp
            "com.a4e.vsk.wastickerapp.stickercontentprovider_gbwa3",    //com.gbwhatsapp3
            "com.a4e.vsk.wastickerapp.stickercontentprovider_yowa",     //com.yowhatsapp
            "com.a4e.vsk.wastickerapp.stickercontentprovider_yowa2",    //com.yowhatsapp2
            "com.a4e.vsk.wastickerapp.stickercontentprovider",          //com.ogwhatsapp
            "com.a4e.vsk.wastickerapp.stickercontentprovider",          //com.fmwhatsapp
            "com.a4e.vsk.wastickerapp.stickercontentprovider",          //com.abwhatsapp
    };

    /**
     * Several positions share the same action string, so an action alone does not identify which
     * package it belongs to.
     */
    public static final String[] ENABLE_ACTIONS = {
            "com.whatsapp.intent.action.ENABLE_STICKER_PACK",            //com.whatsapp
            "com.whatsapp.w4b.intent.action.ENABLE_STICKER_PACK",        //com.whatsapp.w4b
            "com.whatsapp.intent.action.ENABLE_STICKER_PACK",            //com.gbwhatsapp
            "com.whatsapp.intent.action.ENABLE_STICKER_PACK",            //com.gbwhatsapp3
            "com.yowhatsapp.intent.action.ENABLE_STICKER_PACK",          //com.yowhatsapp
            "com.yowhatsapp2.intent.action.ENABLE_STICKER_PACK",         //com.yowhatsapp2
            "com.ogwhatsapp.intent.action.ENABLE_STICKER_PACK",          //com.ogwhatsapp
            "com.fmwhatsapp.intent.action.ENABLE_STICKER_PACK",          //com.fmwhatsapp
            "com.abwhatsapp.intent.action.ENABLE_STICKER_PACK",          //com.abwhatsapp
    };

    /**
     * One whitelist-check authority per position, in the same package order as the trailing
     * comments on ENABLE_ACTIONS.
     */
    public static final String[] WHITELIST_PROVIDERS = {
            "com.whatsapp.provider.sticker_whitelist_check",
            "com.whatsapp.w4b.provider.sticker_whitelist_check",
            "com.gbwhatsapp.provider.sticker_whitelist_check",
            "com.gbwhatsapp3.provider.sticker_whitelist_check",
            "com.yowhatsapp.provider.sticker_whitelist_check",
            "com.yowhatsapp2.provider.sticker_whitelist_check",
            "com.ogwhatsapp.provider.sticker_whitelist_check",
            "com.fmwhatsapp.provider.sticker_whitelist_check",
            "com.abwhatsapp.provider.sticker_whitelist_check",
    };

    /**
     * One selectable app: what the chooser shows (label, icon, package name) plus the authority
     * and enable action the add flow sends with it.
     */
    public static class AppEntry {
        public String packageName;
        public String enableAction;
        public String label;
        public Drawable icon;
        public String authority;

        /**
         * index must be a valid position in PROVIDER_AUTHORITIES and ENABLE_ACTIONS, or this throws
         * ArrayIndexOutOfBoundsException.
         */
        public AppEntry(String packageName, String label, Drawable icon, int index) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
            this.authority = PROVIDER_AUTHORITIES[index];
            this.enableAction = ENABLE_ACTIONS[index];
        }

        /**
         * Variant with an explicit authority; enableAction becomes an empty string rather than
         * null.
         */
        public AppEntry(String packageName, String label, Drawable icon, String authority) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
            this.authority = authority;
            this.enableAction = "";
        }
    }

    public interface PickerListener {
        void onAppSelected(AppEntry entry);

        void onError(String error);
    }

    /**
     * Returns null both when the package has no launch intent and when any lookup throws, so
     * callers must null-check; index is passed through to pick the authority and action.
     */
    public static AppEntry loadAppInfo(Activity context, String packageName, int index) {
        //check if the package is installed
        PackageManager manager = context.getPackageManager();
        try {
            // A package without a launcher activity yields null here and is treated as not
            // installed.
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {                //the package is not installed
                return null;
            }
            ApplicationInfo appInfo = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            // The label is trimmed so surrounding whitespace does not show in the dialog.
            String appName = appInfo.loadLabel(manager).toString().trim();
            Drawable appIcon = appInfo.loadIcon(manager);
            return new AppEntry(packageName, appName, appIcon, index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null: the result is empty when nothing is found, and since loadAppInfo catches
     * its own errors, a failing package is just left out.
     */
    public static ArrayList<AppEntry> getInstalledApps(Activity context) {
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        try {
            //iterate through the list of known packages and check if they are available
            for (int i = 0; i < WA_PACKAGES.length; i++) {
                AppEntry app = loadAppInfo(context, WA_PACKAGES[i], i);
                if (app != null)
                    list.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * False covers both a missing package and one that is installed but disabled.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager manager) {
        ApplicationInfo info;
        try {
            info = manager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return info.enabled;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Outcomes go only to the listener: onError("empty") when nothing is installed, onAppSelected
     * for a single app or a dialog pick, onError with an exception message otherwise; with a null
     * listener they are dropped.
     */
    public static void pickApp(Activity context, PickerListener listener) {
        try {
            ArrayList<AppEntry> apps = getInstalledApps(context);
            if (apps.size() == 0) {
                if (listener != null) listener.onError("empty");
                return;
            }
            //if the number of available packages is only 1, go directly to it
            if (apps.size() == 1) {
                if (listener != null) listener.onAppSelected(apps.get(0));
                return;
            }
            //create a custom list adapter for the dialog
            ArrayAdapter<AppEntry> adapter = new ArrayAdapter<AppEntry>(context, R.layout.package_list, R.id.app_name, apps) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView inflates R.layout.package_list and fills R.id.app_name from
                    // the item's toString(); the lines below overwrite that text with the label
                    // and fill the other views.
                    View view = super.getView(position, convertView, parent);
                    TextView nameView = view.findViewById(R.id.app_name);
                    TextView packageView = view.findViewById(R.id.package_name);
                    ImageView imageView = view.findViewById(R.id.app_icon);
                    nameView.setText(apps.get(position).label);
                    packageView.setText(apps.get(position).packageName);
                    Drawable icon = apps.get(position).icon;
                    // Apps without an icon get the bundled sticker drawable tinted with the accent
                    // colour; SRC_IN keeps the drawable's shape and replaces its colours.
                    if (icon == null) {
                        icon = context.getResources().getDrawable(R.drawable.sticker_3rdparty_wa);
                        icon.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }
                    imageView.setImageDrawable(icon);
                    return view;
                }
            };

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.select_an_app)

                    .setAdapter(adapter, (dialog, item) -> {
                        // item is the clicked list position, which indexes apps directly because
                        // the adapter was built from the same list.
                        if (listener != null) listener.onAppSelected(apps.get(item));
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, id) -> {
                        //cancel the dialog
                        dialog.dismiss();
                    });
            // The dialog is created instead of shown straight from the builder so its list view
            // can be given a one-pixel gray divider before show().
            final AlertDialog dialog = builder.create();
            final ListView dialogList = dialog.getListView();
            dialogList.setDivider(new ColorDrawable(Color.GRAY));
            dialogList.setDividerHeight(1);
            dialog.show();
        } catch (Exception e) {
            // Any failure in building or showing the dialog lands here; the message passed on may
            // be null.
            if (listener != null) listener.onError(e.getMessage());
            e.printStackTrace();
        }
    }

}
