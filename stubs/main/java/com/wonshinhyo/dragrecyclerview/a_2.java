/*
 * Stand-in for a vendored dragrecyclerview's adapter (com.wonshinhyo:dragrecyclerview, not served; used under its
 * shrunk names): holds the items in e (a() returns them) and, when dragging is enabled, moves an item within
 * them as DragRecyclerView drags it, telling the listener g.
 */
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected List<T> e;
    private g listener;
    private boolean dragEnabled = true;
    private boolean itemClickEnabled = true;
    private boolean checkBoxVisible;

    public a_2(Context context, List<T> items) {
        this.context = context;
        this.e = items;
    }

    /** The items, in their current order. */
    public List<T> a() {
        return e;
    }

    public void a(g listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setItemClickEnabled(boolean enabled) {
        itemClickEnabled = enabled;
    }

    public void setCheckBoxVisible(boolean visible) {
        checkBoxVisible = visible;
    }

    /** Binds nothing itself: the subclass shows the item. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return e == null ? 0 : e.size();
    }

    void onItemMoved(int from, int to) {
        if (e == null || from == to) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(e, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(e, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        if (listener != null) {
            listener.a(from, to);
        }
    }

    void onItemDropped(int position) {
        if (listener != null) {
            listener.a(position);
        }
    }
}
