/*
 * An ImageView that can draw a filled red dot near its top-right corner with a white ring around
 * it. onMeasure places the dot from the measured width, and showRedDot toggles it and redraws.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class RedDotImageView extends AppCompatImageView {

    private final Paint paint = new Paint();
    private float dotCenterX;
    private float dotCenterY;
    private float dotRadius;
    private float strokeWidth;
    private boolean redDotShown = false;
    private Xfermode xfermode = null;

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        // Sizes are in pixels. At a density of 3 the dot radius is 12 px and the ring stroke 6 px.
        dotRadius = UIDevice.dip2px(getContext(), 4f);
        strokeWidth = UIDevice.dip2px(getContext(), 2f);
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    }

    public boolean isRedDotShown() {
        return redDotShown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!redDotShown) {
            super.onDraw(canvas);
            return;
        }

        // On API 21 and up the drawing goes into an offscreen layer, so the SRC ring replaces only
        // the image pixels under it within that layer before the layer is merged back.
        int sdkInt = Build.VERSION.SDK_INT;
        int count = 0;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            count = canvas.saveLayer(0, 0, getMeasuredWidth(),
                    getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        }
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.mxRed));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, paint);
        paint.setColor(getResources().getColor(R.color.mxWhite));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(xfermode);
        // The ring is centred half a stroke outside the dot, so it hugs the dot with no gap.
        canvas.drawCircle(dotCenterX, dotCenterY, dotRadius + (strokeWidth / 2), paint);
        paint.setXfermode(null);
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.restoreToCount(count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The dot sits inset by radius plus stroke. For example, a width of 96 px with radius 12
        // and stroke 6 gives a centre of (78, 18), and the ring's outer edge at 78 + 15 + 3 = 96
        // just touches the right edge.
        dotCenterX = getMeasuredWidth() - dotRadius - strokeWidth;
        dotCenterY = dotRadius + strokeWidth;
    }

    public void showRedDot(boolean b) {
        redDotShown = b;
        invalidate();
    }

}
