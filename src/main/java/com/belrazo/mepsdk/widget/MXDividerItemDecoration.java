/*
 * Reserves space under rows and paints a filled rectangle in it. hasDivider decides for each child
 * from its adapter position. getItemOffsets adds dividerHeight to that row's bottom, and onDraw
 * paints at the same spot, so the space and the line stay in step.
 */
package com.belrazo.mepsdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line under every row of a vertical list but the last, starting leftMargin pixels
 * from the list's left padding. Configured in a chain: new MXDividerItemDecoration()
 * .setDividerHeight(h).setLeftMargin(m).
 */
public class MXDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_DIVIDER_COLOR = 0xFFE0E0E0;

    private final Paint paint = new Paint();
    /**
     * In pixels, and also the height of the space getItemOffsets reserves under each row.
     */
    private int dividerHeight = 1;
    /**
     * The line's right end always stops at the list's right padding, whatever this value is.
     */
    private int leftMargin = 0;

    public MXDividerItemDecoration() {
        paint.setColor(DEFAULT_DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    public MXDividerItemDecoration setDividerHeight(int height) {
        this.dividerHeight = height;
        return this;
    }

    public MXDividerItemDecoration setLeftMargin(int margin) {
        this.leftMargin = margin;
        return this;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The last row gets no divider, and neither does a row with no adapter position, such as
        // one being removed. With 5 items, positions 0 to 3 have a divider and position 4 does
        // not.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the line sits in added space below the row instead of
        // over it.
        outRect.set(0, 0, 0, hasDivider(parent, view) ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and translation makes the line follow rows that have
            // margins or are moving in an animation. For example, bottom 100, margin 4 and
            // translation 2.4 give a top of 106.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
