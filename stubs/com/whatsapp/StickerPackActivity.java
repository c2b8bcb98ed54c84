// Stand-in for WhatsApp's activity answering com.whatsapp.intent.action.ENABLE_STICKER_PACK: it
// accepts a pack whose metadata its provider serves, and remembers it for the whitelist check.
package com.whatsapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StickerPackActivity extends Activity {
    /** The packs added, each as "authority/identifier". */
    public static final Set<String> ADDED_PACKS = Collections.synchronizedSet(new HashSet<>());

    static String key(String authority, String identifier) {
        return authority + "/" + identifier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getIntent().getStringExtra("sticker_pack_authority");
        String identifier = getIntent().getStringExtra("sticker_pack_id");
        String error = null;
        try {
            Uri metadata = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                    .appendPath("metadata").appendPath(identifier).build();
            try (Cursor cursor = getContentResolver().query(metadata, null, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    error = "Sticker pack " + identifier + " not found at " + authority;
                }
            }
        } catch (Exception e) {
            error = "Cannot read sticker pack " + identifier + " at " + authority + ": " + e;
        }
        // Unlike WhatsApp, which asks the user to confirm, this stub adds the pack once its
        // metadata row can be read. It keeps the pack only in memory, for the life of the process.
        if (error == null) {
            ADDED_PACKS.add(key(authority, identifier));
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("validation_error", error));
        }
        finish();
    }
}
