package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.mepsdk.R;

/**
 * Helper class for creating a {@link DragShadowBuilder} to handle sign field placement.
 */
class SignFieldShadowBuilder extends View.DragShadowBuilder {
    /**
     * Scale applied uniformly to the shadow's size and text size; rebuilt on every metrics
     * request.
     */
    private final Matrix scaleMatrix = new Matrix();
    private float width;  // width of the shadow
    private float height; // height of the shadow
    private float textSize;
    private int color;
    private String label;
    /**
     * Touch y inside the shadow, in pixels. Used as given and not multiplied by the annotation
     * scale.
     */
    private int anchorY;

    /**
     * Default constructor
     *
     * @param view The view which is being dragged.
     * @param anchorY y-coordinate of the touch point within the shadow.
     */
    public SignFieldShadowBuilder(View view, int anchorY) {
        super(view);
        this.anchorY = anchorY;
        if (view instanceof SignFieldButton) {
            final SignFieldButton sfb = (SignFieldButton) view;
            color = sfb.getSignColor();
            label = sfb.getSignFieldName();
            // The label is compared against localized strings below, so it must match those
            // resources exactly.
            textSize = ApplicationDelegate.getDimen(R.dimen.e_sign_min_text_size);
        }
    }

    /**
     * Create a {@link Paint} object with the specified color and {@link android.graphics.Paint.Style}.
     *
     * @param color The color to set on the paint.
     * @param style The {@link android.graphics.Paint.Style} to apply to the paint.
     * @return A new paint <code>Object</code>.
     */
    private Paint createPaint(int color, Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(style);
        return paint;
    }

    /**
     * Draws the shadow: an empty checkbox image for checkbox fields, otherwise a tinted rounded
     * rectangle with the field name centered in it.
     *
     * @param canvas The canvas on which to draw our shadow.
     * @see View.DragShadowBuilder#onDrawShadow(Canvas)
     */
    @Override
    public void onDrawShadow(Canvas canvas) {
        // Insets the shape's top-left edge so the stroke there is not clipped by the bitmap edge.
        int border = 2;
        int r = ApplicationDelegate.getDimen(R.dimen.e_sign_field_default_corner);

        // Field type is found by matching the label to the localized string, not by a type value.
        if (label.equals(ApplicationDelegate.getString(R.string.Checkbox))) {
            RectF rect = new RectF(border, border, width, height);
            canvas.drawRoundRect(rect, r, r, createStrokePaint());
            Bitmap bm = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getCheckEmptyPath());
            canvas.drawBitmap(bm,
                    new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                    new Rect((int) rect.left + ApplicationDelegate.getDimen(R.dimen.e_sign_checkbox_padding),
                            (int) rect.top + ApplicationDelegate.getDimen(R.dimen.e_sign_checkbox_padding),
                            (int) rect.right - ApplicationDelegate.getDimen(R.dimen.e_sign_checkbox_padding),
                            (int) rect.bottom - ApplicationDelegate.getDimen(R.dimen.e_sign_checkbox_padding)), new Paint());
        } else {
            // Draws the shape with rounded corners on the provided canvas.
            RectF rect = new RectF(border, border, width, height);
            // Fill is the field color at 20% alpha (51 of 255), then the half-transparent stroke
            // is drawn on top.
            canvas.drawRoundRect(rect, r, r, createPaint(blendAlpha(0.2f, color), Paint.Style.FILL));
            canvas.drawRoundRect(rect, r, r, createStrokePaint());

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            // Text height follows the scaled field height, so the label grows and shrinks with the
            // zoom.
            paint.setTextSize(height * 0.75f);
            paint.setTextAlign(Paint.Align.CENTER);
            int xPos = (int) width / 2;
            // ascent is negative and descent positive, so this puts the text's vertical center on
            // the box center. E.g. height 40, ascent -28, descent 7: 20 + 10.5 gives a baseline of
            // 30.
            int yPos = (int) ((height / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
            canvas.drawText(label, xPos, yPos, paint);
        }
    }

    /**
     * Defines the dimensions for the shadow.
     * The size depends on the field type and is scaled by the current annotation scale.
     * The touch point is horizontally centered, at the anchor y-coordinate.
     *
     * @param size The shadow's bounding dimensions.
     * @param touch The touch point within the shadow.
     * @see View.DragShadowBuilder#onProvideShadowMetrics(Point, Point)
     */
    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // The framework calls this before onDrawShadow, which relies on the width and height set
        // here.
        float scale = AnnotationDataMgr.getInstance().getScale();
        scaleMatrix.setScale(scale, scale);

        width = getView().getWidth();
        height = ApplicationDelegate.getDimen(R.dimen.e_sign_field_default_height);
        // Width is a multiple of the default height: 5x for Signature and Date, 4x for Initials
        // and Text, square otherwise.
        if (label.equals(ApplicationDelegate.getString(R.string.Signature))) {
            width = height * 5;
        } else if (label.equals(ApplicationDelegate.getString(R.string.Initials))) {
            width = height * 4;
        } else if (label.equals(ApplicationDelegate.getString(R.string.Date))) {
            width = height * 5;
        } else if (label.equals(ApplicationDelegate.getString(R.string.Text))) {
            width = height * 4;
        } else {
            width = height;
        }

        // Packed as two (x, y) points for mapPoints. A pure scale multiplies each value by scale.
        // E.g. scale 1.5, height 30, Signature: 150x30 becomes 225x45.
        float[] pts = new float[] {width, height, textSize, textSize};
        scaleMatrix.mapPoints(pts);
        width = pts[0];
        height = pts[1];
        textSize = pts[2];

        int minBorder = 3;
        // The 3 extra pixels leave room for the stroke drawn along the right and bottom edges.
        size.set((int) width + minBorder, (int) height + minBorder);
        touch.set((int) width / 2, anchorY);
    }

    private Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Overrides the color's own alpha: 127 is about half opacity.
        paint.setAlpha(127);
        paint.setStrokeWidth(ApplicationDelegate.getDimen(R.dimen.e_sign_field_default_stroke_width));
        return paint;
    }

    /**
     * Replaces the color's alpha channel with alpha (0..1) times 255. E.g. 0.2 and 0xFF0066DE give
     * 0x330066DE.
     */
    private int blendAlpha(float alpha, int color) {
        alpha = Math.max(0, alpha);
        // Capped at 255 so the shifted value fits in the top byte and never spills into the RGB
        // bits.
        alpha = Math.min(255, alpha * 255);
        int a = (int) alpha;
        a = a << 24;
        color = color & 0x00FFFFFF;
        return color + a;
    }
}
