package app.sticker.model;

import android.content.Context;
import android.text.TextUtils;

import app.media.FileLogger;

/**
 * Decides whether a pack read from a sticker content provider is listed. The sticker count and
 * "already added" are left to the screens (the add button's states).
 */
public class StickerPackValidator {
    private static final String TAG = "StickerPackValidator";

    /**
     * False when the identifier, name, publisher or tray image file is empty, or when the tray
     * image cannot be read from the authority. Never throws.
     */
    public static boolean isValidStickerPack(Context context, String authority, StickerPack2 pack) {
        if (TextUtils.isEmpty(pack.getIdentifier()) || TextUtils.isEmpty(pack.getName())
                || TextUtils.isEmpty(pack.getPublisher()) || TextUtils.isEmpty(pack.getTrayImageFile())) {
            FileLogger.logError(TAG, "sticker pack identifier, name, publisher or tray image is empty: " + pack.getIdentifier());
            return false;
        }
        try {
            StickerPackLoader.readStickerAsset(context, authority, pack.getIdentifier(), pack.getTrayImageFile());
            return true;
        } catch (Exception e) {
            FileLogger.logError(TAG, "cannot read tray image, pack: " + pack.getIdentifier() + ", file: " + pack.getTrayImageFile());
            return false;
        }
    }
}
