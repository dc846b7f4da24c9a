/*
 * Ring progress view. onDraw first draws a full grey track, then a round-capped arc from
 * startAngle whose sweep comes from progressNum and maxNum, or covers the full circle when the
 * status is DONE or CANCEL. The arc color comes from getStatusColor. Each setter stores its value
 * and invalidates, so calls may come in any order and the next draw uses all current values.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

/**
 * Ring showing how many steps of a transaction are done. The filled arc covers
 * progressNum / maxNum of the ring from the start angle, clockwise; its color follows the status.
 * Done and cancelled transactions show a full ring.
 */
public class TransactionProgressView extends View {

    /**
     * DONE and CANCEL fill the ring. DISABLE draws the progress share in grey, and PROGRESS draws
     * it in the branding color.
     */
    public enum Status {
        PROGRESS, DONE, CANCEL, DISABLE
    }

    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * With 0 or less, PROGRESS and DISABLE draw no arc.
     */
    private int maxNum;
    /**
     * A float, so a fractional value fills part of one step's share of the ring.
     */
    private float progressNum;
    private float startAngle = -90f;
    private Status status = Status.PROGRESS;

    public TransactionProgressView(Context context) {
        super(context);
        init(context);
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransactionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        // Only the track color is fixed here; the arc color is chosen at each draw from the
        // status.
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.mxGrey08));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        // Round caps are on the arc only; the track is a closed circle and has no ends.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(float progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    /**
     * Angle in degrees where the arc starts; 0 is three o'clock and -90 is twelve o'clock.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    private int getStatusColor() {
        switch (status) {
            case DONE:
                // Colors are resolved on every draw, so a status change takes effect on the next
                // invalidate.
                return ContextCompat.getColor(getContext(), R.color.transaction_approved_border);
            case CANCEL:
                return ContextCompat.getColor(getContext(), R.color.transaction_rejected_border);
            case DISABLE:
                return ContextCompat.getColor(getContext(), R.color.mxGrey20);
            case PROGRESS:
            default:
                return OrgBranding.getInstance().getBrandingColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so the oval is inset by half the stroke width to
        // keep the whole ring inside the padding.
        float inset = mTrackPaint.getStrokeWidth() / 2f;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mOval, 0f, 360f, false, mTrackPaint);

        float sweep;
        if (status == Status.DONE || status == Status.CANCEL) {
            sweep = 360f;
        } else if (maxNum > 0) {
            // Example: maxNum 4 and progressNum 3 give 270 degrees. progressNum 6 is capped at 4
            // and gives 360.
            sweep = 360f * Math.min(progressNum, maxNum) / maxNum;
        } else {
            sweep = 0f;
        }
        // A negative progressNum gives a negative sweep, so no arc is drawn for it either.
        if (sweep > 0f) {
            mProgressPaint.setColor(getStatusColor());
            canvas.drawArc(mOval, startAngle, sweep, false, mProgressPaint);
        }
    }
}
