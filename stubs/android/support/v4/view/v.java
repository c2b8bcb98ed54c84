// Stand-in for the Android support library's ViewCompat (obfuscated name v): the framework View
// elevation calls.
package android.support.v4.view;

import android.view.View;

public class v {

    /** setElevation */
    public static void a(View view, float elevation) {
        view.setElevation(elevation);
    }

    /** getElevation */
    public static float g(View view) {
        return view.getElevation();
    }
}
