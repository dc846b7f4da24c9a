/*
 * Converts a path's d attribute into absolute segments on the element. Batik's PathParser reads
 * the string and calls one handler method per command. The handler keeps the current point and the
 * subpath start, turns relative coordinates into absolute ones, and appends a segment for each
 * drawing command. Smooth curves take their first control from the last stored segment, so
 * segments must be appended in command order.
 */
package com.am.svg.parser;

import com.am.svg.SvgPathElement;
import com.am.svg.SvgPathSeg;
import com.am.svg.SvgPathSegArcTo;
import com.am.svg.SvgPathSegCurveToCubic;
import com.am.svg.SvgPathSegCurveToQuadratic;
import com.am.svg.SvgPathSegLineTo;
import com.am.svg.SvgPathSegMoveTo;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.apache.batik.parser.PathParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPathParser extends SvgParserBase {

    public static void parse(XmlPullParser parser, SvgPathElement elem) {
        SvgElementParser.parse(parser, elem);
        String str = getStringAttr(parser, "d");
        // A new handler is made for each path, so the current point and subpath start begin at
        // (0,0) every time.
        PathSegmentHandler hdlr = new PathSegmentHandler(elem);
        PathParser ppsr = new PathParser();
        ppsr.setPathHandler(hdlr);
        ppsr.parse(str);
    }

    private static class PathSegmentHandler implements PathHandler {
        private SvgPathElement element;
        /**
         * The current point, always absolute. Starting at 0 makes a leading relative moveto act as
         * absolute, so m5,5 gives MoveTo(5,5).
         */
        private float currentX = 0;
        private float currentY = 0;
        /**
         * The start of the current subpath, set by each moveto and restored by closePath.
         */
        private float subpathStartX = 0;
        private float subpathStartY = 0;

        public PathSegmentHandler(SvgPathElement element) {
            this.element = element;
        }

        private void setCurrent(float x, float y) {
            currentX = x;
            currentY = y;
        }

        /**
         * Adds a relative offset: from (10,10), an offset of (5,-2) gives (15,8).
         */
        private void offsetCurrent(float x, float y) {
            currentX += x;
            currentY += y;
        }

        @Override
        public void arcAbs(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
            setCurrent(x, y);
            // Arc segments store the end point first, then the radii, axis rotation and flags as
            // given.
            element.addSegment(new SvgPathSegArcTo(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }

        @Override
        public void arcRel(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
            // Only the end point is relative; the radii, rotation and flags pass through
            // unchanged.
            offsetCurrent(x, y);
            element.addSegment(new SvgPathSegArcTo(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }

        @Override
        public void closePath() throws ParseException {
            // This flags the element closed and returns the current point to the subpath start; no
            // segment is added.
            element.setClosed(true);
            // Relative commands after a close start from the subpath start, so M10,10 l5,0 z l0,5
            // yields LineTo(10,15).
            setCurrent(subpathStartX, subpathStartY);
        }

        @Override
        public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
            setCurrent(x, y);
            // Cubic segments store the end point followed by both control points.
            element.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
            // The old point is kept because both controls are relative to the segment's start.
            // From (10,10), c1,0 2,0 3,3 gives controls (11,10) and (12,10) and end (13,13).
            float oldX = currentX;
            float oldY = currentY;
            offsetCurrent(x, y);
            x1 = oldX + x1;
            y1 = oldY + y1;
            x2 = oldX + x2;
            y2 = oldY + y2;
            element.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {
            // The first control mirrors the previous cubic's second control about the current
            // point; after any other segment, or none, it is the current point. At (10,0) after a
            // second control of (8,0), x1 becomes 12.
            SvgPathSeg lastSeg = element.getLastSegment();
            float x1 = currentX;
            float y1 = currentY;
            if (lastSeg != null) {
                if (lastSeg.getType() == SvgPathSeg.Type.curveToCubic) {
                    x1 = currentX * 2 - ((SvgPathSegCurveToCubic) lastSeg).getX2();
                    y1 = currentY * 2 - ((SvgPathSegCurveToCubic) lastSeg).getY2();
                }
            }
            setCurrent(x, y);
            element.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {
            SvgPathSeg lastSeg = element.getLastSegment();
            float x1 = currentX;
            float y1 = currentY;
            float oldX = currentX;
            float oldY = currentY;
            if (lastSeg != null) {
                if (lastSeg.getType() == SvgPathSeg.Type.curveToCubic) {
                    x1 = currentX * 2 - ((SvgPathSegCurveToCubic) lastSeg).getX2();
                    y1 = currentY * 2 - ((SvgPathSegCurveToCubic) lastSeg).getY2();
                }
            }
            // The mirrored control is already absolute, so only the second control and the end are
            // offset from the old point.
            x2 = oldX + x2;
            y2 = oldY + y2;
            offsetCurrent(x, y);
            element.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
            setCurrent(x, y);
            // Quadratic segments store the end point and the single control point.
            element.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
        }

        @Override
        public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
            float oldX = currentX;
            float oldY = currentY;
            // The control is offset from the start point before the current point moves.
            x1 = oldX + x1;
            y1 = oldY + y1;
            offsetCurrent(x, y);
            element.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
        }

        @Override
        public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
            // Mirrors the previous quadratic's control about the current point. A smooth segment
            // stores the mirrored control, so chained T commands keep reflecting: at (10,10) after
            // a control at (5,5), the new control is (15,15).
            SvgPathSeg lastSeg = element.getLastSegment();
            float x1 = currentX;
            float y1 = currentY;
            if (lastSeg != null) {
                if (lastSeg.getType() == SvgPathSeg.Type.curveToQuadratic) {
                    x1 = currentX * 2 - ((SvgPathSegCurveToQuadratic) lastSeg).getX1();
                    y1 = currentY * 2 - ((SvgPathSegCurveToQuadratic) lastSeg).getY1();
                }
            }
            setCurrent(x, y);
            element.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
        }

        @Override
        public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
            SvgPathSeg lastSeg = element.getLastSegment();
            float x1 = currentX;
            float y1 = currentY;
            if (lastSeg != null) {
                if (lastSeg.getType() == SvgPathSeg.Type.curveToQuadratic) {
                    x1 = currentX * 2 - ((SvgPathSegCurveToQuadratic) lastSeg).getX1();
                    y1 = currentY * 2 - ((SvgPathSegCurveToQuadratic) lastSeg).getY1();
                }
            }
            // The control is mirrored about the start point; only the end is offset.
            offsetCurrent(x, y);
            element.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
        }

        @Override
        public void linetoAbs(float x, float y) throws ParseException {
            setCurrent(x, y);
            // Line segments store only the end point.
            element.addSegment(new SvgPathSegLineTo(x, y));
        }

        @Override
        public void linetoHorizontalAbs(float x) throws ParseException {
            // Horizontal and vertical lines keep the current point's other coordinate.
            setCurrent(x, currentY);
            element.addSegment(new SvgPathSegLineTo(x, currentY));
        }

        @Override
        public void linetoHorizontalRel(float x) throws ParseException {
            offsetCurrent(x, 0);
            element.addSegment(new SvgPathSegLineTo(currentX, currentY));
        }

        @Override
        public void linetoRel(float x, float y) throws ParseException {
            offsetCurrent(x, y);
            element.addSegment(new SvgPathSegLineTo(currentX, currentY));
        }

        @Override
        public void linetoVerticalAbs(float y) throws ParseException {
            setCurrent(currentX, y);
            element.addSegment(new SvgPathSegLineTo(currentX, currentY));
        }

        @Override
        public void linetoVerticalRel(float y) throws ParseException {
            offsetCurrent(0, y);
            element.addSegment(new SvgPathSegLineTo(currentX, currentY));
        }

        @Override
        public void movetoAbs(float x, float y) throws ParseException {
            setCurrent(x, y);
            // Each moveto starts a new subpath, so its point is where the next closePath returns.
            subpathStartX = currentX;
            subpathStartY = currentY;
            element.addSegment(new SvgPathSegMoveTo(currentX, currentY));
        }

        @Override
        public void movetoRel(float x, float y) throws ParseException {
            offsetCurrent(x, y);
            subpathStartX = currentX;
            subpathStartY = currentY;
            element.addSegment(new SvgPathSegMoveTo(currentX, currentY));
        }

        @Override
        public void endPath() throws ParseException {
        }

        @Override
        public void startPath() throws ParseException {
        }
    }
}
