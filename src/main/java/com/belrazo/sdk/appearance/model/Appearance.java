/*
 * A mutable pair of ARGB ints with no checks. Both start at -1, and a setter given -1 puts that
 * color back to not set.
 */
package com.belrazo.sdk.appearance.model;

/**
 * Navigation bar colors of a set of screens. A color of -1 means "not set": the branding colors
 * apply instead.
 */
public class Appearance {
    private int navBackgroundColor = -1;
    private int navForegroundColor = -1;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public void setNavBackgroundColor(int color) {
        this.navBackgroundColor = color;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }

    public void setNavForegroundColor(int color) {
        this.navForegroundColor = color;
    }
}
