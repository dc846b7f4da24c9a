/*
 * Renders the AddFileEntry array as a row of cells; its owner calls setEntries, sortEntries and
 * notifyDataSetChanged in that order. Cloud storage entries use a layout without a colour filter,
 * and all others use the filtered one. An entry with a nonzero icon resource shows that resource.
 * Otherwise Glide shows a rounded placeholder and then an image URL resolved from the entry's icon
 * path.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

import java.util.Arrays;
import java.util.Comparator;

class FileImportListAdapter extends RecyclerView.Adapter<FileImportViewHolder> {
    private final Context context;
    /**
     * Pulls quick links and local SD toward the front. All other pairs compare equal, and
     * since Arrays.sort on objects is stable, they keep their incoming order.
     */
    private final Comparator<AddFileEntry> comparator = new Comparator<AddFileEntry>() {
        @Override
        public int compare(AddFileEntry lhs, AddFileEntry rhs) {
            // Example: compare(LOCAL_SD, QUICKLINK) returns 1 because the right-hand quick link
            // check runs first, so a quick link ends up before local SD.
            if (rhs.getId() == AddFileManager.ENTRY_ID_QUICKLINK) {
                return 1;
            }
            if (lhs.getId() == AddFileManager.ENTRY_ID_LOCAL_SD) {
                return -1;
            }
            if (rhs.getId() == AddFileManager.ENTRY_ID_LOCAL_SD) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Starts empty so getItemCount is 0 before setEntries; setEntries keeps the caller's array
     * reference and does not notify.
     */
    private AddFileEntry[] entries = new AddFileEntry[0];

    public FileImportListAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(AddFileEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks cloud storage and selects the no-colour-filter cell in
        // onCreateViewHolder.
        if (AddFileManager.isCloudStorageEntry(entries[position].getId())) {
            return 1;
        }
        return 0;
    }

    public void sortEntries() {
        // Sorts the held array in place, which is also the caller's array.
        if (entries != null && entries.length > 0) {
            Arrays.sort(entries, comparator);
        }
    }

    @Override
    public FileImportViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemLayoutView;
        if (type == 0) {
            itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        } else {
            itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new FileImportViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(FileImportViewHolder holder, int position) {
        AddFileEntry entry = entries[position];
        // A nonzero resource id means a built-in entry; on Android Q and later in dark mode, its
        // background is tinted black.
        if (entry.getIconResId() != 0) {
            holder.iconView.setImageResource(entry.getIconResId());
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (AndroidUtils.isDarkMode(context)) {
                    holder.iconView.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                }
            }
            if (holder.iconView instanceof BrandingStateImageView) {
                // the content library entry keeps its original icon colors
                if (entry.getId() == AddFileManager.ENTRY_ID_CONTENT_LIBRARY) {
                    ((BrandingStateImageView) holder.iconView).setEnableColorFilter(false);
                } else {
                    ((BrandingStateImageView) holder.iconView).setEnableColorFilter(true);
                }
            }
        } else {//quick link image loading
            // The placeholder is loaded first, so a recycled holder does not keep the previous
            // row's image while the lookup runs.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.file_import_item_radius)));
            Glide.with(ApplicationDelegate.getContext()).applyDefaultRequestOptions(options).load(R.drawable.quick_link_placeholder).placeholder(R.drawable.quick_link_placeholder).error(R.drawable.quick_link_placeholder).into(holder.iconView);
            String logoUrl = entry.getIconImageUrl();
            if (!TextUtils.isEmpty(logoUrl)) {
                // Only the text after the last slash is used as the org resource key, so
                // "a/b/logo" looks up "logo".
                int index = logoUrl.lastIndexOf("/");
                if (index >= 0 && index < logoUrl.length()) {
                    // The org resource is resolved asynchronously. Only a non-empty result
                    // replaces the placeholder, and only while the holder still shows this row;
                    // errors leave it in place.
                    MyProfileInteractorImpl.getInstance().getOrgResource(logoUrl.substring(index + 1), new Interactor.Callback<String>() {
                        @Override
                        public void onCompleted(String response) {
                            if (!TextUtils.isEmpty(response) && holder.getLayoutPosition() == position) {
                                Glide.with(ApplicationDelegate.getContext()).applyDefaultRequestOptions(options).load(response).placeholder(R.drawable.quick_link_placeholder).error(R.drawable.quick_link_placeholder).into(holder.iconView);
                            }
                        }

                        @Override
                        public void onError(int vcode, String message) {
                        }
                    });
                }
            }
        }
        // The label and click handler are rebound every time, so a recycled holder never keeps the
        // previous entry's listener.
        holder.labelView.setText(entry.getLabel());
        holder.itemView.setOnClickListener(entry.getOnClickListener());
    }

    /**
     * Declares a callback keyed by view and adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
