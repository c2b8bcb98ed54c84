// Stand-in for the fast-scroll library's FastScrollRecyclerView: a RecyclerView (GridView) with
// the framework fast-scroll thumb turned on.
package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends RecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
        setFastScrollEnabled(true);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFastScrollEnabled(true);
    }
}
