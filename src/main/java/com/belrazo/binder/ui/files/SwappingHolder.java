/*
 * Links a RecyclerView row to a MultiSelector: binding registers the holder, and the selector then
 * pushes the mode and the selected state into it. Only the selected state changes the view; the
 * selectable flag is just stored for isSelectable.
 */
package com.belrazo.binder.ui.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder bound to a MultiSelector. The selected state is mirrored on the item view's activated
 * state, so a state-list background swaps with it.
 */
public abstract class SwappingHolder extends RecyclerView.ViewHolder implements SelectableHolder {

    protected final MultiSelector mMultiSelector;
    private boolean selectable;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        mMultiSelector = multiSelector;
    }

    /**
     * Registers this holder with the selector under its current position and takes the selector's
     * state for it; adapters call it from onBindViewHolder.
     */
    public void bindHolderToSelector() {
        // Must run on every bind, since a recycled holder changes position and the selector
        // repaints by the position it reads.
        mMultiSelector.bindHolder(this, getPosition(), getItemId());
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }
}
