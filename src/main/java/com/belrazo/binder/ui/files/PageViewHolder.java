/*
 * Binds one page cell of the multi-page grid and turns each tap into either a selection update or
 * a preview request. All four layouts share this class, so every sub-view is looked up by id and
 * may be absent, which is why each use is null-checked. bind must run before clicks, since onClick
 * reports the page stored there.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.mepsdk.R;

public class PageViewHolder extends SwappingHolder implements View.OnClickListener {

    private final TextView pageInfoView;
    private final CheckBox selectedCheckBox;
    private final TextView commentsView;
    private final ImageView thumbnailView;
    private final ImageView webIndicatorView;
    private final ImageView mediaPlayView;
    private final ImageView mediaIconView;

    private BinderPage page;
    private final MultiPagesAdapter.OnPreviewClickListener previewListener;

    public PageViewHolder(View itemView, MultiSelector selector, MultiPagesAdapter.OnPreviewClickListener listener) {
        super(itemView, selector);
        previewListener = listener;
        itemView.setOnClickListener(this);
        pageInfoView = itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = itemView.findViewById(R.id.iv_page_selected);
        commentsView = itemView.findViewById(R.id.tv_page_comments);
        thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
        webIndicatorView = itemView.findViewById(R.id.web_indicator);
        mediaPlayView = itemView.findViewById(R.id.iv_media_play);
        // The play icon and the progress bar start hidden; bindMediaPage later sets the play image
        // and tags the icon with its page.
        if (mediaPlayView != null) mediaPlayView.setVisibility(View.GONE);
        mediaIconView = itemView.findViewById(R.id.media_icon);
        ProgressBar verifySignIndicator = itemView.findViewById(R.id.pb_uploading);
        if (verifySignIndicator != null) verifySignIndicator.setVisibility(View.GONE);
    }

    private void bindMediaPage() {
        loadThumbnail();
        if (mediaPlayView != null) {
            mediaPlayView.setTag(page);
            mediaPlayView.setImageResource(R.drawable.play_button);
        }
        if (mediaIconView != null) mediaIconView.setVisibility(View.GONE);
    }

    private void loadThumbnail() {
        if (page == null) return;
        if (thumbnailView != null) {
            MXImageLoader.loadPageThumbnail(page, thumbnailView);
        }
    }

    public void bind(BinderPage page) {
        this.page = page;
        // getItemViewType returns the type the adapter chose in onCreateViewHolder, so the switch
        // matches the inflated layout.
        switch (getItemViewType()) {
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_IMAGE:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WEB:
                loadThumbnail();
                break;

            case MultiPagesAdapter.ITEM_VIEW_TYPE_MEDIA:
                bindMediaPage();
                break;
        }
        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            // The selector is queried by position with a fixed id of 0.
            selectedCheckBox.setChecked(mMultiSelector.isSelected(getPosition(), 0L));
        }
        if (pageInfoView != null) {
            // Shows a one-based number: position 0 reads "1".
            pageInfoView.setText(String.valueOf(getPosition() + 1));
        }
    }

    @Override
    public void onClick(View v) {
        // When tapSelection returns true, the checkbox and the listener both take the holder's
        // activated state as the new selection.
        if (mMultiSelector.tapSelection(this)) {
            if (selectedCheckBox != null) {
                selectedCheckBox.setChecked(super.isActivated());
            }
            if (previewListener != null) {
                previewListener.onPreviewSelected(page, super.isActivated());
            }
        } else {
            // Otherwise the tap asks the listener to preview the page.
            if (previewListener != null) {
                previewListener.onPreviewClick(page);
            }
        }
    }
}
