/*
 * A RecyclerView that supplies AdapterView.AdapterContextMenuInfo for long-pressed children.
 * Context-menu handlers can then read the item's adapter position and id as they would with a
 * ListView. showContextMenuForChild records the info, and getContextMenuInfo returns it when the
 * menu is built.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public class MXRecyclerView extends RecyclerView {

    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public MXRecyclerView(Context context) {
        super(context);
    }

    public MXRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final ViewGroup.LayoutParams lp = originalView.getLayoutParams();
        if (lp instanceof LayoutParams) {
            final int position = getChildAdapterPosition(originalView);
            final long id = getChildItemId(originalView);
            // The info must be stored before calling super, because the framework reads
            // getContextMenuInfo while building the menu. For a child whose params are not
            // RecyclerView.LayoutParams, the last stored info is kept. The position can be
            // NO_POSITION, and the id is NO_ID when the adapter has no stable ids.
            contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, position, id);
        }
        return super.showContextMenuForChild(originalView);
    }
}
