/*
 * Callback that adds buttons to an empty SwipeMenu for a row.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

/**
 * Fills the swipe menu rows show.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
