/*
 * Starts the app the way the launcher would, then keeps building whichever activity the current
 * one starts, printing each screen's class name, until a screen starts nothing. The last screen's
 * visible texts are printed as an indented tree, and its window is drawn into a PNG file.
 */
package com.a4e.wastickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: installs the host programs, launches the launcher activity, follows the screens it
 * opens until the home screen shows, prints its texts and writes target/screenshot.png.
 * Not matched by surefire's default includes; run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void launch() throws Exception {
        Hosts.install();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = null;
        // The loop ends when an activity starts no further activity, so getNextStartedActivity
        // gives null, or when the intent has no component.
        while (intent != null && intent.getComponent() != null) {
            System.out.println("screen: " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Five seconds of main-looper time let the new screen's posted and delayed work run
            // before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        String out = System.getProperty("screenshot", "target/screenshot.png");
        // The bitmap takes the decor view's measured size, which on this 360 by 640 dp xhdpi
        // screen, at two pixels per dp, comes to about 720 by 1280.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out);
    }

    private static void dump(View v, String indent) {
        // A hidden or gone view returns here, so nothing inside it is printed, not even its
        // visible children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
