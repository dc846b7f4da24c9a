/*
 * Draws a closed outline through the detected corner points and drives a companion hint TextView.
 * show stores the corners, colour and text and then redraws; hide clears the corners and hides
 * both views. setTextView must be called first for the hint to appear; without it only the outline
 * is drawn.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Overlay over the scan preview: the outline of the detected document and a hint text below it.
 */
public class DocDetectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that no Path is allocated per frame.
     */
    private final Path path = new Path();
    private Point[] corners;
    private TextView textView;

    public DocDetectView(Context context) {
        this(context, null);
    }

    public DocDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels, for example 8 px at density 2.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Outlines the corners, when given, in the colour resource and shows the hint text.
     */
    public void show(Point[] corners, int colorRes, String text) {
        this.corners = corners;
        // The argument is a colour resource id, resolved here to a colour int.
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        setVisibility(VISIBLE);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
        invalidate();
    }

    public void hide() {
        // Dropping the corners means no old outline is drawn if the view becomes visible again
        // without a call to show.
        corners = null;
        setVisibility(GONE);
        if (textView != null) {
            textView.setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than three points cannot enclose an area, so null, one or two corners draw
        // nothing.
        if (corners == null || corners.length < 3) {
            return;
        }
        path.reset();
        path.moveTo(corners[0].x, corners[0].y);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x, corners[i].y);
        }
        // close joins the last corner back to the first.
        path.close();
        canvas.drawPath(path, paint);
    }
}
