/*
 * Abstract data source for a sectioned table. Subclasses give row counts and create and bind
 * cells, and the DataSetObservable passes change notices to registered observers such as
 * UITableViewAdapterInternal.
 */
package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

/**
 * Rows of a sectioned table for ListViewLayout: the number of sections and rows, and the cell
 * of each row.
 */
public abstract class UITableViewAdapter<T extends UITableItemView> {

    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * One section by default; overriding it makes getRowCount be asked once for each section
     * index, starting at 0.
     */
    public int getSectionCount() {
        return 1;
    }

    public abstract int getRowCount(int section);

    public abstract T onCreateItemView(Context context, IndexPath indexPath);

    /**
     * Called for newly created cells and for reused ones, so it must set every part of the cell's
     * state.
     */
    public abstract void onBindItemView(T itemView, IndexPath indexPath);

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mObservable.notifyInvalidated();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
