package android.support.v7.widget.y1;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Per-view hooks that receive the drag offsets dX and dY. The c_2 implementation moves the view
 * and later undoes the move.
 */
public interface b_2 {
    void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void a(View view);

    void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void b(View view);
}
