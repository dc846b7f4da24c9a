/*
 * Holds a vector path as an ordered list of segments (move, line, cubic, quadratic, arc, close)
 * and turns it into a cached Android Path for drawing, hit testing, moving, scaling, handle-driven
 * reshaping, deep copying and export as an SVG path tag. The segment list is the source of truth;
 * translate and scale edit it and then rebuild the cached path through generatePath, while draw
 * builds the path lazily only when none exists yet. dragAdjustByOffset edits segment coordinates
 * without calling generatePath itself. Arc segments are drawn, and exported when they give no
 * string of their own, as straight lines to their end point.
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A path shape whose geometry lives in its segments and whose rendering uses the inherited path,
 * paint and bounds state.
 */
public class SvgPathElement extends SvgElement {
    /**
     * Starts as a copy-on-write list, so iterating it while another caller appends does not throw;
     * copyWithElement and setSegments replace it with whatever list they build or receive.
     */
    protected List<SvgPathSeg> segments = new CopyOnWriteArrayList<>();
    /**
     * When true, generatePath appends one extra close after all segments, whether or not a close
     * segment is already in the list.
     */
    private boolean closed = false;

    public SvgPathElement() {
        super();
    }

    /**
     * Appends at the end of the list; the cached path is not rebuilt here, and draw only rebuilds
     * it when the path is null.
     */
    public void addSegment(SvgPathSeg segment) {
        segments.add(segment);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone gives a shallow copy that would share the segment list; copyWithElement then
        // gives the clone its own freshly built segment objects. Any exception from that copy is
        // printed and swallowed, so the clone is still returned, possibly sharing segments with
        // this element.
        SvgElement clone = (SvgElement) super.clone();
        if (clone != null) {
            try {
                clone.copyWithElement(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clone;
    }

    /**
     * Hit testing uses only the bounding rectangle from getBounds in both branches, so a point
     * inside the box but off the drawn outline still counts as inside. A null point returns false.
     */
    @Override
    public boolean containsPoint(PointF point) {
        if (point == null) return false;
        if (path == null) {
            //no path ;just test rectangle
            RectF r = getBounds();
            return r.contains(point.x, point.y);
        } else {
            RectF r = getBounds();
            return r.contains(point.x, point.y);
        }
    }

    /**
     * The source must be an SvgPathElement, or the cast below throws ClassCastException. Each
     * segment is rebuilt by type from its getters, so the copy never shares segment objects with
     * the source. A type not handled in the switch leaves clone null and is dropped from the copy.
     */
    @Override
    public void copyWithElement(SvgElement e) {
        super.copyWithElement(e);
        SvgPathElement svgPathElement = (SvgPathElement) e;
        List<SvgPathSeg> clonedSegs = new ArrayList<>();
        for (SvgPathSeg seg : svgPathElement.segments) {
            SvgPathSeg clone = null;
            switch (seg.getType()) {
                case arcTo:
                    SvgPathSegArcTo arcTo = (SvgPathSegArcTo) seg;
                    clone = new SvgPathSegArcTo(arcTo.getX(),
                            arcTo.getY(),
                            arcTo.getRx(),
                            arcTo.getRy(),
                            arcTo.getXAxisRotation(),
                            arcTo.isLargeArcFlag(),
                            arcTo.isSweepFlag());
                    break;
                case close:
                    clone = new SvgPathSegClose();
                    break;
                case curveToCubic:
                    SvgPathSegCurveToCubic cubic = (SvgPathSegCurveToCubic) seg;
                    clone = new SvgPathSegCurveToCubic(
                            cubic.getX(),
                            cubic.getY(),
                            cubic.getX1(),
                            cubic.getY1(),
                            cubic.getX2(),
                            cubic.getY2());
                    break;
                case curveToQuadratic:
                    SvgPathSegCurveToQuadratic curveToQuadratic = (SvgPathSegCurveToQuadratic) seg;
                    clone = new SvgPathSegCurveToQuadratic(
                            curveToQuadratic.getX(),
                            curveToQuadratic.getY(),
                            curveToQuadratic.getX1(),
                            curveToQuadratic.getY1());
                    break;
                case lineTo:
                    SvgPathSegLineTo lineTo = (SvgPathSegLineTo) seg;
                    clone = new SvgPathSegLineTo(lineTo.getX(), lineTo.getY());
                    break;
                case moveTo:
                    SvgPathSegMoveTo moveTo = (SvgPathSegMoveTo) seg;
                    clone = new SvgPathSegMoveTo(moveTo.getX(), moveTo.getY());
                    break;
                default:
                    break;
            }
            if (clone != null) {
                clonedSegs.add(clone);
            }
        }
        // The copy's segments end up in a plain ArrayList, not a copy-on-write list.
        segments = clonedSegs;
        closed = svgPathElement.closed;
    }

    /**
     * Reshapes the path for a drag on one selection handle. A drag inside the shape just moves it.
     * A corner or edge handle first passes a guard that ignores the drag when the box would shrink
     * to 2 units or less. Each point is then moved by dx and dy scaled by weights taken from its
     * position inside oldBounds. Any other touch phase returns with nothing changed.
     */
    @Override
    public void dragAdjustByOffset(RectF oldBounds, float dx, float dy, PageSVGElement.DetailTouchPhase details) {
        // A drag inside the shape moves every point by the same offset, and translate also
        // rebuilds the path.
        if (details == PageSVGElement.DetailTouchPhase.TouchInsideHandle) {
            translate(dx, dy);
            return;
        } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle ||
                details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle ||
                details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle) {
            // Middle-left doubles dy and upper-middle doubles dx, and the doubled values are used
            // both in the size guard and in the point moves below.
            if (details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) dy *= 2;
            if (details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle) dx *= 2;

            // Ignores the drag only when it shrinks the box past the limit. For example, width 3
            // and dx 2 gives 1, at or below 2, with dx > 0, so it returns. A drag that grows the
            // box always passes.
            if ((oldBounds.width() - dx <= 2f || oldBounds.height() - dy <= 2f)
                    && (dx > 0 || dy > 0)) {
                return;
            }
        } else if (details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle
                || details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle) {
            // Only middle-right doubles dy. Here the box narrows when dx is negative and gets
            // shorter when dy is positive, so those are the directions the guard blocks.
            if (details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) dy *= 2;
            if ((oldBounds.width() + dx <= 2f || oldBounds.height() - dy <= 2f)
                    && (dx < 0 || dy > 0)) {
                return;
            }
        } else if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle ||
                details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
            // The lower handles shrink the box for dx > 0 or dy < 0; lower-middle doubles dx
            // before the check.
            if (PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle == details) dx *= 2;

            if ((oldBounds.width() - dx <= 2f || oldBounds.height() + dy <= 2f)
                    && (dx > 0 || dy < 0)) {
                return; // bounds is too small
            }
        } else {
            // Phases other than the handles listed above leave the geometry untouched.
            return;
        }

        // Scratch weights recomputed for every point from its own coordinates and oldBounds. A
        // point outside oldBounds gets a weight outside 0..1. A zero width or height makes the
        // float division give infinity or NaN instead of throwing.
        float ratioX = 0;
        float ratioY = 0;

        for (SvgPathSeg seg : segments) {

            switch (seg.getType()) {
                // A move point is weighted like any other vertex; the weight formulas are chosen
                // by handle group.
                case moveTo:
                    SvgPathSegMoveTo s1 = (SvgPathSegMoveTo) seg;

                    if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                        // For the lower handles, ratioX equals (oldBounds.right - x) / width, and
                        // ratioY equals (y - top) / height, which rises from 0 at the top edge to
                        // 1 at the bottom.
                        ratioX = 1 - ((s1.getX() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s1.getY() - oldBounds.top)) / oldBounds.height());
                        s1.setX(s1.getX() + ratioX * dx);
                        s1.setY(s1.getY() + ratioY * dy);
                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {
                        // For the left or top handles, both weights fall from 1 at the left or top
                        // edge to 0 at the opposite edge. With left 0, width 100, x 25 and dx 10,
                        // ratioX is 0.75 and x becomes 32.5, while a point on the right edge stays
                        // put.
                        ratioX = (oldBounds.width() - (s1.getX() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s1.getY() - oldBounds.top)) / oldBounds.height();
                        s1.setX(s1.getX() + ratioX * dx);
                        s1.setY(s1.getY() + ratioY * dy);
                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {
                        // For the right handles, ratioX rises from 0 at the left edge to 1 at the
                        // right edge, and ratioY falls from 1 at the top to 0 at the bottom, as in
                        // the upper-left case.
                        ratioX = (s1.getX() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s1.getY() - oldBounds.top)) / oldBounds.height();
                        s1.setX(s1.getX() + ratioX * dx);
                        s1.setY(s1.getY() + ratioY * dy);
                    }

                    break;
                // Line end points use the same three weight formulas as move points.
                case lineTo:
                    SvgPathSegLineTo s2 = (SvgPathSegLineTo) seg;
                    if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                        ratioX = 1 - ((s2.getX() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s2.getY() - oldBounds.top)) / oldBounds.height());

                        s2.setX(s2.getX() + ratioX * dx);
                        s2.setY(s2.getY() + ratioY * dy);

                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {
                        ratioX = (oldBounds.width() - (s2.getX() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s2.getY() - oldBounds.top)) / oldBounds.height();
                        s2.setX(s2.getX() + ratioX * dx);
                        s2.setY(s2.getY() + ratioY * dy);
                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {
                        ratioX = (s2.getX() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s2.getY() - oldBounds.top)) / oldBounds.height();
                        s2.setX(s2.getX() + ratioX * dx);
                        s2.setY(s2.getY() + ratioY * dy);
                    }

                    break;
                // All three points of a cubic move: the end point and both control points. Each
                // gets its own weight, so the curve's shape stretches with the box and not only
                // its end.
                case curveToCubic:
                    SvgPathSegCurveToCubic s3 = (SvgPathSegCurveToCubic) seg;

                    if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                        ratioX = 1 - ((s3.getX() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s3.getY() - oldBounds.top)) / oldBounds.height());
                        s3.setX(s3.getX() + ratioX * dx);
                        s3.setY(s3.getY() + ratioY * dy);

                        ratioX = 1 - ((s3.getX1() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s3.getY1() - oldBounds.top)) / oldBounds.height());
                        s3.setX1(s3.getX1() + ratioX * dx);
                        s3.setY1(s3.getY1() + ratioY * dy);

