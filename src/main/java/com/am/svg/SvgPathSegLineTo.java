/*
 * Holds the end point of a straight line segment and turns it into SVG path text.
 * generateSvgString must run before toSvgString, which only returns the cached text and gives null
 * until then.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegLineTo implements SvgPathSeg, Serializable {
    private String svgString = null;
    private float x, y;

    public SvgPathSegLineTo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void generateSvgString() {
        // Coordinates are truncated to int, so x=12.7, y=-3.9 gives "L12,-3 ". Calling setX or
        // setY does not refresh this text.
        svgString = new StringBuffer(400)
                .append("L")
                .append((int)getX())
                .append(",")
                .append((int)getY())
                .append(" ")
                .toString();
    }

    @Override
    public Type getType() {
        return Type.lineTo;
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
    public String toSvgString() {
        return svgString;
    }

}
