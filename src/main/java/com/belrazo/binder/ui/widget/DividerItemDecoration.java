/*
 * Works in two steps that must agree: getItemOffsets reserves mDividerHeight below each row that
 * has a divider, and onDraw paints the divider into that gap. Both ask hasDivider, which combines
 * the row's adapter position with the optional listener. A row therefore gets space exactly when
 * it gets a line.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider below the rows of a vertical list. An OnDividerListener decides row by row
 * whether the divider is drawn; without one every row gets it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_DIVIDER_COLOR = 0xFFE0E0E0;

    private final Drawable mDivider;
    private final int mDividerHeight;
    private OnDividerListener mListener;

    /**
     * @param divider the drawable drawn under each row; null gives a 1dp light grey line
     */
    public DividerItemDecoration(Drawable divider) {
        this(null, divider);
    }

    public DividerItemDecoration(Context context, Drawable divider) {
        // With no context, the system resources supply the density.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        mDivider = divider != null ? divider : new ColorDrawable(DEFAULT_DIVIDER_COLOR);
        int height = mDivider.getIntrinsicHeight();
        // A ColorDrawable has no intrinsic height, so the height comes from the density with a
        // floor of 1px: 2.625 rounds to 3px, and 0.75 rounds to 1px.
        mDividerHeight = height > 0 ? height : Math.max(1, Math.round(res.getDisplayMetrics().density));
    }

    public void setOnDividerListener(OnDividerListener listener) {
        mListener = listener;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // Rows without an adapter position, such as one being removed, get no divider.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (mListener == null) {
            return true;
        }
        // NO_ID is passed when no adapter is set.
        long id = parent.getAdapter() != null ? parent.getAdapter().getItemId(position) : RecyclerView.NO_ID;
        return mListener.isDividerEnabled(parent, position, id);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, view)) {
            // Only the bottom edge gets space, so the divider sits under its row.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and the translation keeps the line just under the row and
            // lets it follow the row while it animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDividerHeight);
            mDivider.draw(c);
        }
    }

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int itemPosition, long itemId);
    }
}
