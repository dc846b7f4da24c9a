/*
 * Links a drawer back to the page view that hosts it; the drawer calls these while turning touches
 * into an element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * Lets a drawer report a finished element and ask the page view for a redraw, an edit or the
 * current zoom.
 */
public interface DrawCallback {
    /**
     * The element being drawn is done: the page view stores it and resets the drawer.
     */
    void onDrawFinished();

    void invalidateDrawLayer();

    /**
     * Opens the selected element in its own editor (text, signature, bubble, sign field).
     */
    void editSelectedElement();

    boolean isMovableLayerVisible();

    /**
     * The page's zoom in view pixels per page unit.
     */
    float getScale();
}
