/*
 * Sends a sticker pack to a chosen messaging app for validation and handles the answer, keeping
 * the whole attempt in static fields between calls. addStickerPack resets those fields, lets
 * PackageChooser pick the app, resolves authority and action through AppSettings and starts
 * validation with request code 100. handleActivityResult must be fed the activity's result. A
 * cancel with a validation error retries once with fallbackAuthority under code 101, and a second
 * such failure shows the error. Success records the authority that worked. Because the state is
 * static, only one add flow can be tracked at a time.
 */
package app.sticker.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

import app.media.FileLogger;
import app.media.AppSettings;

import java.io.File;

public class StickerPackAdder {
   public static String packId = "";
   public static String packName = "";
   public static String packageName = "";
   public static String authority = "";
   public static String validationAction = "";
   /**
    * launchAction and retryAction hold startValidation's result: "" when the requested action
    * launched, the first ENABLE_ACTIONS entry when the fallback did, "x" when neither did.
    */
   public static String launchAction = "";
   public static String fallbackAuthority = "";
   public static String fallbackAction = "";
   public static String retryAction = "";
  
   /**
    * Build the Intent to send to WA.
    */
   private static Intent buildIntent(String name, String id, String packageName, String authority) {
      // No action is set here; startValidation sets it, so the same extras can be resent under a
      // different action.
      Intent intent = new Intent();

      //target WhatsApp (or other package)
      intent.setPackage(packageName);

      intent.putExtra("sticker_pack_authority", authority);
      intent.putExtra("sticker_pack_id", id);
      intent.putExtra("sticker_pack_name", name);

      return intent;
   }

   /**
    * Returns the root directory which contains the sticker packs.
    *
    * @param ctx context
    */
   public static File getStickerDirectory(Context ctx) {
      // The directories are ensured first, and the root path is then read from
      // StickerPack2.packsRootDir.
      StickerPackStorage.ensureStickerDirectories(ctx);
      return new File(StickerPack2.packsRootDir);
   }

   public static void addStickerPack(BaseActivity activity, String packId, String packName)
   {
      // Every field is reset so values from a previous pack cannot leak into this attempt's retry
      // or the authority recorded on success.
      StickerPackAdder.packId = packId;
      StickerPackAdder.packName = packName;
      StickerPackAdder.packageName = "";
      StickerPackAdder.authority = "";
      StickerPackAdder.fallbackAuthority = "";
      StickerPackAdder.validationAction = "";
      StickerPackAdder.fallbackAction = "";
      StickerPackAdder.launchAction = "";
      StickerPackAdder.retryAction = "";

      PackageChooser.pickApp(activity, new PackageChooser.PickerListener() {
         @Override
         public void onAppSelected(PackageChooser.AppEntry entry) {
            if (entry == null) return;
            AppSettings settings = new AppSettings(activity);

            packageName = entry.packageName;
            // Authority and action are resolved by AppSettings from the package name, with the
            // entry's own values passed as defaults.
            authority = settings.getAuth(packageName, entry.authority);
            validationAction = settings.getAction(packageName, entry.enableAction);

            //update the messages and labels
            fallbackAuthority = AppSettings.resolveAuth(authority, entry.authority);
            fallbackAction = AppSettings.resolveAction(validationAction, entry.enableAction);

            // Request code 100 marks the first attempt; handleActivityResult uses it to decide
            // whether to retry or give up.
            launchAction = startValidation(activity, packId, packName, packageName, authority, validationAction, 100);
         }

         @Override
         public void onError(String error) {
            // Only the "empty" code is turned into a localized message; any other error text is
            // shown as received.
            switch (error) {
               case "empty":
                  //nothing installed
                  error = activity.getResources().getString(R.string.error_adding_sticker_pack_no_wa);
                  break;
            }
            //show error
            BaseActivity.ErrorReportDialog.newInstance(R.string.title_validation_error, error)
                    .show(activity.getSupportFragmentManager(), "helper error");
         }
      });


   }

   public static boolean handleActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
      try {
         // A cancel without data or without a "validation_error" extra falls through to return
         // false without any message.
         if (resultCode == Activity.RESULT_CANCELED && data != null) {
            //validation failed, should try again with an alternative way
            String validationError = data.getStringExtra("validation_error");
            if (validationError != null) {
               FileLogger.logError("AddPack", "Validation failed:" + validationError);
               if (requestCode == 100) { //first validation attempt, and it is failed...
                  //retry a second time
                  retryAction = startValidation(activity, packId, packName, packageName, fallbackAuthority, validationAction, 101);
               } else {
                  //show the error, as the second validation attempt also failed
                  BaseActivity.ErrorReportDialog.newInstance(R.string.title_validation_error, validationError)
                          .show(activity.getSupportFragmentManager(), "validation error");
               }
            }
         } else if (resultCode == Activity.RESULT_OK) {
            // Records the authority matching the attempt that succeeded: the fallback for code
            // 101, the primary otherwise. This is the only path that returns true.
            AppSettings.recordAuth(activity, packageName, requestCode == 101 ? fallbackAuthority : authority);
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Tries the given action first. If no activity handles it, the same extras are sent with
    * ENABLE_ACTIONS[0]. The action that launched is recorded, or "" when none did, in which case
    * an error dialog is shown.
    */
   private static String startValidation(BaseActivity activity, String packId, String packName, String packageName, String authority, String action, int code) {
      Intent myIntent = buildIntent(packName, packId, packageName, authority);
      String actionUsed;
      myIntent.setAction(action);
      try {
         activity.startActivityForResult(myIntent, code);
         actionUsed = "";
         AppSettings.recordAction(activity, packageName, action);
      } catch (ActivityNotFoundException e) {
         //try alternative, using the default 'enable' action
         myIntent = buildIntent(packName, packId, packageName, authority);
         myIntent.setAction(PackageChooser.ENABLE_ACTIONS[0]);
         try {
            activity.startActivityForResult(myIntent, code);
            actionUsed = PackageChooser.ENABLE_ACTIONS[0];
            AppSettings.recordAction(activity, packageName, PackageChooser.ENABLE_ACTIONS[0]);
         } catch (ActivityNotFoundException e2) {
            actionUsed = "x"; //failure
            AppSettings.recordAction(activity, packageName, "");
            BaseActivity.ErrorReportDialog.newInstance(R.string.title_validation_error,
                    activity.getResources().getString(R.string.error_adding_sticker_pack)
            )
                    .show(activity.getSupportFragmentManager(), "activity error");
         }
      }
      return actionUsed;
   }

}
