/*
 * Renders an e-sign field as either a checkbox image inside a rounded outline or a filled,
 * outlined rounded box with a centered label whose text size shrinks to fit. Colors come from the
 * AnnotationDataMgr singleton, keyed by the wrapped element's unique id, and depend on the sign
 * stage and the declined state. draw and drawSelected pick their paints from builders that reuse
 * one cached Paint each and recolor it on every call, so every builder call must come right before
 * the draw that uses its paint. Only the upper right corner gets a resize handle, and moveHandle
 * resizes around the opposite corner.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * E-sign field element, drawn as a rounded box with a centered label, or as a checkbox.
 */
public class SvgSignElement extends SVGTextareaElement {
    /**
     * Source element whose unique id selects the field color and whose element type selects
     * checkbox or text box drawing.
     */
    private SvgElement element;
    private float cornerRadius;
    private boolean resizable = true;
    private Paint fieldPaint;
    /**
     * Read by createSignPaint outside sign stage 1; stays 0 until setBrandingColor is called, and
     * a value of -1 falls back to the manager's field color like the per-field color does.
     */
    private int brandingColor;
    private float resizeScale = 1.0f;

    /**
     * The corner radius is four times the screen density; auto truncation and vertical centering
     * are set on inherited text area state.
     */
    public SvgSignElement(SvgElement element) {
        this.element = element;
        cornerRadius = AnnotationDataMgr.getInstance().getDensity() * 4;
        mAutoTruncate = true;
        setVerticalCenter(true);
    }


    /**
     * Clamps a * 255 to 0..255, shifts it into the top byte and adds the low 24 bits of rgb; the
     * two never overlap, so the sum is a bitwise merge. For a = 0.85, (int) 216.75 = 216 = 0xD8,
     * so rgb 0xFF3366CC becomes 0xD83366CC.
     */
    private int withAlpha(final float a, final int rgb) {
        final int alpha = (Math.min(255, Math.max(0, (int) (a * 255))) << 24);
        final int opaque = rgb & 0xFFFFFF;
        return alpha + opaque;
    }

    /**
     * Builds fieldPaint on the first call and recolors it on every call. createFieldPaint shares
     * the same paint and recolors it too.
     */
    private Paint createSignPaint() {
        if (fieldPaint == null) {
            fieldPaint = new Paint();
        }
        {
            // getFieldColor returns -1 when the field has no color of its own, which the ternary
            // below replaces with the manager's default.
            int color =
                    getFieldColor(element.getUniqueId());

            // outside sign stage 1 the branding color is used instead of the field color
            if (AnnotationDataMgr.getInstance().getSignStage() != 1)
                color = brandingColor;
            fieldPaint.setColor(
                    color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color);


            fieldPaint.setAntiAlias(true);
            fieldPaint.setStyle(Paint.Style.STROKE);
            // Set after setColor so it replaces the chosen color's alpha with 127, about half
            // opacity.
            fieldPaint.setAlpha(127);
            fieldPaint.setStrokeWidth(
                    AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(
                            R.dimen.e_sign_field_default_stroke_width));
        }
        return fieldPaint;
    }


