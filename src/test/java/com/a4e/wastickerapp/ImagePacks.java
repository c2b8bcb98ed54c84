package com.a4e.wastickerapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a4e.vsk.wastickerapp.R;

import app.sticker.model.StickerPack;
import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Local packs saved the way the app saves them (StickerPack2.saveStickerPacks) from image files, and list rows. */
final class ImagePacks {
    /** A small PNG photo in the cache dir, as a gallery file. */
    private static File image(Context ctx, String name, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File f = new File(ctx.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A pack of count stickers saved through StickerPack2.saveStickerPacks. */
    static StickerPack2 make(Context ctx, String name, int count) throws Exception {
        StickerPackStorage.ensureStickerDirectories(ctx);
        StickerPack2 pack = new StickerPack2();
        pack.setIdentifier(StickerPack2.generatePackIdentifier(name)).setName(name).setPublisher("Tester")
                .setTrayImageFile("tray_icon.png").setSavedOn(System.currentTimeMillis())
                .setTrayImageData(image(ctx, name + "_tray", Color.BLUE).getPath());
        for (int i = 0; i < count; i++) {
            File f = image(ctx, name + "_" + i, Color.rgb(i * 8, 200, 100));
            pack.getStickers().add(new StickerPack().setImageFile(f.getName()).setImageData(f.getPath()));
        }
        ArrayList<StickerPack2> packs = new ArrayList<>();
        packs.add(pack);
        StickerPack2.saveStickerPacks(ctx, packs, null);
        return pack;
    }

    /** The row of the list showing the pack with this name. */
    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.pack_name)).getText().toString())) return v;
        }
        throw new AssertionError("no row for " + name);
    }

    private ImagePacks() {
    }
}
