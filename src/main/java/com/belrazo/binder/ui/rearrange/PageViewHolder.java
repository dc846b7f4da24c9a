/*
 * View holder for one page cell in the rearrange grid, built on the drag library's selectable
 * holder, which supplies mMultiSelector. bind stores the page, draws the selection border from the
 * selector, loads the thumbnail and shows a 1-based number. onClick relies on the stored page, so
 * a holder that was never bound ignores taps. A tap that tapSelection accepts updates the border
 * and reports onPageSelected; any other tap reports onPageClick.
 */
package com.belrazo.binder.ui.rearrange;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.mepsdk.R;
import com.wonshinhyo.dragrecyclerview.b;

public class PageViewHolder extends b implements View.OnClickListener {
    private static final String TAG = "PageViewHolder";
    private static ColorFilter colorFilter = new LightingColorFilter(-16777216, Color.parseColor("#A01F2126"));
    private final RelativeLayout layout;
    private final TextView pageNumber;
    public final ImageView thumbnail;
    private View thumbnailLayout;
    private DragPagesAdapter.OnItemClickListener listener;
    private BinderPage page;

    public PageViewHolder(View v, MultiSelector multiSelector, DragPagesAdapter.OnItemClickListener listener, View.OnCreateContextMenuListener contextMenuListener) {

        this(v, multiSelector, false, listener);
    }

    public PageViewHolder(View v, MultiSelector multiSelector, boolean clickable, DragPagesAdapter.OnItemClickListener listener) {
        this(v, multiSelector, clickable, true, listener);
    }

    public PageViewHolder(View v, MultiSelector multiSelector, boolean activable, boolean clickable, DragPagesAdapter.OnItemClickListener listener) {
        super(v, multiSelector);
        this.listener = listener;
        // The whole cell is the click target, so a tap anywhere on it reaches onClick.
        v.setOnClickListener(this);
        // A lookup returns null when the layout lacks that id, and bind, onClick and loadThumbnail
        // check the views before using them.
        pageNumber = (TextView) v.findViewById(R.id.file_page_nums);
        thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
        thumbnailLayout = v.findViewById(R.id.layout_thumbnail);
        layout = (RelativeLayout) v.findViewById(R.id.file_layout);

    }

    /**
     * Both branches use FIT_CENTER and the same preview background. They differ only for type 60
     * pages without a thumbnail, which get a static image instead of a load.
     */
    private void loadThumbnail(ImageView thumbnail, boolean isBinder) {
        if (page.getType() == 0) {
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            MXImageLoader.loadPageThumbnail(page, thumbnail);
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
            }

        } else {

            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Type 60 pages without a thumbnail get a placeholder image
            if (page.getType() == 60 && !page.hasThumbnail()) {
                thumbnail.setTag(R.id.glide_image_view_tag, null);
                thumbnail.setImageResource(R.drawable.file_type_url_large);
            } else {
                MXImageLoader.loadPageThumbnail(page, thumbnail);
            }
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
            }
        }
    }

    public void bind(BinderPage p, int position) {
        this.page = p;
        // The selector is asked with id 0 instead of the item id, so the border drawn here depends
        // on the position alone.
        boolean selected = mMultiSelector.isSelected(position, 0);

        if (layout != null) {
            layout.setBackgroundResource(selected ? R.drawable.file_item_border_selected : R.drawable.item_border);
        }

        if (thumbnail != null) {
            loadThumbnail(thumbnail, false);
        }
        if (pageNumber != null) {
            pageNumber.setText(String.valueOf(position + 1)); //Start from 1
        }
    }

    @Override
    public void onClick(View v) {
        if (page == null) {
            return;
        }
        // When tapSelection returns true, both the border and the listener take the new state from
        // isActivated; otherwise the tap counts as a plain click.
        if (mMultiSelector.tapSelection(this)) {
            if (layout != null) {
                layout.setBackgroundResource(super.isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
            }
            if (listener != null) {
                // getLayoutPosition gives the position as currently laid out, which matches what
                // the user tapped even while an adapter update is pending.
                listener.onPageSelected(itemView, super.getLayoutPosition(), getItemId(), super.isActivated());
            }
        } else {
            if (listener != null) {
                listener.onPageClick(itemView, super.getLayoutPosition(), getItemId());
            }
        }
    }

}
