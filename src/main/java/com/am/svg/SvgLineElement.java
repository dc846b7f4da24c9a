/*
 * Models an SVG line annotation between two endpoints, drawn with the superclass's stroke paint.
 * Translate, scale and handle drags update the endpoints and then rebuild the cached Path, which
 * draw also builds if it is missing. getHandles offers the two endpoints for dragging, and
 * moveHandle finds the one being dragged by comparing the selected handle's coordinates with them.
 * svgAttributes and tagGenerate turn the line, its colours and its stroke settings into SVG
 * markup.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgLineElement extends SvgElement {
    private float x1, y1;
    private float x2, y2;

    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; the four float endpoints are copied by value.
        return super.clone();
    }

    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        // The cast throws ClassCastException for elements that are not lines.
        SvgLineElement lineElement = (SvgLineElement) element;
        this.x1 = lineElement.x1;
        this.x2 = lineElement.x2;
        this.y1 = lineElement.y1;
        this.y2 = lineElement.y2;
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is built on the first draw that canDraw allows.
        if (!this.canDraw())
            return;

        if (this.path == null) {
            this.generatePath();
        }

        //draw stroke color
        Paint p = getStrokePaint();
        // A null stroke paint means nothing is drawn.
        if (p != null) {
            canvas.drawPath(this.path, p);
        }
    }

    public void generatePath() {
        if (null == this.path) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }
        this.path.moveTo(getX1(), getY1());
        this.path.lineTo(getX2(), getY2());

        this.setPath(this.path);
    }

    @Override
    public List<PointF> getHandles() {
        // The handles are new PointF copies, so editing them does not move the line.
        List<PointF> po = new ArrayList<PointF>();
        po.add(new PointF(x1, y1));
        po.add(new PointF(x2, y2));
        return po;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Line;
    }

    public Type getType() {
        return SvgElement.Type.svgLine;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    @Override
    public void moveHandle(float toX, float toY) {
        Log.d("SvgLineElement", "currentHandle: " + mSelectedHandle);
        Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: toX = [" + toX + "], toY = [" + toY + "]");
        // An exact float match decides which end moves; if both ends coincide the first wins, and
        // if neither matches only the path is rebuilt. Updating mSelectedHandle afterwards keeps
        // it equal to the moved end for the next call.
        if (mSelectedHandle.x == x1 && mSelectedHandle.y == y1) {
            x1 = toX;
            y1 = toY;
        } else if (mSelectedHandle.x == x2 && mSelectedHandle.y == y2) {
            x2 = toX;
            y2 = toY;
        }
        generatePath();
        mSelectedHandle.x = toX;
        mSelectedHandle.y = toY;
    }

    public void scale(float scaleRatio) {
        // Endpoints scale about the origin after the superclass's own scaling.
        super.scale(scaleRatio);
        this.x1 *= scaleRatio;
        this.y1 *= scaleRatio;
        this.x2 *= scaleRatio;
        this.y2 *= scaleRatio;
        this.generatePath();
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public String svgAttributes() {
        StringBuffer sb = new StringBuffer();
        Integer highLightStrokeColor = getStrokeColor();

        // highlightColor carries the fill colour; either value stays "none" when its colour is
        // null. The colours' alpha is dropped, and stroke opacity is alpha/255, so 128 gives
        // 0.501961.
        String highlightColor = "none";
        String strokeColor = "none";
        if (highLightStrokeColor != null) {
            int r = Color.red(highLightStrokeColor);
            int g = Color.green(highLightStrokeColor);
            int b = Color.blue(highLightStrokeColor);
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        if (getFillColor() != null) {
            int r = Color.red(getFillColor());
            int g = Color.green(getFillColor());
            int b = Color.blue(getFillColor());
            highlightColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }


        // stroke-miterlimit reuses the stroke width truncated to int.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                highlightColor, strokeColor, getStrokeAlpha() * 1.0 / 255, ((int) (getStrokeWidth())), (getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt"), "round", (int) getStrokeWidth()));
        return sb.toString();
    }

    public String tagGenerate() {
        StringBuffer sb = new StringBuffer();
        sb.append("<line ");
        // %.0f rounds to whole numbers, so 12.5 gives "13".
        sb.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ", x1, y1));
        sb.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", x2, y2));
        sb.append(this.svgAttributes());
        sb.append(" />");

        return sb.toString();

    }

    public String toString() {
        return "uniqueId = " + getUniqueId() + " isHidden: " + this.isHidden() + " Line: [" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
    }

    public void translate(float dx, float dy) {
        // Both ends move by the same offset, so length and angle are kept.
        this.x1 += dx;
        this.y1 += dy;
        this.x2 += dx;
        this.y2 += dy;
        this.generatePath();
    }

}
