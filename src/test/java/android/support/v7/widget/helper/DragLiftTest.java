/*
 * Checks that drawing a dragged row while it is active lifts it above every sibling and moves it
 * by the given offsets, and that clearing the row undoes both. The list is measured and laid out
 * at 300×600 so that all three adapter rows exist as children before elevations are set. onDraw is
 * called twice with the same row to show the lift happens once, and clearView is called last to
 * restore the state saved at the first lift.
 */
package android.support.v7.widget.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dragged list item is lifted above its siblings and put back when cleared. */
@RunWith(RobolectricTestRunner.class)
public class DragLiftTest {

    @Test
    public void draggedItemIsRaisedAboveSiblingsThenRestored() {
        Context ctx = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(ctx);
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        // The two onDraw calls below need exactly three laid-out children: two siblings and the
        // dragged row.
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).setElevation(2f);
        list.getChildAt(1).setElevation(6f);
        View dragged = list.getChildAt(2);
        dragged.setElevation(1f);
        Canvas canvas = new Canvas();

        // With the active flag true, the row rises from 1 to 7. That is one above the highest
        // sibling elevation (6), not above its own value.
        ItemTouchUIUtilImpl.INSTANCE.onDraw(canvas, list, dragged, 5f, 8f, 2, true);
        assertEquals(7f, dragged.getElevation(), 0f);
        assertEquals(5f, dragged.getTranslationX(), 0f);
        // A second active draw moves the row again but leaves its elevation at 7 rather than
        // adding another step.
        ItemTouchUIUtilImpl.INSTANCE.onDraw(canvas, list, dragged, 9f, 4f, 2, true);
        assertEquals(7f, dragged.getElevation(), 0f);
        assertEquals(4f, dragged.getTranslationY(), 0f);

        // Clearing puts back the elevation the row had before the first lift (1) and zeroes both
        // translations.
        ItemTouchUIUtilImpl.INSTANCE.clearView(dragged);
        assertEquals(1f, dragged.getElevation(), 0f);
        assertEquals(0f, dragged.getTranslationX(), 0f);
        assertEquals(0f, dragged.getTranslationY(), 0f);
    }
}
