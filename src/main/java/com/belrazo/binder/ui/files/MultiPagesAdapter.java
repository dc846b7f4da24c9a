/*
 * Shows a binder's pages as a grid of thumbnails, picking one of four item layouts from each
 * page's type code and letting the user select several pages. One MultiSelector is created here
 * and handed to every holder, so selection lives in the selector, indexed by adapter position, and
 * the adapter maps those positions back to pages. The page list is either adopted as given,
 * through the constructor or setListItems, or refilled in place through reload.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class MultiPagesAdapter extends RecyclerView.Adapter<PageViewHolder> {
    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;

    private List<BinderPage> pages;

    private MultiSelector selector = new MultiSelector();
    private OnPreviewClickListener previewListener;

    public MultiPagesAdapter() {
        this(null);
    }

    public MultiPagesAdapter(List<BinderPage> pages) {
        super();
        this.pages = pages;
    }

    // Maps the page's content type code to an item view type
    private int getPageViewType(BinderPage page) {
        switch (page.getType()) {
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;
            case 20:
            case 60:
                return ITEM_VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
        }
        return ITEM_VIEW_TYPE_IMAGE;
    }

    public void deselect() {
        // getItemId is not overridden here, so each id passed to the selector is RecyclerView's
        // default value.
        int num = getItemCount();
        for (int i = 0; i < num; i++) {
            if (selector != null) {
                selector.setSelected(i, getItemId(i), false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so one must be supplied through the constructor or
        // setListItems before the adapter is attached.
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = pages.get(position);
        if (page == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        return getPageViewType(page);
    }

    public List<BinderPage> getSelectedPages() {
        List<BinderPage> t = new ArrayList<>();
        if (selector != null) {
            // Pages come back in the order the selector reports positions; null pages at those
            // positions are left out.
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (Integer pos : positions) {
                    BinderPage obj = pages.get(pos);
                    if (obj != null) {
                        t.add(obj);
                    }
                }
            }
        }
        return t;
    }

    public boolean hasSelectedPages() {
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void reload(List<BinderPage> newPages) {
        if (newPages == null) return;
        // Refills the existing list under its lock instead of swapping the reference, so the
        // adapter keeps the same list object; a null argument leaves everything unchanged.
        synchronized (pages) {
            pages.clear();
            pages.addAll(newPages);
            super.notifyDataSetChanged();
        }
    }

    public void removeAll(List<BinderPage> removedPages) {
        if (pages != null) {
            // No change is signalled to the RecyclerView, so the caller must notify after
            // removing.
            pages.removeAll(removedPages);
        }
    }

    public void selectAll() {
        int num = getItemCount();
        for (int i = 0; i < num; i++) {
            if (selector != null) {
                selector.setSelected(i, getItemId(i), true);
            }
        }
    }

    public void setListItems(List<BinderPage> listItems) {
        // The caller's list itself is adopted, so later reload and removeAll calls change that
        // list too.
        pages = listItems;
        notifyDataSetChanged();
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        previewListener = listener;
    }

    public void setSelectable(boolean selectable) {
        // Acts only on a real change; leaving selection mode clears choices before the flag drops,
        // and a full rebind lets each holder show or hide its checkbox.
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    private void applyItemLayoutParams(Context context, View itemView) {
        RecyclerView.LayoutParams layoutParams;
        int itemWidth;
        int itemHeight;
        if (AndroidUtils.isTablet(context)) {
            // Width -1 is MATCH_PARENT, so items fill their grid column; height is a fixed dp
            // value scaled by density, e.g. 200 × 2.0 = 400 px on a phone and 240 × 1.5 = 360 px
            // on a tablet.
            itemWidth = -1;
            itemHeight = (int) (UIDevice.getDensity(context) * 240);
        } else {
            itemWidth = -1;
            itemHeight = (int) (UIDevice.getDensity(context) * 200);
        }
        layoutParams = new GridLayoutManager.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        BinderPage page = pages.get(position);
        holder.bind(page);
        holder.bindHolderToSelector();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case ITEM_VIEW_TYPE_WHITEBOARD:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_group_whiteboard, parent, false);
                break;

            case ITEM_VIEW_TYPE_WEB:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_group_web, parent, false);
                break;

            case ITEM_VIEW_TYPE_MEDIA:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_group_media, parent, false);
                break;

            case ITEM_VIEW_TYPE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_group_image, parent, false);
                break;

            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_page_group_image, parent, false);
                break;
        }
        applyItemLayoutParams(parent.getContext(), itemView);
        // The listener is captured when a holder is created, so a listener set later reaches only
        // holders created after that call.
        return new PageViewHolder(itemView, selector, previewListener);
    }

    /**
     * onPreviewSelected fires when a tap goes to selection, onPreviewClick when it does not.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(BinderPage page);

        void onPreviewSelected(BinderPage page, boolean selected);
    }
}
