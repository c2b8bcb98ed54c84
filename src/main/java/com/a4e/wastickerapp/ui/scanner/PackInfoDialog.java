/*
 * Shows a dialog with two fields filled with the current pack name and author, and passes the
 * edited values to the listener only when OK is pressed. Every button that closes the dialog also
 * hides the keyboard. The keyboard is requested right after showing and again shortly after.
 */
package com.a4e.wastickerapp.ui.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PackInfoDialog {
    public static void show(Context context, String packName, String authorName, PackInfoListener info) {
        android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pack_info, null);
        EditText edPackName = view.findViewById(R.id.edPackName);
        EditText edPackAuthor = view.findViewById(R.id.edPackAuthor);
        edPackName.setText(packName);
        edPackAuthor.setText(authorName);
        dlg.setView(view);
        // Back and touches outside cannot close the dialog; only the two buttons can.
        dlg.setCancelable(false);
        // The builder's dismiss listener needs API 17, so older versions rely on the button
        // handlers to hide the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            dlg.setOnDismissListener((dialog) -> BaseActivity.hideKeyboardFor(context, edPackName));
        dlg.setOnCancelListener((dialog) -> BaseActivity.hideKeyboardFor(context, edPackName));
        dlg.setPositiveButton(R.string.ok, (dialog, which) -> {
            BaseActivity.hideKeyboardFor(context, edPackName);
            dialog.dismiss();
            // The values are passed exactly as typed, without trimming. The null check makes the
            // listener optional.
            if (info != null)
                info.onPackInfoConfirmed(edPackName.getText().toString(), edPackAuthor.getText().toString());
        });

        dlg.setNegativeButton(R.string.cancel, (dialog, which) -> {
            BaseActivity.hideKeyboardFor(context, edPackName);
            // cancel() rather than dismiss(), so the cancel listener runs as well.
            dialog.cancel();
        });

        dlg.show();
        // Asks for focus and the keyboard again after 100 ms, in addition to the immediate
        // request. The Timer runs off the UI thread, so the work goes through runOnUiThread, and
        // the context must be an Activity. The Timer is cancelled once its task runs, ending its
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity a = (Activity) context;
                a.runOnUiThread(() -> {
                    edPackName.requestFocus();
                    BaseActivity.showKeyboard(context, edPackName);
                });
            }
        }, 100);
        edPackName.requestFocus();
        BaseActivity.showKeyboard(context, edPackName);
    }

    /**
     * Receives the edited name and author after OK is pressed.
     */
    public interface PackInfoListener {
        void onPackInfoConfirmed(String packName, String packAuthor);
    }
}
