/*
 * Mutable width and height in floating-point pixels, with public fields and no checks.
 */
package com.belrazo.binder.ui.util;

/**
 * A width and height, in pixels.
 */
public class Size {
    public float width;
    public float height;

    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
