/*
 * Stand-in for a vendored dragrecyclerview's view (com.wonshinhyo:dragrecyclerview, not served): a RecyclerView
 * whose a_2 adapter's items can be reordered by a long press and drag, when the adapter enables dragging.
 */
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecyclerView extends RecyclerView {

    private a_2<?> dragAdapter;

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return dragAdapter != null && dragAdapter.isDragEnabled();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(drag, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                dragAdapter.onItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (dragAdapter != null) {
                    dragAdapter.onItemDropped(viewHolder.getAdapterPosition());
                }
            }
        }).attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        dragAdapter = adapter instanceof a_2 ? (a_2<?>) adapter : null;
        super.setAdapter(adapter);
    }
}
