// Stand-in for the fast-scroll library's RecyclerListAdapter: adapter of a RecyclerView over a
// list, one row view inflated from itemLayout per entry, bound, tapped and long-pressed through
// an OnItemListener.
package com.mixiaoxiao.fastscroll.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerListAdapter<T> extends RecyclerView.Adapter {
    private final Context context;
    private final int itemLayout;
    private final List<T> items;
    private final OnItemListener listener;

    /** A one-column list. */
    public RecyclerListAdapter(Context context, RecyclerView view, int itemLayout, List<T> items, Object unused, OnItemListener listener) {
        this(context, view, itemLayout, items, 0, 1, unused, listener);
    }

    /** A grid of the given number of columns. */
    public RecyclerListAdapter(Context context, RecyclerView view, int itemLayout, List<T> items, int orientation, int columns, Object unused, OnItemListener listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.items = items;
        this.listener = listener;
        view.getLayoutManager().setSpanCount(columns);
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
            holder.itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemView.setOnClickListener(v -> listener.onItemClick(this, v, position));
        holder.itemView.setOnLongClickListener(v -> listener.onItemLongClick(this, v, position));
        listener.onBindViewHolder(this, holder, position);
        return holder.itemView;
    }

    /** Holds one row view. */
    public static class ViewHolder {
        public final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Binds rows and receives taps and long presses (moves and dismissals are never reported). */
    public interface OnItemListener {
        void onBindViewHolder(RecyclerListAdapter adapter, ViewHolder holder, int position);

        void onItemClick(RecyclerListAdapter adapter, View view, int position);

        boolean onItemLongClick(RecyclerListAdapter adapter, View view, int position);

        boolean onItemMove(RecyclerListAdapter adapter, int from, int to);

        boolean onItemDismiss(RecyclerListAdapter adapter, int position);
    }
}
