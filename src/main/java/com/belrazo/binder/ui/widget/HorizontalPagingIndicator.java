/*
 * Draws mCount dots centred in the view, with dot mCurrent in the branding color. init attaches a
 * scroll listener that turns a list's horizontal scroll position into a page index and passes it
 * to updateData. updateData also serves callers that set the count and page directly. The count
 * has to come from such a call, because the listener only reuses the current mCount.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

/**
 * Row of dots under a horizontally scrolling list. The dot of the current page is drawn in the
 * branding color; the current page follows how far the list is scrolled.
 */
public class HorizontalPagingIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrent;

    public HorizontalPagingIndicator(Context context) {
        super(context);
    }

    public HorizontalPagingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPagingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the scrolling of the list: scrolled to the start selects the first dot, scrolled
     * to the end the last, and the dots between share the range evenly.
     */
    public void init(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Range is the distance the list can scroll: total content width minus visible
                // width. Zero or less means everything fits and the list cannot scroll.
                int range = rv.computeHorizontalScrollRange() - rv.computeHorizontalScrollExtent();
                // With fewer than two dots there is no page to choose, so the current dot is left
                // as it is.
                if (mCount <= 1 || range <= 0) {
                    return;
                }
                // Example: range 1000, offset 400, 5 dots. fraction is 0.4, 0.4 × 4 = 1.6, which
                // rounds to 2, the third dot.
                float fraction = (float) rv.computeHorizontalScrollOffset() / range;
                int current = Math.round(fraction * (mCount - 1));
                // The clamp keeps the index within 0..mCount-1 if the offset overshoots the range.
                updateData(mCount, Math.max(0, Math.min(mCount - 1, current)));
            }
        });
    }

    public void updateData(int count, int current) {
        mCount = count;
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 6 * density;
        // Example at density 2: radius 6 and gap 12. Four dots take 4 × 12 + 3 × 12 = 84 px, and x
        // starts at the first dot's centre, (width − 84) / 2 + 6.
        float total = mCount * radius * 2 + (mCount - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        // An mCurrent outside 0..mCount-1 matches no dot, so every dot is drawn grey.
        int normalColor = ContextCompat.getColor(getContext(), R.color.mxGrey20);
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? OrgBranding.getInstance().getBrandingColor() : normalColor);
            canvas.drawCircle(x, cy, radius, mPaint);
            x += radius * 2 + gap;
        }
    }
}
