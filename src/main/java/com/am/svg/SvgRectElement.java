/*
 * Models an SVG rect with position, size and corner radii. It renders the rect as a stroked
 * Android path, lets the user resize it by dragging corner handles, and writes it out as an SVG
 * rect tag. getHandles exposes the four corners, and moveHandle matches the selected handle
 * against them, resizes, regenerates the path and moves the handle along. generatePath and
 * tagGenerate apply the same corner-radius clamp.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgRectElement extends SvgElement {

    private float x, y;
    private float width, height;
    private float rx, ry;

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        return o;
    }

    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        // Copies all six geometry fields. The cast throws ClassCastException for any other element
        // type.
        SvgRectElement rect = (SvgRectElement)element;
        this.x = rect.x;
        this.y = rect.y;
        this.width = rect.width;
        this.height = rect.height;
        this.rx = rect.rx;
        this.ry = rect.ry;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.canDraw()) {
            return;
        }
        if (this.path == null) {
            this.generatePath();
        }
        Paint paint;
        // Only the stroke paint is used, so the fill colour never reaches the canvas here, even
        // though svgAttributes writes it into the tag.
        paint = getStrokePaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }

    }

    @Override
    public void generatePath() {
        if (this.path == null) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }
        RectF rect = new RectF();
        rect.top = this.getY();
        rect.bottom = this.getY() + this.getHeight();
        rect.left = this.getX();
        rect.right = this.getX() + this.getWidth();
        // The radius is capped at half the shorter side minus one and floored at zero. For width
        // 100, height 40 and rx 30, this gives min(30, 19) = 19. ry is not used, so both corner
        // axes get the same radius.
        float min = java.lang.Math.min(rect.height(), rect.width());
        float r = java.lang.Math.min(this.getRx(), min / 2 - 1);
        if (r <= 0) {
            r = 0;
        }
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        setPath(path);
    }

    @Override
    public List<PointF> getHandles() {
        // Handles are listed top-left, bottom-left, top-right, bottom-right. moveHandle recognises
        // a handle only when it exactly equals one of these corners.
        List<PointF> polygon = new ArrayList<PointF>();
        PointF topLeftGrabPoint = new PointF(x, y);
        PointF bottomLeftGrabPoint = new PointF(x, y + height);
        PointF topRightGrabPoint = new PointF(x + width, y);
        PointF bottomRightGrabPoint = new PointF(x + width, y + height);
        polygon.add(topLeftGrabPoint);
        polygon.add(bottomLeftGrabPoint);
        polygon.add(topRightGrabPoint);
        polygon.add(bottomRightGrabPoint);
        return polygon;
    }

    /**
     * @return the height
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return the rx
     */
    public float getRx() {
        return rx;
    }

    /**
     * @return the ry
     */
    public float getRy() {
        return ry;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Rect;
    }

    @Override
    public Type getType() {
        return Type.svgRect;
    }

    /**
     * @return the width
     */
    public float getWidth() {
        return width;
    }

    /**
     * @return the x
     */
    public float getX() {
        return x;
    }

    /**
     * @return the y
     */
    public float getY() {
        return y;
    }

    @Override
    public void moveHandle(float x, float y) {
        // Dragging a corner moves only its two edges while the opposite corner stays fixed. For
        // x=10, y=10, width 50, height 30, moving the top-left handle from (10,10) to (5,8) gives
        // width 55, height 32, x=5, y=8, so the right edge stays at 60 and the bottom at 40. When
        // width or height is zero the corners coincide, and the earlier branch wins.
        if (mSelectedHandle.x == this.x && mSelectedHandle.y == this.y) {
            // Top Left
            width += (mSelectedHandle.x - x);
            height += (mSelectedHandle.y - y);
            this.x = x;
            this.y = y;
        } else if (mSelectedHandle.x == this.x && mSelectedHandle.y == (this.y + this.height)) {
            // Bottom Left
            width += (mSelectedHandle.x - x);
            height -= (mSelectedHandle.y - y);
            this.x = x;
        } else if (mSelectedHandle.x == (this.x + this.width) && mSelectedHandle.y == this.y) {
            // Top Right
            width -= (mSelectedHandle.x - x);
            height += mSelectedHandle.y - y;
            this.y = y;
        } else if (mSelectedHandle.x == (this.x + this.width)
                        && mSelectedHandle.y == (this.y + this.height)) {
            // Bottom Right
            width -= (mSelectedHandle.x - x);
            height -= (mSelectedHandle.y - y);
        }
        this.generatePath();
        // The handle moves to the drag point, which is exactly the new corner, so the next call
        // matches the same branch. If no corner matched, only the handle moves.
        mSelectedHandle.x = x;
        mSelectedHandle.y = y;
    }

    @Override
    public void scale(float factor) {
        // Scaling is about the origin, so position, radii and size all multiply. Factor 2 turns
        // x=10, width 50 into x=20, width 100.
        super.scale(factor);
        this.x = this.x * factor;
        this.y = this.y * factor;
        this.rx = this.rx * factor;
        this.ry = this.ry * factor;
        this.width = this.width * factor;
        this.height = this.height * factor;
        this.generatePath();
    }

    /**
     * @param height the height to set
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * @param rx the rx to set
     */
    public void setRx(float rx) {
        this.rx = rx;
    }

    /**
     * @param ry the ry to set
     */
    public void setRy(float ry) {
        this.ry = ry;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * @param x the x to set
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * @param y the y to set
     */
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String svgAttributes() {
        StringBuffer buf = new StringBuffer();
        String color = "none";
        String fillColor = "none";
        // A null colour stays "none". Otherwise only red, green and blue are written, and the
        // colour's own alpha is dropped.
        if (this.getStrokeColor() != null) {
            int r = Color.red(this.getStrokeColor());
            int g = Color.green(this.getStrokeColor());
            int b = Color.blue(this.getStrokeColor());
            color = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
        if (this.getFillColor() != null) {
            int r = Color.red(this.getFillColor());
            int g = Color.green(this.getFillColor());
            int b = Color.blue(this.getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
        // Locale.US keeps a dot as the decimal separator. Stroke alpha 128 gives opacity 0.501961.
        // Any cap other than ROUND is written as butt, the join is always round, and miterlimit
        // reuses the rounded stroke width.
        String s = String.format(
                        Locale.US,
                        "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                        fillColor,
                        color,
                        1.0 * this.getStrokeAlpha() / 255,
                        Math.round(this.getStrokeWidth()),
                        this.getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                        "round",
                        Math.round(this.getStrokeWidth()));
        buf.append(s);
        return buf.toString();
    }

    @Override
    public String tagGenerate() {
        String s = null;
        RectF rect = new RectF();
        rect.top = this.getY();
        rect.bottom = this.getY() + this.getHeight();
        rect.left = this.getX();
        rect.right = this.getX() + this.getWidth();
        // This is the same clamp as in generatePath, so the tag's rx and ry match the drawn
        // corners.
        float min = java.lang.Math.min(rect.height(), rect.width());
        float r = java.lang.Math.min(this.getRx(), min / 2 - 1);
        if (r <= 0) {
            r = 0;
        }
        // With both radii zero, the rx and ry attributes are left out. Otherwise the clamped r is
        // written for both. Every number is truncated toward zero by the int cast, so 10.9 becomes
        // 10.
        if (rx == 0 && ry == 0) {
            s = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                                    (int)x,
                                    (int)y,
                                    (int)width,
                                    (int)height,
                                    this.svgAttributes());
        } else {
            s = String.format(
                            Locale.US,
                            "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                            (int)x,
                            (int)y,
                            (int)r,
                            (int)r,
                            (int)width,
                            (int)height,
                            this.svgAttributes());
        }
        return s;
    }

    @Override
    public void translate(float x, float y) {
        // Only the origin moves; size and radii stay the same.
        this.x = this.x + x;
        this.y = this.y + y;
        this.generatePath();
    }

}
