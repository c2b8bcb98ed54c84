// Stand-in for the Android support library's GridLayoutManager: sets the column count of the
// GridView behind a z0.
package android.support.v7.widget;

public class GridLayoutManager {
    private final z0 view;

    GridLayoutManager(z0 view) {
        this.view = view;
    }

    /** setSpanCount */
    public void k(int columns) {
        view.setNumColumns(columns);
    }
}
