/*
 * Swaps visibility between this list and a separate empty view based on the adapter's item count.
 * setAdapter moves one shared observer from the old adapter to the new one. Every data change,
 * adapter swap or new empty view runs checkIfEmpty, which needs both an empty view and an adapter
 * before it changes either visibility.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view that shows an empty view in its place while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    /**
     * One observer instance is reused so it can be unregistered from the adapter it was added to.
     * Inserts and removals re-check because they can move the count to or from zero.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter must be read before super.setAdapter replaces it. Otherwise the observer
        // would stay registered on it and keep toggling views after the swap.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (mEmptyView == null) {
            return;
        }
        // Without an adapter nothing has been loaded yet, so neither view is switched.
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Example: an adapter with 0 items shows the empty view and sets the list to GONE. After 3
        // items are inserted, the observer shows the list again and hides the empty view.
        boolean empty = adapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
