// Stand-in for the support recyclerview library's R.id holder (obfuscated name a.b.g.d.b_2):
// its one id, the app's own declared resource id.
package a.b.g.d;

public final class b_2 {
    public static final int item_touch_helper_previous_elevation = com.a4e.vsk.wastickerapp.R.id.item_touch_helper_previous_elevation;
}
