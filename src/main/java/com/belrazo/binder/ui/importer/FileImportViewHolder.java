/*
 * RecyclerView holder that looks up the icon and label views once, at creation, and keeps them in
 * package-visible final fields for the adapter to fill.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.mepsdk.R;

/**
 * One import source cell: its icon and label.
 */
class FileImportViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView labelView;

    FileImportViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        labelView = (TextView) itemView.findViewById(R.id.tv_label);
    }
}
