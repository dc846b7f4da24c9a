/*
 * Holds one SVG arc segment: endpoint, radii, x-axis rotation and the two arc flags. Its text is
 * built only by generateSvgString, so toSvgString returns null until that has been called, and the
 * text stays stale after setters until it is called again.
 */
package com.am.svg;

import java.io.Serializable;

/**
 * the 'A' or 'a' command
 */
public class SvgPathSegArcTo implements SvgPathSeg, Serializable {
    private float x;
    private float y;
    private float rx;
    private float ry;
    private float xAxisRotation;
    private boolean largeArcFlag;
    private boolean sweepFlag;
    private String svgString = null;

    public SvgPathSegArcTo(float x, float y, float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag) {
        this.x = x;
        this.y = y;
        this.rx = rx;
        this.ry = ry;
        this.xAxisRotation = xAxisRotation;
        this.largeArcFlag = largeArcFlag;
        this.sweepFlag = sweepFlag;
    }

    /**
     * Writes a straight "L" command to the endpoint truncated to int, so (10.7, 5.2) gives "L10,5
     * "; radii, rotation and flags are not written.
     */
    public void generateSvgString() {
        StringBuffer sb = new StringBuffer(400);
        sb.append("L");
        sb.append((int) this.getX());
        sb.append(",");
        sb.append((int) this.getY());
        sb.append(" ");

        this.svgString = sb.toString();

    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public Type getType() {
        return Type.arcTo;
    }

    public float getX() {
        return x;
    }

    public float getXAxisRotation() {
        return xAxisRotation;
    }

    public float getY() {
        return y;
    }

    public boolean isLargeArcFlag() {
        return largeArcFlag;
    }

    public boolean isSweepFlag() {
        return sweepFlag;
    }

    public void setLargeArcFlag(boolean largeArcFlag) {
        this.largeArcFlag = largeArcFlag;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    public void setSweepFlag(boolean sweepFlag) {
        this.sweepFlag = sweepFlag;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setXAxisRotation(float angle) {
        this.xAxisRotation = angle;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String toSvgString() {
        return svgString;
    }

}
