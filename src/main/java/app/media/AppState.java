package app.media;

import android.content.Context;

import app.sticker.model.StickerPackStorage;

public class AppState {

    /**
     * Prepares the sticker folders before a screen reads packs.
     */
    public static void initialize(Context context) {
        StickerPackStorage.ensureStickerDirectories(context);
    }
}
