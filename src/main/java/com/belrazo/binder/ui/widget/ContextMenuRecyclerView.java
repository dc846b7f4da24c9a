/*
 * When a row, or a view inside it, asks for a context menu, showContextMenuForChild records the
 * row's view, adapter position and item id in a field. It then lets the request continue, and
 * getContextMenuInfo hands that record to the menu being built. The record stays until the next
 * request replaces it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view whose context menu carries an AdapterView.AdapterContextMenuInfo for the row that
 * was long-pressed, as a ListView's does.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    private AdapterView.AdapterContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // Saved before super because the menu, and with it getContextMenuInfo, is built during
        // that call; a false result means no menu.
        if (!saveContextMenuInfo(originalView)) {
            return false;
        }
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        if (!saveContextMenuInfo(originalView)) {
            return false;
        }
        return super.showContextMenuForChild(originalView, x, y);
    }

    private boolean saveContextMenuInfo(View originalView) {
        // Maps a nested view to the row that holds it; null means the view is not inside a row.
        View itemView = findContainingItemView(originalView);
        if (itemView == null) {
            return false;
        }
        int position = getChildAdapterPosition(itemView);
        // Rows with no adapter position, such as one being removed, get no menu.
        if (position == NO_POSITION) {
            return false;
        }
        // NO_ID when no adapter is set.
        long id = getAdapter() != null ? getAdapter().getItemId(position) : NO_ID;
        mContextMenuInfo = new AdapterView.AdapterContextMenuInfo(itemView, position, id);
        return true;
    }
}
