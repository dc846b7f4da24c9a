/*
 * Adapts a UITableViewAdapter to the BaseAdapter a ListView needs. Each flat position becomes an
 * IndexPath by walking the section row counts. getView creates a cell only when the recycled view
 * is not a UITableItemView, and it always binds the cell. The constructor subscribes to the table
 * adapter so that adapter's notifications reach the list.
 */
package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

/**
 * Flat list view of a sectioned UITableViewAdapter: positions run through all rows of section
 * 0, then section 1, and so on. Changes reported by the table adapter are passed on.
 */
public class UITableViewAdapterInternal extends BaseAdapter {

    private final Context mContext;
    private final UITableViewAdapter mAdapter;

    public UITableViewAdapterInternal(Context context, UITableViewAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // Recomputed on every call by summing the rows of each section, so the count follows the
        // table adapter with no cache; sections of 2 and 3 rows give 5.
        int count = 0;
        int sections = mAdapter.getSectionCount();
        for (int section = 0; section < sections; section++) {
            count += mAdapter.getRowCount(section);
        }
        return count;
    }

    /**
     * For example, with sections of 2 and 3 rows, position 3 is section 1, row 1. A position
     * past the last row gives null.
     */
    public IndexPath retrieveIndexPathByPosition(int position) {
        int sections = mAdapter.getSectionCount();
        int remaining = position;
        for (int section = 0; section < sections; section++) {
            int rows = mAdapter.getRowCount(section);
            if (remaining < rows) {
                return new IndexPath(section, remaining);
            }
            remaining -= rows;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return retrieveIndexPathByPosition(position);
    }

    /**
     * The position doubles as the id, so ids shift when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The suppression covers the raw UITableViewAdapter calls, which pass itemView to
     * onBindItemView unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = retrieveIndexPathByPosition(position);
        UITableItemView itemView;
        // Any UITableItemView is reused, whatever row it showed before, because only one view type
        // is declared; the cells must therefore be interchangeable.
        if (convertView instanceof UITableItemView) {
            itemView = (UITableItemView) convertView;
        } else {
            itemView = mAdapter.onCreateItemView(mContext, indexPath);
        }
        mAdapter.onBindItemView(itemView, indexPath);
        return itemView;
    }
}
