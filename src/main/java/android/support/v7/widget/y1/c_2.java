package android.support.v7.widget.y1;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.v;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c_2 implements b_2 {
    /**
     * The class holds no fields, so one shared instance serves every caller.
     */
    static final b_2 a_5 = new c_2();

    c_2() {
    }

    @Override
    public void a(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            Object tag = view.getTag(a.b.g.d.b_2.item_touch_helper_previous_elevation);
            // Only a Float is restored. Clearing the tag afterwards lets the next drag record a
            // fresh value.
            if (tag != null && (tag instanceof Float)) {
                v.a(view, ((Float) tag).floatValue());
            }
            view.setTag(a.b.g.d.b_2.item_touch_helper_previous_elevation, null);
        }
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    @Override
    public void b(View view) {
    }

    @Override
    public void b(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The null-tag check keeps the value from before the first raise. Later calls in the same
        // drag must not overwrite it with the raised one.
        if (Build.VERSION.SDK_INT >= 21 && isCurrentlyActive && view.getTag(a.b.g.d.b_2.item_touch_helper_previous_elevation) == null) {
            Float originalElevation = Float.valueOf(v.g(view));
            // One above the highest other child. For example, siblings at 2 and 6 give 7.
            v.a(view, a(recyclerView, view) + 1.0f);
            view.setTag(a.b.g.d.b_2.item_touch_helper_previous_elevation, originalElevation);
        }
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    // Highest elevation among the other children of the list.
    private static float a(RecyclerView recyclerView, View itemView) {
        float max = 0.0f;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int i2;
            View child = recyclerView.getChildAt(i);
            // The dragged view is skipped so its own raised value does not feed back into the
            // maximum.
            if (child != itemView) {
                i2 = 1;
            } else {
                i2 = 0;
            }
            if (i2 != 0) {
                float elevation = v.g(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
        }
        return max;
    }
}
