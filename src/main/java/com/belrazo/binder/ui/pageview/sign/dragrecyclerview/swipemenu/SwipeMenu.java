/*
 * Holds a row's swipe-menu buttons in the order they were added. A SwipeMenuCreator fills it, and
 * getWidth sums the button widths, so two 80 px buttons give 160.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped to the left, right to left in the order added.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, so changes made through it change the menu itself.
        return menuItems;
    }

    /**
     * The width of all buttons together.
     */
    public int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : menuItems) {
            width += item.getWidth();
        }
        return width;
    }
}
