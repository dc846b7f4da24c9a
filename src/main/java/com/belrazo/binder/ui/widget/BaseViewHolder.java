/*
 * Gives each recycler row a click listener that forwards the row's adapter position to
 * onItemClick, and leaves binding to subclasses through onBindViewHolder(position). The long-press
 * behaviour is fixed at construction.
 */
package com.belrazo.binder.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view holder that binds itself by position and reports clicks on its row. A long press
 * on the row opens the recycler view's context menu unless the menu is turned off for the holder.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        // Rows keep the default long press, which lets the context menu open.
        this(itemView, true);
    }

    public BaseViewHolder(View itemView, boolean contextMenuEnabled) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects moves since binding; it is
                // RecyclerView.NO_POSITION when the row has no adapter position.
                onItemClick(v, getAdapterPosition());
            }
        });
        if (!contextMenuEnabled) {
            // A consumed long press never reaches showContextMenu().
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View view, int position);
}
