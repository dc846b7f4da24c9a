/*
 * MultiSelector calls setSelectable and setActivated when repainting, and reads getPosition and
 * getItemId to locate the row.
 */
package com.belrazo.binder.ui.files;

/**
 * A list row that a MultiSelector can mark: it is told whether selection mode is on and whether it
 * is one of the selected rows.
 */
public interface SelectableHolder {

    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    boolean isActivated();

    int getPosition();

    long getItemId();
}
