// Stand-in for the Android support library's RecyclerView: a framework GridView, laid out in
// columns by its GridLayoutManager, fed by a BaseAdapter (RecyclerView.Adapter).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {
    private final GridLayoutManager layoutManager = new GridLayoutManager(this);

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The list's adapter. */
    public abstract static class Adapter extends BaseAdapter {
    }
}
