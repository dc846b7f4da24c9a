/*
 * Draws a filled circle with a white ring and, for a nonzero position, that number centred in
 * white. The translucent option halves the alpha of both paints. The paints and radius are fixed
 * in the constructor, and onMeasure sizes the view to fit the circle plus its ring.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

public class PositionView extends View {
    private int position;
    private int strokeWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    private int radius;
    /**
     * Shared across all instances and read only in the constructor, so a change affects only
     * markers created afterwards.
     */
    public static int mBgColor = Color.parseColor("#5392FF");

    public PositionView(Context ctx, int pos) {
        this(ctx,pos,true);
    }

    public PositionView(Context ctx, int pos, boolean translucent) {
        super(ctx);
        position = pos;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        if(translucent) {
            strokePaint.setAlpha(127);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = GraphicsUtil.dip2px(ctx,2);
        strokePaint.setStrokeWidth(strokeWidth);
        // The ring paint also draws the number, so digits come out as stroked outlines of the
        // ring's width.
        strokePaint.setTextSize(GraphicsUtil.sp2px(ctx, 17));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(mBgColor);
        fillPaint.setStyle(Paint.Style.FILL);
        if (translucent) {
            fillPaint.setAlpha(127);
        }
        fillPaint.setStrokeWidth(0);
        radius = GraphicsUtil.dip2px(ctx,40) / 2;
    }

    @Override
    public CharSequence getContentDescription() {
        return String.format("Position%d", position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Offsetting the centre by the stroke width keeps the ring from being clipped. At a
        // density of 2, a 40px radius and 4px stroke give centre 44 in an 88px box.
        int cessel = radius +strokeWidth ;
        canvas.drawCircle(cessel,cessel,radius,fillPaint);
        canvas.drawCircle(cessel,cessel,radius,strokePaint);
        // Position 0 draws an empty circle.
        if(position != 0) {
            float fontWidth = strokePaint.measureText(String.valueOf(position));
            // ascent is negative, so this is minus half the glyph height. Subtracting it moves the
            // baseline down, centring the digits vertically.
            float fontHeight = (strokePaint.descent() + strokePaint.ascent()) / 2;

            canvas.drawText(String.valueOf(position), cessel - (int) (fontWidth / 2), (int) (cessel - fontHeight), strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden; the view is always exactly one diameter plus
        // the ring in each direction.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int diameter = 2*radius + 2*strokeWidth;
        setMeasuredDimension(diameter,diameter);
    }
}
