/*
 * Wraps the parent widget's context menu info so menu handlers in the participant list read a
 * RecyclerViewContextMenuInfo holding the row's adapter position and id, instead of the widget's
 * AdapterContextMenuInfo. The three constructors only pass through to the widget.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.AdapterView;

/**
 * Recycler view whose context menu carries a RecyclerViewContextMenuInfo: the adapter position and
 * id of the row the menu was opened for (the row as the widget's ContextMenuRecyclerView finds it).
 */
public class ContextMenuRecyclerView extends com.belrazo.binder.ui.widget.ContextMenuRecyclerView {

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;
        public final long id;

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }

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
        // The parent widget's info is read as an AdapterContextMenuInfo. When it is null, no row
        // was found and null is passed on; otherwise its position and id are copied unchanged.
        AdapterView.AdapterContextMenuInfo row = (AdapterView.AdapterContextMenuInfo) super.getContextMenuInfo();
        return row == null ? null : new RecyclerViewContextMenuInfo(row.position, row.id);
    }
}
