package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * One annotation tool: its id, whether it is active (shown in the tool bar), and the id of the
 * tool bar button it maps to.
 */
public class ToolEntry {
    private final int id;
    private boolean active;
    private int viewId;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
