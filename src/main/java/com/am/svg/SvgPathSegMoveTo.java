/*
 * Holds the start point of a new subpath and turns it into SVG path text. toSvgString returns only
 * what generateSvgString last cached, so it is null until that call.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegMoveTo implements SvgPathSeg, Serializable {
    private String svgString = null;
    private float x, y;

    public SvgPathSegMoveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void generateSvgString() {
        // Truncates each coordinate to int, so (4.6, 9.2) gives "M4,9 ". Later setter calls leave
        // the cached text unchanged.
        svgString = new StringBuffer(400)
                .append("M")
                .append((int)getX())
                .append(",")
                .append((int)getY())
                .append(" ")
                .toString();
    }

    @Override
    public Type getType() {
        return Type.moveTo;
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
