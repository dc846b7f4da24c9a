/*
 * Caches child views by id in a SparseArray so repeated lookups skip findViewById; setText returns
 * the holder so calls chain.
 */
package com.belrazo.binder.ui.meet.participant;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of GroupedRecyclerViewAdapter: finds the row's views by id once and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The row's view with this id, or null when the row has none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Misses are not cached, so an absent id is searched again on every call.
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = get(id);
        // A missing view is skipped silently.
        if (view != null) {
            view.setText(text);
        }
        return this;
    }
}
