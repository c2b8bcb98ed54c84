package com.a4e.wastickerapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's text toast for apps that target SDK 29: a framed view holding android.R.id.message,
 * which Robolectric's own toast lacks (the app styles that view before showing it).
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(new ColorDrawable(Color.DKGRAY));
        frame.addView(message);
        toast.setView(frame);
        return toast;
    }
}
