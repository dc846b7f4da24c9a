/*
 * Shows an adapter's items as a vertical stack of real child views, one per item, with no reuse
 * across rebuilds. setAdapter wraps the given adapter, registers an observer and builds the
 * children. Later change or invalidate notifications reach reloadData through that observer, which
 * either rebinds the existing children or rebuilds them all. Each child's click is turned into an
 * IndexPath for the cell listener.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapterInternal;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

public class ListViewLayout extends LinearLayout {

    private OnCellClickListener cellClickListener;
    private UITableViewAdapterInternal adapter;

    /**
     * Set by notifyDataSetInvalidated so that the reload triggered by the same notification does a
     * full rebuild instead of an in-place rebind; cleared after that rebuild.
     */
    private boolean rebuildPending;
    /**
     * The position is fixed when the cell is built, and the IndexPath is looked up from the
     * current adapter only at click time; clicks are dropped while either the listener or the
     * adapter is null.
     */
    private class PositionClickListener implements View.OnClickListener {

        int position;
        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (cellClickListener != null && adapter != null) {
                IndexPath indexPath = adapter.retrieveIndexPathByPosition(position);
                cellClickListener.onCellClick(view, indexPath);
            }
        }
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public ListViewLayout(Context context) {
        super(context);
        setVerticalOrientation();
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetInvalidated() {
        if (adapter != null) {
            // Set before notifying so the reload started by this notification sees it.
            rebuildPending = true;
            adapter.notifyDataSetInvalidated();
        }
    }

    public void reloadData() {
        if (adapter == null) {
            super.removeAllViews();
            return;
        }

        // Rebuilds when invalidated or when items were removed, e.g. 5 children and a count of 3.
        // Otherwise each existing UITableItemView is passed to getView as the view to reuse, which
        // keeps its click listener and position.
        if (rebuildPending || adapter.getCount() < super.getChildCount()) {
            rebuildCells();
            rebuildPending = false;
        } else {
            final int originalChildCount = super.getChildCount();
            for(int i = 0; i < originalChildCount; i++) {
                final View child = super.getChildAt(i);
                if (child instanceof UITableItemView) {
                    adapter.getView(i, child, this);
                }
            }
        }
    }

    public <T extends UITableItemView> void setAdapter(UITableViewAdapter<T> adapter) {
        // Detaches the observer from the previous wrapper so that wrapper's notifications no
        // longer reload this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = new UITableViewAdapterInternal(getContext(), adapter);
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        rebuildCells();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }


    private void setVerticalOrientation() {
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Needs a non-null adapter. Discards every child and asks getView for fresh ones, with no view
     * to reuse, in position order.
     */
    private void rebuildCells() {
        removeAllViews();

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new PositionClickListener(i));
            super.addView(child);
        }
    }

}
