// Stand-in for the Android support library's ViewCompat: the framework View elevation calls.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static float getElevation(View view) {
        return view.getElevation();
    }
}
