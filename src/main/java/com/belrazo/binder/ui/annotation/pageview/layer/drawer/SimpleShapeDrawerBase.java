package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.am.svg.SvgElement;

/**
 * Base of the drawers whose element is made by one drag: pen, marker, line, arrow, ellipse and the
 * select rubber band. They keep the defaults of DrawerBase: gestures are not theirs unless a
 * subclass says so.
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {
}
