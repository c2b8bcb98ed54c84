/*
 * Drives the pack picker screen as a caller opening it to append stickers. Two local packs are
 * made, one already holding the 30-sticker limit, then the list is read, the full pack is tapped
 * and a new pack is made through the name dialog. LocalPacks is idled after each step that loads
 * or saves packs, so the list and the result are read only after that work has run.
 */
package com.a4e.wastickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.packs.Activity_PackPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pack picker lists local packs, refuses a full one and returns a new pack's info. */
@RunWith(RobolectricTestRunner.class)
public class PackPickerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from LocalPacks.reset, so packs made by an earlier test can't add rows
        // to the list.
        LocalPacks.reset();
    }

    @Test
    public void listsLocalPacksRefusesFullPackAndReturnsNewPackInfo() throws Exception {
        ImagePacks.make(ctx, "Full", 30);
        ImagePacks.make(ctx, "Some", 3);
        // PICK_LIMIT 30 equals the size of the Full pack, so that pack has no room left and must
        // be refused.
        Intent intent = new Intent(ctx, Activity_PackPicker.class) // as the discover hub sends it
                .putExtra("PICK_TYPE", "PICK_TYPE_APPEND").putExtra("PICK_LIMIT", 30);
        Activity_PackPicker picker = Robolectric.buildActivity(Activity_PackPicker.class, intent).setup().get();
        LocalPacks.idle();

        ViewGroup list = picker.findViewById(R.id.rvStickerPacks);
        // Two rows, one each for Full and Some.
        assertEquals(2, list.getChildCount()); // the local packs, not the bundled one
        ImagePacks.row(list, "Some");
        // Tapping the full pack must only show the "more stickers" toast, and isFinishing staying
        // false shows the picker stayed open.
        ImagePacks.row(list, "Full").performClick();
        assertEquals(ctx.getString(R.string.error_more_stickers_info), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        picker.findViewById(R.id.btnNewStickerPack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edPackName)).setText("Holiday");
        ((EditText) dialog.findViewById(R.id.edPackAuthor)).setText("Sam");
        // Confirming the dialog is expected to finish the picker with RESULT_OK. The new pack has
        // no id yet, so the id extra is empty, while the name and author come from the dialog
        // fields, the author under the sticker_pack_authority key.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalPacks.idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("", result.getStringExtra("sticker_pack_id"));
        assertEquals("Holiday", result.getStringExtra("sticker_pack_name"));
        assertEquals("Sam", result.getStringExtra("sticker_pack_authority"));
    }

    @Test
    public void withoutPickTypeOpensToAppend() {
        // With no PICK_TYPE extra at all, the picker still shows the new-pack button, as it does
        // in append mode.
        Activity_PackPicker picker = Robolectric.buildActivity(Activity_PackPicker.class, new Intent(ctx, Activity_PackPicker.class)).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btnNewStickerPack).getVisibility());
    }
}