                        ratioX = 1 - ((s3.getX2() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s3.getY2() - oldBounds.top)) / oldBounds.height());
                        s3.setX2(s3.getX2() + ratioX * dx);
                        s3.setY2(s3.getY2() + ratioY * dy);
                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {

                        ratioX = (oldBounds.width() - (s3.getX() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s3.getY() - oldBounds.top)) / oldBounds.height();
                        s3.setX(s3.getX() + ratioX * dx);
                        s3.setY(s3.getY() + ratioY * dy);

                        ratioX = (oldBounds.width() - (s3.getX1() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s3.getY1() - oldBounds.top)) / oldBounds.height();
                        s3.setX1(s3.getX1() + ratioX * dx);
                        s3.setY1(s3.getY1() + ratioY * dy);

                        ratioX = (oldBounds.width() - (s3.getX2() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s3.getY2() - oldBounds.top)) / oldBounds.height();
                        s3.setX2(s3.getX2() + ratioX * dx);
                        s3.setY2(s3.getY2() + ratioY * dy);
                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {

                        ratioX = (s3.getX() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() -
                                (s3.getY() - oldBounds.top)) / oldBounds.height();
                        s3.setX(s3.getX() + ratioX * dx);
                        s3.setY(s3.getY() + ratioY * dy);

                        ratioX = (s3.getX1() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() -
                                (s3.getY1() - oldBounds.top)) / oldBounds.height();
                        s3.setX1(s3.getX1() + ratioX * dx);
                        s3.setY1(s3.getY1() + ratioY * dy);

                        ratioX = (s3.getX2() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() -
                                (s3.getY2() - oldBounds.top)) / oldBounds.height();
                        s3.setX2(s3.getX2() + ratioX * dx);
                        s3.setY2(s3.getY2() + ratioY * dy);
                    }
                    break;
                // Only the quadratic end point moves here; its control point x1,y1 keeps its old
                // position.
                case curveToQuadratic:
                    SvgPathSegCurveToQuadratic s4 = (SvgPathSegCurveToQuadratic) seg;
                    if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                        ratioX = 1 - ((s4.getX() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s4.getY() - oldBounds.top)) / oldBounds.height());

                        s4.setX(s4.getX() + ratioX * dx);
                        s4.setY(s4.getY() + ratioY * dy);


                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {

                        ratioX = (oldBounds.width() - (s4.getX() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s4.getY() - oldBounds.top)) / oldBounds.height();
                        s4.setX(s4.getX() + ratioX * dx);
                        s4.setY(s4.getY() + ratioY * dy);


                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {


                        ratioX = (s4.getX() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() -
                                (s4.getY() - oldBounds.top)) / oldBounds.height();
                        s4.setX(s4.getX() + ratioX * dx);
                        s4.setY(s4.getY() + ratioY * dy);

                    }
                    break;
                // Only the arc end point moves; its radii, rotation and flags are not scaled by
                // the drag.
                case arcTo:
                    SvgPathSegArcTo s5 = (SvgPathSegArcTo) seg;
                    if (details == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                        ratioX = 1 - ((s5.getX() - oldBounds.left) / oldBounds.width());
                        ratioY = 1 - ((oldBounds.height() - (s5.getY() - oldBounds.top)) / oldBounds.height());

                        s5.setX(s5.getX() + ratioX * dx);
                        s5.setY(s5.getY() + ratioY * dy);


                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {

                        ratioX = (oldBounds.width() - (s5.getX() - oldBounds.left)) / oldBounds.width();
                        ratioY = (oldBounds.height() - (s5.getY() - oldBounds.top)) / oldBounds.height();
                        s5.setX(s5.getX() + ratioX * dx);
                        s5.setY(s5.getY() + ratioY * dy);


                    } else if (details == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle
                            || details == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {


                        ratioX = (s5.getX() - oldBounds.left) / oldBounds.width();
                        ratioY = (oldBounds.height() -
                                (s5.getY() - oldBounds.top)) / oldBounds.height();
                        s5.setX(s5.getX() + ratioX * dx);
                        s5.setY(s5.getY() + ratioY * dy);

                    }
                    break;
                // A close segment has no coordinates to adjust.
                default:

                    break;

            }
        }
    }

    /**
     * Paints fill first and then stroke, so the stroke sits on top. canDraw gates all drawing, and
     * a missing path is built once here.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!canDraw()) return;

        if (path == null) {
            generatePath();
        }
        // generatePath may still leave no path, so the check is repeated before any canvas call.
        if (path == null) return;

        Paint fillPaint = getFillPaint();

        // save and restore bracket the drawing so the canvas state matches what the caller had
        // before.
        canvas.save();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        Paint strokePaint = getStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
    }

    /**
     * With no selection handles, draws a translucent blue outline 10 units wider than the stroke,
     * with alpha 100 of 255, and then the element itself on top. Otherwise the inherited handle
     * drawing is used.
     */
    @Override
    public void drawSelected(Canvas canvas) {
        if (getHandles() == null || getHandles().size() == 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth() + 10);
            paint.setAlpha(100);

            // Uses the cached path as it is, without generating it, so it relies on an earlier
            // draw or generatePath having built it.
            canvas.drawPath(path, paint);
            draw(canvas);
        } else {
            super.drawSelected(canvas);
        }
    }

    /**
     * Rebuilds the cached Path from the segments. An existing Path is rewound rather than
     * replaced, so the same object keeps being reused.
     */
    @Override
    public void generatePath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // This local refers to the same live list as the field, through getSegments.
        List<SvgPathSeg> segments = getSegments();


        // A move followed by a line to the same point would draw nothing, so the line end is
        // pushed by one unit on each axis. For example, M(10,10) L(10,10) becomes a line from
        // (10,10) to (11,11), and a tap leaves a visible dot.
        if (getSegments().size() == 2) {
            SvgPathSeg seg1 = getSegments().get(0);
            SvgPathSeg seg2 = getSegments().get(1);
            if (seg1.getType() == SvgPathSeg.Type.moveTo &&
                    seg2.getType() == SvgPathSeg.Type.lineTo) {
                SvgPathSegMoveTo svgPathSegMoveTo = (SvgPathSegMoveTo) seg1;
                SvgPathSegLineTo svgPathSegLineTo = (SvgPathSegLineTo) seg2;

                if (svgPathSegMoveTo.getX() == svgPathSegLineTo.getX()
                        && svgPathSegMoveTo.getY() == svgPathSegLineTo.getY()) {

                    path.moveTo(svgPathSegMoveTo.getX(), svgPathSegMoveTo.getY());
                    path.lineTo(svgPathSegLineTo.getX() + 1, svgPathSegLineTo.getY() + 1);
                    // setPath receives the same Path object, so the close applied after it still
                    // ends up in the stored path.
                    setPath(path);
                    if (isClosed()) {
                        path.close();
                    }
                    return;
                }
            }
        }

        for (SvgPathSeg seg : segments) {
            SvgPathSeg.Type segType = seg.getType();
            if (segType == SvgPathSeg.Type.moveTo) {
                SvgPathSegMoveTo segMoveTo = (SvgPathSegMoveTo) seg;
                path.moveTo(segMoveTo.getX(), segMoveTo.getY());
            } else if (segType == SvgPathSeg.Type.lineTo) {
                SvgPathSegLineTo segLineTo = (SvgPathSegLineTo) seg;
                path.lineTo(segLineTo.getX(), segLineTo.getY());
            } else if (segType == SvgPathSeg.Type.curveToCubic) {
                SvgPathSegCurveToCubic segCurveToCubic = (SvgPathSegCurveToCubic) seg;
                // Android cubicTo takes both control points first and the end point last, which is
                // why X,Y come after X1..Y2.
                path.cubicTo(
                        segCurveToCubic.getX1(),
                        segCurveToCubic.getY1(),
                        segCurveToCubic.getX2(),
                        segCurveToCubic.getY2(),
                        segCurveToCubic.getX(),
                        segCurveToCubic.getY());
            } else if (segType == SvgPathSeg.Type.curveToQuadratic) {
                SvgPathSegCurveToQuadratic segCurveToQuadratic = (SvgPathSegCurveToQuadratic) seg;
                path.quadTo(
                        segCurveToQuadratic.getX1(),
                        segCurveToQuadratic.getY1(),
                        segCurveToQuadratic.getX(),
                        segCurveToQuadratic.getY());
            } else if (segType == SvgPathSeg.Type.arcTo) {
                SvgPathSegArcTo segArcTo = (SvgPathSegArcTo) seg;
                // Arcs are approximated by a straight line to the arc end point; the radii and
                // flags are not used when drawing.
                path.lineTo(segArcTo.getX(), segArcTo.getY());
            } else if (segType == SvgPathSeg.Type.close) {
                path.close();
            }
        }
        // Closing after the loop joins the last point back to the start of the current contour
        // even when no close segment was in the list.
        if (isClosed()) {
            path.close();
        }

        setPath(path);

    }

    /**
     * Returns null when the list is empty, so callers must check before casting or reading
     * coordinates.
     */
    public SvgPathSeg getLastSegment() {
        int nSize = segments.size();
        if (nSize > 0) {
            return segments.get(nSize - 1);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; changes made through it alter this element but do not
     * rebuild the path.
     */
    public List<SvgPathSeg> getSegments() {
        return segments;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public SvgElement.Type getType() {
        return SvgElement.Type.svgPath;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Multiplies every stored coordinate, control points included, by the factor about the origin
     * (0,0), not about the shape's centre. For example, (10,20) with scale 2 becomes (20,40). Arc
     * radii are not scaled. The path is rebuilt afterwards.
     */
    @Override
    public void scale(float scale) {
        super.scale(scale);

        List<SvgPathSeg> segments = getSegments();


        for (SvgPathSeg seg : segments) {
            switch (seg.getType()) {

                case arcTo:
                    SvgPathSegArcTo arcSeg = (SvgPathSegArcTo) seg;
                    arcSeg.setX(arcSeg.getX() * scale);
                    arcSeg.setY(arcSeg.getY() * scale);
                    break;
                case curveToCubic:
                    SvgPathSegCurveToCubic cubicSeg = (SvgPathSegCurveToCubic) seg;
                    cubicSeg.setX(cubicSeg.getX() * scale);
                    cubicSeg.setY(cubicSeg.getY() * scale);

                    cubicSeg.setX1(cubicSeg.getX1() * scale);
                    cubicSeg.setY1(cubicSeg.getY1() * scale);

                    cubicSeg.setX2(cubicSeg.getX2() * scale);
                    cubicSeg.setY2(cubicSeg.getY2() * scale);
                    break;
                case curveToQuadratic:
                    SvgPathSegCurveToQuadratic quadraticSeg = (SvgPathSegCurveToQuadratic) seg;
                    quadraticSeg.setX(quadraticSeg.getX() * scale);
                    quadraticSeg.setY(quadraticSeg.getY() * scale);

                    quadraticSeg.setX1(quadraticSeg.getX1() * scale);
                    quadraticSeg.setY1(quadraticSeg.getY1() * scale);
                    break;
                case lineTo:
                    SvgPathSegLineTo lineSeg = (SvgPathSegLineTo) seg;
                    lineSeg.setX(lineSeg.getX() * scale);
                    lineSeg.setY(lineSeg.getY() * scale);

                    break;
                case moveTo:
                    SvgPathSegMoveTo moveSeg = (SvgPathSegMoveTo) seg;
                    moveSeg.setX(moveSeg.getX() * scale);
                    moveSeg.setY(moveSeg.getY() * scale);
                    break;
                default:
                    break;
            }
        }
        generatePath();

    }

    /**
     * Takes effect only the next time generatePath runs.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Stores the given list itself without copying it and does not rebuild the path; the next draw
     * uses the old path unless it is null.
     */
    public void setSegments(List<SvgPathSeg> segments) {
        this.segments = segments;
    }

    /**
     * Builds the SVG style attribute. Colors are written as rgb() without alpha, and a null color
     * becomes none. The stroke alpha becomes stroke-opacity, so alpha 128 gives 0.501961 through
     * %f. The stroke width is rounded, so 2.5 gives 3, and that same rounded width is also written
     * as stroke-miterlimit. Locale.US keeps a dot as the decimal mark.
     */
    @Override
    public String svgAttributes() {
        StringBuffer buff = new StringBuffer();
        String strokeColor = "none";
        if (getStrokeColor() != null) {
            int red = Color.red(getStrokeColor());
            int green = Color.green(getStrokeColor());
            int blue = Color.blue(getStrokeColor());
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }


        String fillColor = "none";
        if (getFillColor() != null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }


        // The line cap maps only ROUND to round; every other cap, including square, is written as
        // butt, and the line join is always round.
        buff.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,

                strokeColor,
                1.0 * getStrokeAlpha() / 255,
                Math.round(getStrokeWidth()),

                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                "round",
                Math.round(getStrokeWidth())));


        return buff.toString();
    }

    /**
     * Produces a self-closing path element from the segment string plus the style attribute, for
     * example <path d="M0,0 L10,10 " style="..." />.
     */
    @Override
    public String tagGenerate() {
        StringBuffer buff = new StringBuffer();


        buff.append("<path ");

        buff.append("d=\"");
        buff.append(svgPathToSVGString(segments));
        buff.append("\" ");

        buff.append(svgAttributes());
        buff.append(" />");
        return buff.toString();
    }

    /**
     * Creates a new arrow element and copies this element's state into it through the arrow's
     * copyWithElement; this element is left unchanged.
     */
    public SvgArrowLineElement toArrow() {
        SvgArrowLineElement arrow = new SvgArrowLineElement();
        arrow.copyWithElement(this);
        return arrow;
    }

    /**
     * Adds the same offset to every coordinate, including both cubic control points and the
     * quadratic control point, so the shape moves without distortion. Close segments have nothing
     * to move. The path is rebuilt afterwards.
     */
    @Override
    public void translate(float deltaX, float deltaY) {
        List<SvgPathSeg> segments = getSegments();
        for (SvgPathSeg seg : segments) {
            switch (seg.getType()) {
                case arcTo:
                    SvgPathSegArcTo arcSeg = (SvgPathSegArcTo) seg;
                    arcSeg.setX(arcSeg.getX() + deltaX);
                    arcSeg.setY(arcSeg.getY() + deltaY);
                    break;
                case curveToCubic:
                    SvgPathSegCurveToCubic cubicSeg = (SvgPathSegCurveToCubic) seg;
                    cubicSeg.setX(cubicSeg.getX() + deltaX);
                    cubicSeg.setY(cubicSeg.getY() + deltaY);

                    cubicSeg.setX1(cubicSeg.getX1() + deltaX);
                    cubicSeg.setY1(cubicSeg.getY1() + deltaY);

                    cubicSeg.setX2(cubicSeg.getX2() + deltaX);
                    cubicSeg.setY2(cubicSeg.getY2() + deltaY);
                    break;
                case curveToQuadratic:
                    SvgPathSegCurveToQuadratic quadraticSeg = (SvgPathSegCurveToQuadratic) seg;
                    quadraticSeg.setX(quadraticSeg.getX() + deltaX);
                    quadraticSeg.setY(quadraticSeg.getY() + deltaY);

                    quadraticSeg.setX1(quadraticSeg.getX1() + deltaX);
                    quadraticSeg.setY1(quadraticSeg.getY1() + deltaY);
                    break;
                case lineTo:
                    SvgPathSegLineTo lineSeg = (SvgPathSegLineTo) seg;
                    lineSeg.setX(lineSeg.getX() + deltaX);
                    lineSeg.setY(lineSeg.getY() + deltaY);
                    break;
                case moveTo:
                    SvgPathSegMoveTo moveSeg = (SvgPathSegMoveTo) seg;
                    moveSeg.setX(moveSeg.getX() + deltaX);
                    moveSeg.setY(moveSeg.getY() + deltaY);
                    break;
                default:
                    break;
            }
        }
        generatePath();
    }

    /**
     * Turns any segment list into SVG path data. Each segment's own toSvgString is preferred, and
     * the formatted fallback is used only when it returns null. The %.0f fallbacks round to whole
     * numbers, so 12.6 is written as 13. An empty list gives an empty string.
     */
    public static String svgPathToSVGString(List<SvgPathSeg> segments) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            SvgPathSeg svgPathSeg = segments.get(i);
            String svgString = svgPathSeg.toSvgString();
            SvgPathSeg.Type segType = svgPathSeg.getType();
            if (segType == SvgPathSeg.Type.moveTo) {
                SvgPathSegMoveTo segMoveTo = (SvgPathSegMoveTo) svgPathSeg;
                if (svgString != null) {
                    buff.append(svgString);
                } else {
                    buff.append(String.format(Locale.US, "M%.0f,%.0f ", segMoveTo.getX(), segMoveTo.getY()));
                }
            } else if (segType == SvgPathSeg.Type.lineTo) {
                // Path data must begin with a move command, so a first segment that is not a move
                // gets an M0,0 prefix. The same rule is repeated for each drawing type below.
                if (i == 0) {
                    buff.append("M0,0 ");
                }
                SvgPathSegLineTo segLineTo = (SvgPathSegLineTo) svgPathSeg;
                if (svgString != null) {
                    buff.append(svgString);
                } else {
                    buff.append(String.format(Locale.US, "L%.0f,%.0f ", segLineTo.getX(), segLineTo.getY()));
                }
            } else if (segType == SvgPathSeg.Type.curveToCubic) {
                if (i == 0) {
                    buff.append("M0,0 ");
                }
                SvgPathSegCurveToCubic segCurveToCubic = (SvgPathSegCurveToCubic) svgPathSeg;
                if (svgString != null) {
                    buff.append(svgString);
                } else {
                    buff.append(String.format(Locale.US, "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                            segCurveToCubic.getX1(), segCurveToCubic.getY1(),
                            segCurveToCubic.getX2(), segCurveToCubic.getY2(),
                            segCurveToCubic.getX(), segCurveToCubic.getY()));
                }
            } else if (segType == SvgPathSeg.Type.curveToQuadratic) {
                if (i == 0) {
                    buff.append("M0,0 ");
                }
                SvgPathSegCurveToQuadratic segCurveToQuadratic = (SvgPathSegCurveToQuadratic) svgPathSeg;
                if (svgString != null) {
                    buff.append(svgString);
                } else {
                    // The quadratic fallback is written as a cubic C command: x1,y1 becomes the
                    // first control point and the end point is repeated as the second control
                    // point.
                    buff.append(String.format(Locale.US, "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                            segCurveToQuadratic.getX1(), segCurveToQuadratic.getY1(),
                            segCurveToQuadratic.getX(), segCurveToQuadratic.getY(),
                            segCurveToQuadratic.getX(), segCurveToQuadratic.getY()));

                }
            } else if (segType == SvgPathSeg.Type.arcTo) {
                if (i == 0) {
                    buff.append("M0,0 ");
                }
                SvgPathSegArcTo segArcTo = (SvgPathSegArcTo) svgPathSeg;
                if (svgString != null) {
                    buff.append(svgString);
                } else {

                    // As in drawing, an arc without its own string is exported as a straight L
                    // command to its end point.
                    buff.append(String.format(Locale.US, "L%.0f,%.0f ",
                            segArcTo.getX(), segArcTo.getY()));
                }
            } else if (segType == SvgPathSeg.Type.close) {
                // A leading close gets M0,0 without a trailing space, so the result reads M0,0Z.
                if (i == 0) {
                    buff.append("M0,0");
                }
                if (svgString != null) {
                    buff.append(svgString);
                } else {
                    buff.append("Z");
                }
            }
        }
        return buff.toString();
    }
}
