/*
 * Sets stroke color, fill color, stroke width and font size for new elements; IAnnotationView
 * inherits these setters.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

/**
 * Style settings for new elements. A null color means none (no stroke or no fill).
 */
public interface IDrawerAttributes {
    void setStrokeColor(Integer color);

    void setFillColor(Integer color);

    void setStrokeWidth(float strokeWidth);

    void setFontSize(float fontSize);
}
