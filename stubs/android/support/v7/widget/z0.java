// Stand-in for the Android support library's RecyclerView (obfuscated name z0): a framework
// GridView, laid out in columns by its GridLayoutManager, fed by a BaseAdapter (z0.g).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class z0 extends GridView {
    private final GridLayoutManager layoutManager = new GridLayoutManager(this);

    public z0(Context context) {
        super(context);
    }

    public z0(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The list's adapter. */
    public abstract static class g extends BaseAdapter {

        /** notifyDataSetChanged */
        public void c() {
            notifyDataSetChanged();
        }
    }
}
