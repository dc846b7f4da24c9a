/*
 * Path close segment whose SVG text is always the fixed "Z".
 */
package com.am.svg;

public class SvgPathSegClose implements SvgPathSeg {
    public Type getType() {
        return Type.close;
    }

    public String toSvgString() {
        return "Z";
    }

    public void generateSvgString() {

    }
}
