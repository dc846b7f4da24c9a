package com.am.svg;

import java.io.Serializable;

/**
 * A cubic Bezier path segment. Its SVG text is cached, and only generateSvgString builds it.
 */
public class SvgPathSegCurveToCubic implements SvgPathSeg, Serializable {
    private String svgString = null;
    private float x, y;
    private float x1, y1, x2, y2;

    public SvgPathSegCurveToCubic(float x, float y, float x1, float y1, float x2, float y2) {
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public void generateSvgString() {
        // The int casts truncate toward zero, so 10.9 and -10.9 print as 10 and -10. The order is
        // first control point, second control point, end point, e.g. "C1,2,3,4,5,6 ".
        svgString = new StringBuffer(400)
                .append("C")
                .append((int)getX1())
                .append(",")
                .append((int)getY1())
                .append(",")
                .append((int)getX2())
                .append(",")
                .append((int)getY2())
                .append(",")
                .append((int)getX())
                .append(",")
                .append((int)getY())
                .append(" ")
                .toString();
    }

    @Override
    public Type getType() {
        return Type.curveToCubic;
    }

    /**
     * @return the x
     */
    public float getX() {
        return x;
    }

    /**
     * @return the x1
     */
    public float getX1() {
        return x1;
    }

    /**
     * @return the x2
     */
    public float getX2() {
        return x2;
    }

    /**
     * @return the y
     */
    public float getY() {
        return y;
    }

    /**
     * @return the y1
     */
    public float getY1() {
        return y1;
    }

    /**
     * @return the y2
     */
    public float getY2() {
        return y2;
    }

    /**
     * @param x the x to set
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * @param x1 the x1 to set
     */
    public void setX1(float x1) {
        this.x1 = x1;
    }

    /**
     * @param x2 the x2 to set
     */
    public void setX2(float x2) {
        this.x2 = x2;
    }

    /**
     * @param y the y to set
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * @param y1 the y1 to set
     */
    public void setY1(float y1) {
        this.y1 = y1;
    }

    /**
     * @param y2 the y2 to set
     */
    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public String toSvgString() {
        // Returns null until generateSvgString has run, and the setters do not refresh it.
        return svgString;
    }

}
