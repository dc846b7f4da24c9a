/*
 * Immutable section and row pair built from a flat list position. It has no equals override, so
 * compare its getters, not instances.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * Place of a row in a sectioned table: its section and its row within that section.
 */
public class IndexPath {

    private final int section;
    private final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
