// Stand-in for the support recyclerview library's R: its one id, the app's own declared
// resource id.
package android.support.v7.recyclerview;

public final class R {

    public static final class id {
        public static final int item_touch_helper_previous_elevation = com.a4e.vsk.wastickerapp.R.id.item_touch_helper_previous_elevation;
    }
}
