/*
 * Wraps LinearLayoutManager's layout pass in a catch for one exception type.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.util.Log;

/**
 * A vertical LinearLayoutManager for lists whose adapter data can change between a notify and the
 * next layout: the layout pass that finds the adapter out of step is skipped and logged instead of
 * crashing the screen; the next notify lays the list out again.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "FixedLinearLayoutManager";

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught. Any other exception from the layout pass
            // still propagates to the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: adapter out of step, {}", e.getMessage());
        }
    }
}
