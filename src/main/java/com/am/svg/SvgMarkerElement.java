/*
 * Marker variant of a points element: the constructor fixes the stroke alpha at 128 and the shape
 * reports the Highlight draw style.
 */
package com.am.svg;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * A freehand highlighter stroke: the pen's points drawn half transparent, so the page shows
 * through. The alpha is written out as stroke-opacity with the path.
 */
public class SvgMarkerElement extends SvgPointsElement {
    private static final int MARKER_ALPHA = 128;

    public SvgMarkerElement() {
        super();
        // Set after super() so it replaces any alpha the parent constructor may set.
        setStrokeAlpha(MARKER_ALPHA);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Highlight;
    }
}
