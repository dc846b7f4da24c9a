package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int startSpacing;
    private final int itemSpacing;
    private int endSpacing;

    public HorizontalSpaceItemDecoration(Context context, int startRes, int endRes,
                                         int itemRes) {
        startSpacing = context.getResources().getDimensionPixelOffset(startRes);
        itemSpacing = context.getResources().getDimensionPixelOffset(itemRes);
        endSpacing = context.getResources().getDimensionPixelOffset(endRes);
    }

    // We prefer user endSpacing value. But if the value is equalled to 0. We will calculate this value.
    private int computeLastItemRight(View itemView, RecyclerView recyclerView) {
        if (endSpacing == 0) {
            int parentWidth = recyclerView.getMeasuredWidth();
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth != 0) {
                endSpacing = (parentWidth - itemWidth + itemSpacing) / 2;
            }
        }
        return endSpacing;
    }

    private boolean isFirstItem(View view, RecyclerView parent) {
        return parent.getChildAdapterPosition(view) == 0;
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        int count = parent.getAdapter().getItemCount();
        return parent.getChildAdapterPosition(view) == (count - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isFirstItem(view, parent)) {
            outRect.left = startSpacing;
        }

        if (isLastItem(view, parent)) {
            outRect.right = computeLastItemRight(view, parent);
            return;
        }
        outRect.right = itemSpacing;
    }
}
