// Stand-in for the Android support library's GridLayoutManager: sets the column count of the
// GridView behind a RecyclerView.
package android.support.v7.widget;

public class GridLayoutManager {
    private final RecyclerView view;

    GridLayoutManager(RecyclerView view) {
        this.view = view;
    }

    public void setSpanCount(int columns) {
        view.setNumColumns(columns);
    }
}
