/*
 * Keeps a list of input points and rebuilds a smoothed path from them whenever they change.
 * generatePath turns the points into move, line and quadratic segments, then calls the superclass
 * generatePath. addPoint, scale and translate each change mPoints and then regenerate, so the
 * segments follow the latest points.
 */
package com.am.svg;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;

public class SvgPointsElement extends SvgPathElement {
    public List<PointF> mPoints = new ArrayList<PointF>();

    public void addPoint(float x, float y) {
        PointF p = new PointF(x, y);
        // Each added point triggers a full rebuild over all points.
        mPoints.add(p);
        this.generatePath();
    }

    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        this.mPoints = new ArrayList<>();
        // The cast throws ClassCastException for any other element type. Fresh PointF copies keep
        // later edits to either element apart.
        for (PointF p : ((SvgPointsElement)element).mPoints) {
            this.mPoints.add(new PointF(p.x, p.y));
        }
    }

    @Override
    public void generatePath() {
        if (path != null) {
            this.path.reset();
        } else {
            this.path = new Path();
        }
        this.path.reset();
        this.segments.clear();
        PointF firstPoint = null, currPoint = null, nextPoint = null;
        int size = this.mPoints.size();
        if (size >= 1) {
            currPoint = this.mPoints.get(0);
        }
        // A single point yields a move and a line to the same spot, giving a zero-length stroke
        // rather than nothing.
        if (this.mPoints.size() == 1) {
            SvgPathSegMoveTo moveTo = new SvgPathSegMoveTo(currPoint.x, currPoint.y);
            SvgPathSegLineTo lineTo = new SvgPathSegLineTo(currPoint.x, currPoint.y);
            moveTo.generateSvgString();
            lineTo.generateSvgString();
            segments.add(moveTo);
            segments.add(lineTo);
        } else if (this.mPoints.size() == 2) {
            firstPoint = this.mPoints.get(0);
            SvgPathSegMoveTo moveTo = new SvgPathSegMoveTo(firstPoint.x, firstPoint.y);
            nextPoint = this.mPoints.get(1);
            SvgPathSegLineTo lineTo = new SvgPathSegLineTo(nextPoint.x, nextPoint.y);
            segments.add(moveTo);
            segments.add(lineTo);
        } else if (this.mPoints.size() > 2) {
            SvgPathSegMoveTo moveTo0 = new SvgPathSegMoveTo(currPoint.x, currPoint.y);
            segments.add(moveTo0);
            // Each quadratic uses the current point as its control and ends at
            // GraphicsUtil.midPoint of the next and current points. For points A, B, C this gives
            // M A, then Q with control A ending at midPoint(B,A), then Q with control B ending at
            // midPoint(C,B).
            for (int i = 1; i < size; ++i) {
                nextPoint = this.mPoints.get(i);
                PointF mid = GraphicsUtil.midPoint(nextPoint, currPoint);
                SvgPathSegCurveToQuadratic q = new SvgPathSegCurveToQuadratic(mid.x, mid.y, currPoint.x, currPoint.y);
                q.generateSvgString();
                segments.add(q);
                currPoint = nextPoint;
            }
        }
        super.generatePath();
    }

    @Override
    public void scale(float factor) {
        super.scale(factor);
        for (PointF p : this.mPoints) {
            p.x = p.x * factor;
            p.y = p.y * factor;
        }
        this.generatePath();
    }

    @Override
    public void translate(float x, float y) {
        for (PointF p : this.mPoints) {
            p.x = p.x + x;
            p.y = p.y + y;
        }
        this.generatePath();
    }
    @Override
    Paint getFillPaint() {
        return null;
    }
}
