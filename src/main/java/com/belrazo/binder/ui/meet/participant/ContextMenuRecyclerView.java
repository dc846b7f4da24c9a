package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view whose context menu carries a RecyclerViewContextMenuInfo: the adapter position and
 * id of the row the menu was opened for.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;
        public final long id;

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }

    private RecyclerViewContextMenuInfo contextMenuInfo;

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
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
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
        View itemView = findContainingItemView(originalView);
        if (itemView == null) {
            return false;
        }
        int position = getChildAdapterPosition(itemView);
        if (position == NO_POSITION) {
            return false;
        }
        long id = getAdapter() != null ? getAdapter().getItemId(position) : NO_ID;
        contextMenuInfo = new RecyclerViewContextMenuInfo(position, id);
        return true;
    }
}
