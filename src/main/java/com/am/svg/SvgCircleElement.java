/*
 * Holds a circle as a center and radius and turns it into a clockwise Path for drawing.
 * generatePath rebuilds the path from cx, cy and r; scale and translate change those values and
 * then rebuild, and draw builds the path on first use.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * <circle style="stroke:#ffe000;stroke-width:5.2039;stroke-opacity:0.0000;fill:#0000ff" cx="427.36" cy="119.72" r="109.61"/>
 */
public class SvgCircleElement extends SvgElement {
    /**
     * Center and radius, in the same coordinates the path is drawn in.
     */
    private float cx;
    private float cy;
    private float r;

    /**
     * Makes a new circle and fills it through copyWithElement.
     */
    public SvgCircleElement copy()
    {
        SvgCircleElement element = new SvgCircleElement();
        element.copyWithElement(this);
        return element;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object aObject = super.clone();
        return aObject;
    }

    @Override
    public String tagGenerate() {
        return null;
    }

    @Override
    public Type getType() {return Type.svgCircle;}

    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        SvgCircleElement circleElement = (SvgCircleElement)element;
        cx = circleElement.cx;
        cy = circleElement.cy;
        r = circleElement.r;
    }

    @Override
    public void generatePath() {
        // Reuses the existing Path with rewind instead of allocating a new one on every rebuild.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.addCircle(getCx(), getCy(), getR(), Path.Direction.CW);
        setPath(path);
    }

    @Override
    public void draw (Canvas canvas) {
        if (!canDraw())
            return;

        if (path == null)
            generatePath();
        if (path != null) {
            // Fill is drawn before stroke so the outline sits on top; either step is skipped when
            // its paint is null.
            Paint fillPaint = getFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            Paint strokePaint = getStrokePaint();
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }

    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getR() {
        return r;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public void setR(float r) {
        this.r = r;
    }

    /**
     * Scales the center and radius about the origin; center (10,20) and r 5 with factor 2 give
     * center (20,40) and r 10.
     */
    @Override
    public void scale(float factor) {
        super.scale(factor);
        cx *= factor;
        cy *= factor;
        r *= factor;
        generatePath();
    }

    /**
     * Only the center moves; the radius is unchanged.
     */
    @Override
    public void translate(float x, float y) {
        cx += x;
        cy += y;

        generatePath();
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }
}
