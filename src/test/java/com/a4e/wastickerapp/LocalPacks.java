package com.a4e.wastickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.a4e.wastickerapp.provider.StickerContentProvider;
import com.a4e.wastickerapp.ui.packs.Activity_StickerPacks;

import app.sticker.model.StickerPack2;
import app.sticker.model.StickerPackLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the pack tests: a clean start, a pack saved the app's way, the home screen. */
final class LocalPacks {
    static final String AUTH = "com.a4e.vsk.wastickerapp.stickercontentprovider";

    /** Forgets the statics of an earlier test (packs root of its files dir, asset cache) and runs AsyncTasks in step. */
    static void reset() {
        StickerPack2.packsRootDir = "";
        StickerContentProvider.assetStickerPacks.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Saves a copy of the bundled pack as the import screen does: a new identifier, then exportStickerFiles from the provider. */
    static StickerPack2 save(Context ctx, String id, String name, String publisher) {
        StickerPack2 pack = StickerPackLoader.getStickerPack(ctx, "1");
        pack.setIdentifier(id == null ? StickerPack2.generatePackIdentifier(name) : id).setName(name).setPublisher(publisher);
        pack.exportStickerFiles(ctx, null, true, AUTH, "1");
        return pack;
    }

    static Activity_StickerPacks home() {
        Activity_StickerPacks home = Robolectric.buildActivity(Activity_StickerPacks.class).setup().get();
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The rows the list shows. */
    static List<View> rows(android.app.Activity a, int listId) {
        ViewGroup list = a.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private LocalPacks() {
    }
}
