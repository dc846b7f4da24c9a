/*
 * Builds a closed, filled arrow outline between a tail point and a tip point as SVG path segments,
 * and keeps it in step with edits. generatePath derives the head and shaft sizes from the distance
 * between the two points. It uses computeHeadOffsets for side points perpendicular to the line,
 * interpolate for points along it and computeCornerPoint for the tail, then hands the segment list
 * to the parent class. translate, scale and moveHandle change mFirstPoint and mLastPoint in place
 * and then call generatePath, so the segments are rebuilt after each of these changes.
 * copyWithElement can recover the two points from another arrow or from a generic path's segments.
 */
package com.am.svg;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgArrowLineElement extends SvgPathElement
{
    /**
     * Tail point of the arrow. getHandles returns this same object, and generatePath returns
     * without changes while this or mLastPoint is null.
     */
    public PointF mFirstPoint;
    /**
     * Tip point of the arrow, where the head ends.
     */
    public PointF mLastPoint;

    /**
     * Writes into leftEndP and rightEndP the two points at distance width/2 on either side of
     * startP, perpendicular to the startP-to-endP line; left uses the vector turned to (-dy, dx),
     * right uses (dy, -dx). Scaling the turned vector by (width/2)/length keeps its size at
     * width/2. Example: start (0,0), end (10,0), width 4 gives dis 0.2, left (0,2), right (0,-2).
     * When the points are 0.0001 apart or closer, it sets both outputs to startP and returns
     * false; generatePath ignores the result.
     */
    private boolean computeHeadOffsets(PointF startP, PointF endP, float width, PointF leftEndP, PointF rightEndP) {
        float arrowHeadWidthScale = width/2;

        PointF lineVector = new PointF();
        PointF lineVectorRotate90Left = new PointF();
        PointF lineVectorRotate90Right = new PointF();


        lineVector.x = endP.x - startP.x;
        lineVector.y = endP.y - startP.y;
        lineVectorRotate90Left.x = -lineVector.y;
        lineVectorRotate90Left.y = lineVector.x;
        lineVectorRotate90Right.x = lineVector.y;
        lineVectorRotate90Right.y = -lineVector.x;

        float lineVectorLength = GraphicsUtil.distanceBetweenPoints(startP, endP);

        if(lineVectorLength <= 0.0001) {
            leftEndP.x = startP.x;
            leftEndP.y = startP.y;

            rightEndP.x = startP.x;
            rightEndP.y = startP.y;

            return false;
        }

        float dis = arrowHeadWidthScale / lineVectorLength;
        float leftPointX = startP.x + dis * lineVectorRotate90Left.x;
        float leftPointY = startP.y + dis * lineVectorRotate90Left.y;

        float rightPointX = startP.x + dis * lineVectorRotate90Right.x;
        float rightPointY = startP.y + dis * lineVectorRotate90Right.y;

        leftEndP.x = leftPointX;
        leftEndP.y = leftPointY;
        rightEndP.x = rightPointX;
        rightEndP.y = rightPointY;

        return true;
    }
    @Override
    public int getElementType() {
        return 10;
    }

    /**
     * Rebuilds the whole outline from the two points: tail side points and a tail curve around
     * mFirstPoint, a shaft that widens toward a back point near the tip, two barb points, and the
     * tip itself.
     */
    @Override
    public void generatePath() {
        if (mFirstPoint == null || mLastPoint == null)
            return;

        // Cleared first because every call appends a full outline; without this, each edit would
        // stack another arrow onto the same path.
        segments.clear();

        PointF controlPt_1_1 = new PointF();
        PointF controlPt_1_2 = new PointF();

        PointF startPtLeft = new PointF();
        PointF startPtRight = new PointF();
        PointF startPtLeftFirst = new PointF();
        PointF startPtRightFirst = new PointF();

        PointF endPtLeft = new PointF();
        PointF endPtRight = new PointF();
        PointF startPt = new PointF();
        PointF endPt = new PointF();

        PointF controlPt_2_1 = new PointF();

        // Sizes follow the line length and are clamped: head length is length/15 in [2,10], head
        // width is length/30 in [2,6], and back width is length/8 in [2,25]. Example: length 60
        // gives 4, 2 and 7.5, so the shaft back points sit 20/60 = 1/3 of the way back from the
        // tip, 3.75 to each side, and the barbs sit 24/60 = 0.4 of the way back, 12 to each side.
        float length = GraphicsUtil.distanceBetweenPoints(mFirstPoint, mLastPoint);
        float arrowHeadLength = length / 15; //arrow head length;
        if(arrowHeadLength < 2) arrowHeadLength = 2;
        else if(arrowHeadLength > 10) arrowHeadLength = 10;

        float arrowHeadWidth = length / 30; //arrow head Width;
        if(arrowHeadWidth < 2) arrowHeadWidth = 2;
        else if(arrowHeadWidth > 6) arrowHeadWidth = 6;

        float arrowHeadBackOffsetWidth = length / 8;
        if(arrowHeadBackOffsetWidth < 2) arrowHeadBackOffsetWidth = 2;
        else if(arrowHeadBackOffsetWidth > 25) arrowHeadBackOffsetWidth = 25;

        float startHeight = 5;
        float endHeight = 6;
        // When six head lengths exceed the line, both heights shrink by length/(6*headLength).
        // This makes the endPoint ratio exactly 1 and the back ratio 5/6, so interpolate does not
        // fall back to the midpoint. Example: length 10 gives head length 2 and scale 10/12, so
        // endHeight is 5 and endPoint lands on mFirstPoint.
        if (arrowHeadLength * 6 > length)
        {
            float ratio = length / arrowHeadLength / 6;
            startHeight = ratio * 5;
            endHeight = ratio * 6;
        }
        //Compute the arrow head positions
        computeHeadOffsets(mFirstPoint, mLastPoint, arrowHeadWidth, startPtLeftFirst, startPtRightFirst);
        // end pt
        PointF backOffsetPt = interpolate(mLastPoint, mFirstPoint, arrowHeadLength * startHeight / length);
        // compute offset with the head width
        computeHeadOffsets(backOffsetPt, mLastPoint, arrowHeadBackOffsetWidth, startPtLeft, startPtRight);

        // Compute the end point
        PointF endPoint = interpolate(mLastPoint, mFirstPoint, arrowHeadLength * endHeight / length);
        // compute offset with the head width
        computeHeadOffsets(endPoint, mLastPoint, arrowHeadLength * endHeight, endPtLeft, endPtRight);

        //Compute the control points

        PointF controlPt = computeCornerPoint(startPtLeftFirst, startPtRightFirst, mFirstPoint, mLastPoint);

        // The corner point is shifted sideways by each tail side offset. For a line from (0,0) to
        // (10,0) with head width 2, the side points are (0,1) and (0,-1) and the corner is (-1,0),
        // so these become (-1,1) and (-1,-1).
        controlPt_1_1.x = controlPt.x - mFirstPoint.x + startPtLeftFirst.x;
        controlPt_1_1.y = controlPt.y - mFirstPoint.y + startPtLeftFirst.y;
        controlPt_1_2.x = controlPt.x - mFirstPoint.x + startPtRightFirst.x;
        controlPt_1_2.y = controlPt.y - mFirstPoint.y + startPtRightFirst.y;

        // The outline starts at the left tail point. Two cubic segments built from the corner and
        // its shifted copies bridge the tail, then lines run to the right back point, the right
        // barb, the tip, the left barb and the left back point before closing.
        SvgPathSegMoveTo pathSegMoveTo = new SvgPathSegMoveTo(startPtLeftFirst.x, startPtLeftFirst.y);
        segments.add(pathSegMoveTo);

        SvgPathSegCurveToCubic pathSegCurveToCubic_1 = new SvgPathSegCurveToCubic(controlPt.x, controlPt.y,
               controlPt_1_1.x, controlPt_1_1.y, (controlPt.x + controlPt_1_1.x)/2, (controlPt.y + controlPt_1_1.y)/2
        );
        segments.add(pathSegCurveToCubic_1);

        SvgPathSegCurveToCubic pathSegCurveToCubic_2 = new SvgPathSegCurveToCubic(startPtRightFirst.x, startPtRightFirst.y,
               (controlPt.x + controlPt_1_2.x)/2, (controlPt.y + controlPt_1_2.y)/2, controlPt_1_2.x, controlPt_1_2.y);

        segments.add(pathSegCurveToCubic_2);

        SvgPathSegLineTo pathSegLineTo_1 = new SvgPathSegLineTo(startPtRight.x, startPtRight.y);
        segments.add(pathSegLineTo_1);

        SvgPathSegLineTo pathSegLineTo_2 = new SvgPathSegLineTo(endPtRight.x, endPtRight.y);
        segments.add(pathSegLineTo_2);

        SvgPathSegLineTo pathSegLineTo_3 = new SvgPathSegLineTo(mLastPoint.x, mLastPoint.y);
        segments.add(pathSegLineTo_3);

        SvgPathSegLineTo pathSegLineTo_4 = new SvgPathSegLineTo(endPtLeft.x, endPtLeft.y);
        segments.add(pathSegLineTo_4);

        SvgPathSegLineTo pathSegLineTo_5 = new SvgPathSegLineTo(startPtLeft.x, startPtLeft.y);
        segments.add(pathSegLineTo_5);

        SvgPathSegClose pathSegClose = new SvgPathSegClose();
        segments.add(pathSegClose);

        // setSegments and the parent's generatePath turn the finished segment list into the
        // drawable path.
        setSegments(segments);

        super.generatePath();
    }

    /**
     * Returns the point that is ratio of the way from p0 to p1. generatePath passes the tip as p0,
     * so the ratio measures back from the tip. Example: p0 (60,0), p1 (0,0) and ratio 1/3 give
     * (40,0).
     */
    private PointF interpolate(PointF p0, PointF p1, float ratio) {
        PointF result = new PointF();
        // ratios outside [0, 1] (or NaN) fall back to the midpoint
        if(!(ratio >= 0.0 && ratio <= 1.0)) {
            return  GraphicsUtil.midPoint(p0, p1);
        }

        result.x = p0.x * (1.0f - ratio) + p1.x * ratio;
        result.y = p0.y * (1.0f - ratio) + p1.y * ratio;

        return result;
    }

    /**
     * Pushes p1 away from p2 on each axis by half the side-point spread measured on the other
     * axis, because the side points lie across the line. Example: p1 (0,0), p2 (10,0), sides (0,1)
     * and (0,-1) give offsetX 1 and offsetY 0. p1.x - p2.x is -10, so x becomes -1; a zero
     * difference also takes the minus branch, so the corner is (-1,0).
     */
    private PointF computeCornerPoint(PointF startPtLeft, PointF startPtRight, PointF p1, PointF p2) {
        PointF  rightTopCornerPt = new PointF ();

        float offsetX = Math.abs((startPtRight.y - startPtLeft.y) / 2.0f);
        float offsetY = Math.abs((startPtRight.x - startPtLeft.x) / 2.0f);


        if(p1.x - p2.x > 0)
            rightTopCornerPt.x = p1.x + offsetX;
        else
            rightTopCornerPt.x = p1.x - offsetX;

        if(p1.y - p2.y > 0)
            rightTopCornerPt.y = p1.y + offsetY;
        else
            rightTopCornerPt.y = p1.y - offsetY;

        return rightTopCornerPt;
    }

    /**
     * Shifts both points in place and rebuilds; if either point is null, nothing moves and nothing
     * is rebuilt.
     */
    @Override
    public void translate(float x, float y) {
        if (mFirstPoint != null && mLastPoint != null) {
            mFirstPoint.x += x;
            mFirstPoint.y += y;

            mLastPoint.x += x;
            mLastPoint.y += y;

            generatePath();
        }
    }

    /**
     * Lets the parent scale first, then scales both points about the origin and rebuilds the
     * outline from them.
     */
    @Override
    public void scale(float f) {
        super.scale(f);
        if (mFirstPoint != null && mLastPoint != null) {
            mFirstPoint.x *= f;
            mFirstPoint.y *= f;

            mLastPoint.x *= f;
            mLastPoint.y *= f;

            generatePath();
        }
    }

    /**
     * From another arrow, it copies both points into new PointF objects so the two elements don't
     * share them; a source missing either point leaves this element's points as they were. From
     * any other path, it reads the points out of the segments. A moveTo sets the first point. Each
     * cubic averages the first point with its first control point and restarts the lineTo count.
     * The third lineTo after that becomes the last point, but only if none is set yet; in the
     * outline generatePath writes, that lineTo is the tip.
     */
    @Override
    public void copyWithElement(SvgElement source) {
        super.copyWithElement(source);
        if (source instanceof SvgArrowLineElement) {
            SvgArrowLineElement element = (SvgArrowLineElement)source;
            if(element.mFirstPoint == null || element.mLastPoint == null)
                return;

            mFirstPoint = new PointF(element.mFirstPoint.x, element.mFirstPoint.y);
            mLastPoint = new PointF(element.mLastPoint.x, element.mLastPoint.y);

        } else if (source instanceof SvgPathElement) {
            SvgPathElement element = (SvgPathElement)source;
            int movedTonum = 0;
            for (int i = 0; i < element.getSegments().size(); ++i) {
                SvgPathSeg oldSvgSeg = element.getSegments().get(i);
                SvgPathSeg.Type type = oldSvgSeg.getType();
                if (type == SvgPathSeg.Type.moveTo) {
                    SvgPathSegMoveTo pathSegMoveTo = (SvgPathSegMoveTo) oldSvgSeg;
                    mFirstPoint = new PointF(pathSegMoveTo.getX(), pathSegMoveTo.getY());
                } else if (type == SvgPathSeg.Type.lineTo) {
                    SvgPathSegLineTo pathSegLineTo = (SvgPathSegLineTo) oldSvgSeg;
                    if(++movedTonum == 3) {
                        if(mLastPoint == null)
                            mLastPoint = new PointF(pathSegLineTo.getX(), pathSegLineTo.getY());
                    }
                }
                else if (type == SvgPathSeg.Type.curveToCubic) {
                    SvgPathSegCurveToCubic pathSegCurveToCubic = (SvgPathSegCurveToCubic) oldSvgSeg;

                    PointF controllPt = new PointF(pathSegCurveToCubic.getX1(), pathSegCurveToCubic.getY1());
                    mFirstPoint.set((mFirstPoint.x+controllPt.x)/2.0f, (mFirstPoint.y + controllPt.y)/2.0f);
                    movedTonum = 0;
                }
            }
        }
    }



    @Override
    public List<PointF> getHandles() {
        List<PointF> pList = new ArrayList<>(2);

        pList.add(mFirstPoint);
        pList.add(mLastPoint);

        return pList;
    }

    @Override
    public void moveHandle(float x, float y) {
        // The first point is checked first, so a selected handle that matches both points moves
        // only mFirstPoint; one that matches neither changes nothing.
        if (mSelectedHandle.equals(mFirstPoint)) {
            mFirstPoint.x = x;
            mFirstPoint.y = y;
            generatePath();
        } else if (mSelectedHandle.equals(mLastPoint)) {
            mLastPoint.x = x;
            mLastPoint.y = y;
            generatePath();
        }
    }

    /**
     * Builds an inline style attribute. Fill and stroke are written as rgb() of the color's red,
     * green and blue with alpha dropped, or none when unset. Stroke opacity is strokeAlpha/255
     * printed with six decimals, so 255 gives 1.000000. Stroke width is truncated to an int and
     * reused as the miter limit, so 2.7 gives 2. Locale.US keeps the decimal point a dot.
     */
    @Override
    public String svgAttributes() {
        StringBuffer buf = new StringBuffer();

        int alpha;
        String strokeColor = "none";

        if (getStrokeColor() != null) {
            alpha = Color.red(getStrokeColor());
            int red = alpha;
            alpha = Color.green(getStrokeColor());
            int green = alpha;
            alpha = Color.blue(getStrokeColor());

            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, alpha);
        }

        String fillColor = "none";

        if (getFillColor() != null) {
            alpha = Color.red(getFillColor());
            int red = alpha;
            alpha = Color.green(getFillColor());
            int green = alpha;
            alpha = Color.blue(getFillColor());

            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, alpha);
        }

        buf.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;" +
                        "stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor, (double)getStrokeAlpha()*1.0/255.0, (int)getStrokeWidth(), "butt", "miter", (int)getStrokeWidth()));

        return buf.toString();
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.ArrowLine;
    }
}
