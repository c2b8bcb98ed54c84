// Stand-in for the fast-scroll library's FastScrollRecyclerView: a z0 (GridView) with the
// framework fast-scroll thumb turned on.
package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.support.v7.widget.z0;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends z0 {

    public FastScrollRecyclerView(Context context) {
        super(context);
        setFastScrollEnabled(true);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFastScrollEnabled(true);
    }
}