    /**
     * Same outline paint as createSignPaint but always uses the field color, never the branding
     * color; draw uses this one.
     */
    private Paint createFieldPaint() {
        if (fieldPaint == null) {
            fieldPaint = new Paint();
        }
        {
            int color =
                    getFieldColor(element.getUniqueId());
            fieldPaint.setColor(
                    color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color);
            fieldPaint.setAntiAlias(true);
            fieldPaint.setStyle(Paint.Style.STROKE);
            fieldPaint.setAlpha(127);
            fieldPaint.setStrokeWidth(
                    AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(
                            R.dimen.e_sign_field_default_stroke_width));
        }
        return fieldPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = getBounds();
        int rectCorner = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(
                R.dimen.e_sign_field_default_corner);

        // element type 100 is drawn as a checkbox
        if (element.getElementType() == 100) {
            // In the checkbox case the outline is the only shape drawn under the bitmap; there is
            // no fill.
            canvas.drawRoundRect(rect, rectCorner, rectCorner, createFieldPaint());

            int paddingCheckBox = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_checkbox_padding);

            // The empty checkbox image is decoded from the manager's file path and scaled into the
            // bounds inset by the padding on all sides, e.g. bounds (0, 0, 40, 40) with padding 4
            // give (4, 4, 36, 36).
            Bitmap checkBitmap = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getCheckEmptyPath());
            Rect src = new Rect(0, 0, checkBitmap.getWidth(), checkBitmap.getHeight());
            Rect dst = new Rect((int) rect.left + paddingCheckBox, (int) rect.top + paddingCheckBox, (int) rect.right - paddingCheckBox, (int) rect.bottom - paddingCheckBox);
            canvas.drawBitmap(checkBitmap, src, dst, new Paint());
        } else {
            // Fill first, then the outline on top, so the fill does not cover the stroke.
            canvas.drawRoundRect(rect, rectCorner, rectCorner, getEditPaint());
            canvas.drawRoundRect(getBounds(), rectCorner, rectCorner,
                    createFieldPaint());
            Paint paint = geTextPaint();

            float x = rect.left + (rect.right - rect.left) / 2;
            // Puts the text's visual middle on the box center: ascent is negative and descent
            // positive, so with center 50, ascent -20 and descent 6 the baseline is 50 - (-14 / 2)
            // = 57. The x value is the center because the text paint aligns to CENTER.
            float y = rect.top + (rect.bottom - rect.top) / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(getLabel(), x, y, paint);
        }
    }

    /**
     * Draws one handle bitmap centered on each point from getHandles, decoding the drawable for
     * every point.
     */
    @Override
    protected void drawSelectPoint(Canvas canvas) {
        // no select point in sign stage 3
        if (AnnotationDataMgr.getInstance().getSignStage() == 3)
            return;

        List<PointF> handlePoints = getHandles();
        if (handlePoints != null) {
            for (PointF p : handlePoints) {
                Bitmap handlerBitmap = BitmapFactory.decodeResource(
                        AnnotationDataMgr.getInstance().getResources(),
                        R.drawable.resize_handler);
                canvas.drawBitmap(handlerBitmap, p.x - handlerBitmap.getWidth() / 2,
                        p.y - handlerBitmap.getHeight() / 2, new Paint());
            }
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {
        RectF rect = getBounds();
        int rectCorner = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(
                R.dimen.e_sign_field_default_corner);

        int paddingCheckBox = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_checkbox_padding);
        //draw outer round rect
        canvas.drawRoundRect(getBounds(), rectCorner, rectCorner, createSignPaint());

        if (element.getElementType() == 100) {
            Bitmap checkBitmap = BitmapFactory.decodeFile(AnnotationDataMgr.getInstance().getCheckEmptyPath());
            Rect src = new Rect(0, 0, checkBitmap.getWidth(), checkBitmap.getHeight());
            Rect dst = new Rect((int) rect.left + paddingCheckBox, (int) rect.top + paddingCheckBox, (int) rect.right - paddingCheckBox, (int) rect.bottom - paddingCheckBox);

            canvas.drawBitmap(checkBitmap, src, dst, new Paint());
        } else {
            //draw background
            canvas.drawRoundRect(getBounds(), rectCorner, rectCorner, getEditPaint2());
            //draw round rect
            canvas.drawRoundRect(getBounds(), rectCorner, rectCorner, createSignPaint());
            Paint paint = geTextPaint();

            float x = rect.left + (rect.right - rect.left) / 2;
            float y = rect.top + (rect.bottom - rect.top) / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(getLabel(), x, y, paint);
        }

        //draw resize handles
        drawSelectPoint(canvas);
    }

    /**
     * Returns a new Paint on every call, so callers can change it freely. The label color depends
     * only on the declined state.
     */
    public Paint geTextPaint() {
        Paint paint = new Paint();
        if (AnnotationDataMgr.getInstance().isDeclined()) {
            paint.setColor(Color.parseColor("#BCC2CC"));
        } else {
            paint.setColor(Color.BLACK);
        }
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts at three quarters of the height and drops by 2 until the label measures narrower
        // than the width, or the size reaches 2 or less.
        float textSize = height * 0.75f;
        // shrink the text until the label fits into the field width
        while (true) {
            paint.setTextSize(textSize);
            if (paint.measureText(getLabel()) < width || textSize <= 2)
                break;
            textSize -= 2;
        }
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Get the bounds based on the path
     *
     * @return RectF of the bounding box
     */
    @Override
    public RectF getBounds() {
        // Builds the path on first use; if it is still null afterwards the result is an empty rect
        // at the origin.
        if (path == null) {
            generatePath();
        }
        RectF rect = new RectF();
        if (path != null)
            path.computeBounds(rect, true);

        // With a stroke color set, the rect grows by strokeWidth on every side so the stroke falls
        // inside the bounds.
        if (getStrokeColor() != null)
            rect.inset(-strokeWidth, -strokeWidth);
        return rect;
    }

    @Override
    protected Paint getEditPaint() {
        // The paint is created once with alpha 0.85 over the manager's field color, then recolored
        // on each call below.
        if (mEditPaint == null) {
            mEditPaint = new Paint();
            mEditPaint.setAntiAlias(true);
            mEditPaint.setStyle(Paint.Style.FILL);
            mEditPaint.setColor(withAlpha(0.85f, AnnotationDataMgr.getInstance().getFieldColor()));
        }


        // A declined document overrides the field color with a fixed fill, and that fill has no
        // alpha applied.
        if (AnnotationDataMgr.getInstance().isDeclined()) {
            mEditPaint.setColor(Color.parseColor("#F0F2F5"));
        } else {
            int color =
                    getFieldColor(element.getUniqueId());
            mEditPaint.setColor(withAlpha(0.85f,
                    color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color));
        }

        return mEditPaint;
    }

    /**
     * Recolors the same mEditPaint object as getEditPaint, so whichever of the two ran last
     * decides the color; each draw path calls its own builder right before drawing.
     */
    protected Paint getEditPaint2() {
        if (mEditPaint == null) {
            mEditPaint = new Paint();
            mEditPaint.setAntiAlias(true);
            mEditPaint.setStyle(Paint.Style.FILL);
            mEditPaint.setColor(withAlpha(0.85f, AnnotationDataMgr.getInstance().getFieldColor()));
        }

        if (AnnotationDataMgr.getInstance().isDeclined()) {
            mEditPaint.setColor(Color.parseColor("#F0F2F5"));
        } else {
            int color =
                    getFieldColor(element.getUniqueId());
            mEditPaint.setColor(withAlpha(0.2f,
                    color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color));
        }

        return mEditPaint;
    }

    @Override
    public List<PointF> getHandles() {
        // Never null. The list is empty when not resizable, in sign stage 2, or for checkboxes;
        // otherwise it holds one handle at the upper right corner (posX + width, posY).
        List<PointF> points = new ArrayList<PointF>();
        if (!resizable)
            return points;
        // no resize point in sign stage 2 or for checkboxes
        if (AnnotationDataMgr.getInstance().getSignStage() == 2 || element.getElementType() == 100)
            return points;

        // This point equals the third corner tested in moveHandle, so dragging it takes that
        // branch.
        PointF pointRB = new PointF(posX + width, posY);
        points.add(pointRB);
        return points;
    }

    @Override
    protected Paint getStrokePaint() {
        // Created once with a 3 × density stroke, then its color is set on every call according to
        // whether the field is active.
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 3);
            mStrokePaint.setColor(Color.parseColor("#5392FF"));
        }

        if (isActive(element.getUniqueId())) {
            mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 3);
            mStrokePaint.setColor(Color.parseColor("#5392FF"));
        } else {
            mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 3);
            mStrokePaint.setColor(Color.parseColor("#1F2126"));
        }
        return mStrokePaint;
    }


    @Override
    public void moveHandle(float x, float y) {

        // Picks the corner whose coordinates exactly equal the selected handle, then updates the
        // extents so the opposite corner stays put. Moving from (posX + width, posY) = (100, 50)
        // to (110, 40) grows width and height by 10 each and sets posY to 40.
        if (mSelectedHandle.x == posX && mSelectedHandle.y == posY) {
            //posX, posY
            width = width + mSelectedHandle.x - x;
            height = height + mSelectedHandle.y - y;

            posX = x;
            posY = y;
        } else if (mSelectedHandle.x == posX && mSelectedHandle.y == posY + height) {
            //posX, posY + height
            width = width + mSelectedHandle.x - x;
            height = height - mSelectedHandle.y + y;

            posX = x;

        } else if (mSelectedHandle.x == posX + width && mSelectedHandle.y == posY) {
            //posX + width, posY
            width = width - mSelectedHandle.x + x;
            height = height + mSelectedHandle.y - y;

            posY = y;
        } else if (mSelectedHandle.x == posX + width && mSelectedHandle.y == posY + height) {
            //posX + width, posY + height
            width = width - mSelectedHandle.x + x;
            height = height - mSelectedHandle.y + y;

        }

        // Rebuilds the path from the new position and size so getBounds reflects the resize.
        generatePath();

        // Storing the new point keeps the corner test true on the next call: in the (posX + width,
        // posY) branch the new posX + width equals old posX + old width - old handle x + x, which
        // is x.
        mSelectedHandle.x = x;
        mSelectedHandle.y = y;
    }

    /**
     * The signature element calls this with the selected stroke color before drawSelected.
     */
    public void setBrandingColor(int color) {
        this.brandingColor = color;
    }

    @Override
    public void setContents(String contents) {
        super.setContents(contents);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    /**
     * SvgSignSignatureElement passes its accumulated scale factor here after each resize.
     */
    public void setResizeScale(float scale) {
        resizeScale = scale;
    }
}
