package com.am.svg;

import java.io.Serializable;

/**
 * A quadratic Bezier segment. x1,y1 is the control point and x,y is the end point.
 */
public class SvgPathSegCurveToQuadratic implements SvgPathSeg, Serializable {
    private String svgString = null;
    private float x, y;
    private float x1, y1;

    public SvgPathSegCurveToQuadratic(float x, float y, float x1, float y1) {
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
    }

    @Override
    public void generateSvgString() {
        // Writes the control point before the end point as truncated ints, e.g. "Q1,2,3,4 ". The
        // trailing space separates it from the next segment.
        svgString = new StringBuffer(400)
                .append("Q")
                .append((int)getX1())
                .append(",")
                .append((int)getY1())
                .append(",")
                .append((int)getX())
                .append(",")
                .append((int)getY())
                .append(" ")
                .toString();
    }

    @Override
    public Type getType() {
        return Type.curveToQuadratic;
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

    @Override
    public String toSvgString() {
        // Null until generateSvgString runs. Later setter calls leave it stale.
        return svgString;
    }

}
