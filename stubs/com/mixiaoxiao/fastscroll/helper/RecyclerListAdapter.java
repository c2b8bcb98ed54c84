// Stand-in for the fast-scroll library's RecyclerListAdapter: adapter of a z0 over a list,
// one row view inflated from itemLayout per entry, bound, tapped and long-pressed through b_2.
package com.mixiaoxiao.fastscroll.helper;

import android.content.Context;
import android.support.v7.widget.z0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerListAdapter<T> extends z0.g {
    private final Context context;
    private final int itemLayout;
    private final List<T> items;
    private final b_2 listener;

    /** A one-column list. */
    public RecyclerListAdapter(Context context, z0 view, int itemLayout, List<T> items, Object unused, b_2 listener) {
        this(context, view, itemLayout, items, 0, 1, unused, listener);
    }

    /** A grid of the given number of columns. */
    public RecyclerListAdapter(Context context, z0 view, int itemLayout, List<T> items, int orientation, int columns, Object unused, b_2 listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.items = items;
        this.listener = listener;
        view.getLayoutManager().k(columns);
        view.setAdapter(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_2 holder;
        if (convertView == null) {
            holder = new c_2(LayoutInflater.from(context).inflate(itemLayout, parent, false));
            holder.u.setTag(holder);
        } else {
            holder = (c_2) convertView.getTag();
        }
        holder.u.setOnClickListener(v -> listener.b(this, v, position));
        holder.u.setOnLongClickListener(v -> listener.a(this, v, position));
        listener.a(this, holder, position);
        return holder.u;
    }

    /** Holds one row view. */
    public static class c_2 {
        public final View u;

        c_2(View u) {
            this.u = u;
        }
    }

    /** Binds rows and receives taps and long presses. */
    public interface b_2 {
        void a(RecyclerListAdapter adapter, c_2 holder, int position);

        void b(RecyclerListAdapter adapter, View view, int position);

        boolean a(RecyclerListAdapter adapter, View view, int position);

        boolean a(RecyclerListAdapter adapter, int from, int to);

        boolean a(RecyclerListAdapter adapter, int position);
    }
}
