/*
 * Base class for RecyclerView holders that sends a click anywhere on the item view to onItemClick
 * with the holder's adapter position at click time. Subclasses bind data through onBindViewHolder,
 * which receives a caller-defined flag.
 */
package com.belrazo.mepsdk.calendar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull final View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than when the holder is
                // built, so it follows later moves within the adapter.
                onItemClick(view, getAdapterPosition());
            }
        });
    }

    public abstract void onBindViewHolder(Object object, int position, int flag);
    public abstract void onItemClick(View view, int position);
}
