// Stand-in for the Android support library's AlertDialog under its obfuscated name c_2; its
// builder a_2 is the same builder as AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class c_2 {

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }
    }
}
