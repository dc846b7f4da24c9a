/*
 * Segment contract: each segment names one of six command kinds, and generateSvgString must run
 * before toSvgString can return built text.
 */
package com.am.svg;

/**
 * One command of a path's d attribute. toSvgString gives the text built by generateSvgString, or
 * null when a segment builds none; SvgPathElement then formats the segment itself.
 */
public interface SvgPathSeg {
    enum Type {
        moveTo,
        lineTo,
        curveToCubic,
        curveToQuadratic,
        arcTo,
        close
    }

    Type getType();

    String toSvgString();

    void generateSvgString();
}
