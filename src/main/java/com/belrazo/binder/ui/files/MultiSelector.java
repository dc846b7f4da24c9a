/*
 * Keeps which positions are selected and keeps the bound row holders in step with them. Adapters
 * register holders through bindHolder. Every change to the mode or to a selection repaints the
 * affected holders through refreshHolder, which reads each holder's current position. tapSelection
 * turns taps into toggles only while selection mode is on.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state of a list, by adapter position. While selection mode is off, taps are not
 * selections. In single-selection mode selecting a row drops the others.
 */
public class MultiSelector {

    /**
     * Deselected positions stay as false entries, so reads check the value, not just the key.
     */
    private final SparseBooleanArray selections = new SparseBooleanArray();
    private final HolderCache holders = new HolderCache(false);
    private boolean selectable;
    private boolean singleSelection;
    private boolean uploadingSelectable;

    public MultiSelector() {
        this(false);
    }

    public MultiSelector(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        refreshAllHolders();
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        // Switching this on keeps any selections already made until the next row is selected.
        this.singleSelection = singleSelection;
    }

    /**
     * Whether files still uploading may be selected.
     */
    public boolean isUploadingSelectable() {
        return uploadingSelectable;
    }

    public void setUploadingSelectable(boolean uploadingSelectable) {
        this.uploadingSelectable = uploadingSelectable;
    }

    public boolean isSelected(int position, long id) {
        return selections.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        // Only selecting clears the others; deselecting a row in single mode leaves the rest
        // alone. With 2 and 5 selected, selecting 7 clears both, repaints 2 and 5 as unselected,
        // then marks 7.
        if (selected && singleSelection) {
            List<Integer> others = getSelectedPositions();
            selections.clear();
            // The old positions are read before clearing, since afterwards they could not be found
            // to repaint.
            for (int other : others) {
                refreshHolder(holders.getHolder(other));
            }
        }
        selections.put(position, selected);
        refreshHolder(holders.getHolder(position));
    }

    /**
     * In selection mode the tap toggles the holder's row and true is returned; otherwise the tap
     * is left to the caller as a click.
     */
    public boolean tapSelection(SelectableHolder holder) {
        if (!selectable) {
            return false;
        }
        int position = holder.getPosition();
        long id = holder.getItemId();
        setSelected(position, id, !isSelected(position, id));
        return true;
    }

    public void clearSelections() {
        selections.clear();
        refreshAllHolders();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, which gives the ascending order.
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i));
            }
        }
        return positions;
    }

    public void bindHolder(SelectableHolder holder, int position, long id) {
        holders.putHolder(holder, position);
        refreshHolder(holder);
    }

    private void refreshAllHolders() {
        for (SelectableHolder holder : holders.getAllHolders()) {
            refreshHolder(holder);
        }
    }

    private void refreshHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(selectable);
        // Positions missing from the array read as false, so a holder for a row never selected
        // shows as not activated.
        holder.setActivated(selections.get(holder.getPosition()));
    }
}
