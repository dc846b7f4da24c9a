/*
 * Stores an open chain of points and draws it as connected straight lines, with the fill paint
 * first and the stroke paint over it. draw builds the path on first use. scale and translate edit
 * the points in place and then rebuild. addPoint leaves an existing path untouched until
 * generatePath runs again.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class SvgPolylineElement extends SvgElement {
    private ArrayList<PointF> points = new ArrayList<PointF>();

    public void addPoint(float x, float y) {
        PointF p = new PointF(x, y);
        points.add(p);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        return o;
    }

    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        SvgPolylineElement polylineElement = (SvgPolylineElement)element;
        // This is a deep copy: each PointF is duplicated, so edits to one element's points do not
        // affect the other.
        this.points = new ArrayList<PointF>();
        for (PointF p : polylineElement.getPoints()) {
            this.points.add(new PointF(p.x, p.y));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.canDraw()) {
            return;
        }
        // After this call path is non-null, since generatePath always assigns one.
        if (this.path == null) {
            this.generatePath();
        }
        Paint paint = getFillPaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }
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
        // The first point starts the contour and each later point adds a straight edge. Unlike the
        // polygon there is no close, so three points give two segments, not a triangle.
        boolean first = true;
        for (PointF p : getPoints()) {
            if (first) {
                this.path.moveTo(p.x, p.y);
                first = false;
            } else {
                this.path.lineTo(p.x, p.y);
            }
        }
        setPath(path);
    }

    public List<PointF> getPoints() {
        return this.points;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public Type getType() {
        return Type.svgPolyline;
    }

    /**
     * Returns null, so no SVG tag is produced for polylines.
     */
    @Override
    public String tagGenerate() {
        return null;
    }

    @Override
    public void scale(float factor) {
        super.scale(factor);
        for (PointF p : this.points) {
            p.x = p.x * factor;
            p.y = p.y * factor;
        }
        this.generatePath();
    }

    @Override
    public void translate(float x, float y) {
        for (PointF p : this.points) {
            p.x = p.x + x;
            p.y = p.y + y;
        }
        this.generatePath();
    }

}
