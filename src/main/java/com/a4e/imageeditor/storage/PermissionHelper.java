/*
 * Asks for Android runtime permissions and reports the outcome to one registered callback as one
 * of four integer codes. One shared instance is kept in a static field. check() starts a request
 * and either reports SUCCESS or NOT_NEEDED at once or leaves it PENDING. For PENDING, the hosting
 * activity must forward its onRequestPermissionsResult here, and that call turns the grant results
 * into SUCCESS or FAILED. The overlay and battery-optimization helpers open settings screens, and
 * they run from the grant-result path only when the status condition there holds.
 */
package com.a4e.imageeditor.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class PermissionHelper {

    /**
     * getInstance creates this once and afterwards only swaps in the newest activity, so a
     * callback set earlier stays attached.
     */
    public static PermissionHelper instance;

    //region Android 6 and above
    private Activity activity;

    /**
     * Default set that requestPermissions uses when it is given null.
     */
    public static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String[] storageCameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Request codes sent with each request so its result can be told apart;
     * onRequestPermissionsResult checks only STORAGE_PERMISSION_CODE.
     */
    private static final int STORAGE_PERMISSION_CODE = 5697,
            OVERLAY_PERMISSION_CODE = 5698,
            DISABLE_DOZE_MODE_CODE = 5699;

    /**
     * Codes handed to the callback; PENDING means the final outcome arrives later through
     * onRequestPermissionsResult.
     */
    public static final int FAILED = 4, SUCCESS = 3, PENDING = 2, NOT_NEEDED = 1;

    private int status = PENDING;

    public static PermissionHelper getInstance(Activity activity) {
        instance = (instance == null) ? new PermissionHelper(activity) : instance;
        instance.activity = activity;

        return instance;
    }

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runtime grants exist from API 23 (M) upward, and below that permissions are granted at
     * install, which is why hasPermissions returns true there.
     */
    public static boolean isRuntimePermissionNeeded() {
        int version = Build.VERSION.SDK_INT;

        return version >= Build.VERSION_CODES.M;
    }

    /**
     * Stops at the first permission not granted, and an empty array yields true.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (!isRuntimePermissionNeeded())
            return true;

        for (String permission : permissions) {
            int result = activity.checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
    //endregion

    public static boolean allGranted(int[] grantResults) {
        // An interrupted request delivers empty arrays, which grant nothing.
        if (grantResults.length == 0)
            return false;

        // For example {GRANTED, DENIED} returns false at the second entry.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    public interface PermissionCallback {
        void onResult(int result);
    }

    private PermissionCallback callback;

    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * PENDING is filtered out so the callback only ever sees a final outcome.
     */
    private void notifyCallback(int result) {
        if (result != PENDING && this.callback != null)
            callback.onResult(result);
    }

    /**
     * Returns SUCCESS if all permissions are already held, PENDING after the system dialog is
     * launched, NOT_NEEDED below API 23, and FAILED if an exception occurs before any of these is
     * set.
     */
    private int requestPermissions(String[] permissions) {
        int result = FAILED;
        try {
            if (permissions == null) {
                permissions = storagePermissions;
            }

            if (isRuntimePermissionNeeded()) {
                if (hasPermissions(activity, permissions)) {
                    result = SUCCESS;
                } else {
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    // The answer goes to the activity's onRequestPermissionsResult with this code,
                    // and that method must forward it here.
                    activity.requestPermissions(permissions, STORAGE_PERMISSION_CODE);
                    result = PENDING;
                }
            } else {
                result = NOT_NEEDED;
            }
        } catch (Exception e) {
            // result keeps its last value
        }

        return result;
    }

    /**
     * True only if the manifest declares SYSTEM_ALERT_WINDOW; it is false below API 23 or when the
     * package lookup throws.
     */
    private boolean hasOverlayPermissionInManifest() {
        try {
            if (!isRuntimePermissionNeeded())
                return false;

            String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;

            if(permissions != null)
                for (String permission : permissions)
                    if (((Manifest.permission.SYSTEM_ALERT_WINDOW).equalsIgnoreCase(permission)))
                        return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The incoming result is passed through unchanged unless the overlay permission is declared,
     * the result is not PENDING and the device is on API 23 or later. In that case it is SUCCESS
     * if drawing overlays is already allowed, or PENDING after this app's settings screen is
     * opened.
     */
    private int requestOverlayPermission(int result) {
        try {
            if (hasOverlayPermissionInManifest() && result != PENDING && isRuntimePermissionNeeded()) {
                if (Settings.canDrawOverlays(activity)) {
                    result = SUCCESS;
                } else {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));

                    activity.startActivityForResult(myIntent, OVERLAY_PERMISSION_CODE);
                    result = PENDING;
                }
            }
        } catch (Exception exp) {
            result = FAILED;
        }

        return result;
    }

    /**
     * PENDING and pre-23 results pass through unchanged. Otherwise the result is SUCCESS if the
     * app is already exempt from battery optimizations, or PENDING after the user is asked to
     * grant the exemption.
     */
    private int requestBatteryOptimizationExemption(int result) {
        try {
            if (result == PENDING || !isRuntimePermissionNeeded())
                return result;

            Intent intent = new Intent();
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

            String packageName = activity.getPackageName();
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                result = SUCCESS;
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));

                activity.startActivityForResult(intent, DISABLE_DOZE_MODE_CODE);
                result = PENDING;
            }
        } catch (Exception e) {
            result = FAILED;
        }

        return result;
    }

    /**
     * Resets status and reports any outcome known at once; a PENDING outcome is reported later
     * through onRequestPermissionsResult. Returns this for chaining.
     */
    public PermissionHelper check(String[] permissions) {
        status = PENDING;
        int result = FAILED;
        try {
            result = isRuntimePermissionNeeded() ? requestPermissions(permissions) : NOT_NEEDED;
        } catch (Exception e) {
            // result keeps its last value
        }

        notifyCallback(result);

        return this;
    }

    /**
     * Call this from the activity's own onRequestPermissionsResult. Results for any other request
     * code are reported as NOT_NEEDED.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result;
        if (requestCode == STORAGE_PERMISSION_CODE) {
            try {
                result = allGranted(grantResults) ? SUCCESS : FAILED;
            } catch (Exception e) {
                result = NOT_NEEDED;
            }

            // Follow-up requests only run when the status is NOT_NEEDED
            if (result == SUCCESS && status == NOT_NEEDED) {
                result = requestOverlayPermission(result);
                result = requestBatteryOptimizationExemption(result);
            }
        } else {
            result = NOT_NEEDED;
        }

        notifyCallback(result);
    }
}
