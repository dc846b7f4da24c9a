/*
 * Stores how one swipe-menu button should look: width, background drawable, title text, size and
 * colour. The context is kept only to resolve the background resource.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One button of a row's swipe menu: its width, background and title.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * Zero until setWidth is called; a zero-width item adds nothing to SwipeMenu.getWidth.
     */
    private int width;
    private String title;
    /**
     * Defaults used when the setters are never called: a 14 sp title in white.
     */
    private int titleSize = 14;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * A drawable or colour resource.
     */
    public void setBackground(int resId) {
        // Resolved at once through ContextCompat with the stored context; later changes to that
        // resource id are not seen.
        background = ContextCompat.getDrawable(context, resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * In sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        // A colour int like the Color.WHITE default, not a resource id.
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
