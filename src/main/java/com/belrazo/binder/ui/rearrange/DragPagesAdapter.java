/*
 * RecyclerView adapter for the page rearrange grid, built on the drag-and-drop base adapter, which
 * keeps the page list in the inherited field e. One MultiSelector is shared with every
 * PageViewHolder it creates. Selections made by taps in the holders are therefore what
 * deselectAll, getSelectedCount and deleteSelected later read. Each cell gets a fixed pixel height
 * from the screen density when it is created, and binding then hands the page at that position to
 * the holder.
 */
package com.belrazo.binder.ui.rearrange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.wonshinhyo.dragrecyclerview.a_2;

import java.util.ArrayList;
import java.util.List;

class DragPagesAdapter extends a_2<BinderPage> {
    private static final String TAG = "DragPagesAdapter";
    private final OnItemClickListener listener;
    private MultiSelector selector = new MultiSelector();

    public DragPagesAdapter(final Context context,
                            final OnItemClickListener listener,
                            List<BinderPage> pages) {
        super(context, pages);
        this.listener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_rearrange_pages, parent, false);
        setItemLayoutParams(parent.getContext(), v);
        // Holders get the adapter's own selector and listener, so taps inside a holder change the
        // same selection state the adapter reads.
        PageViewHolder pvh = new PageViewHolder(v, selector, listener, null);
        return pvh;

    }

    public void deselectAll(){
        if(selector!=null) {
            List<Integer> selected = selector.getSelectedPositions();
            if(selected!=null){
                for (int pos :  selected) {
                    // Turns off each selected position one at a time, with getItemId supplying the
                    // id the selector expects.
                    selector.setSelected(pos, getItemId(pos), false);
                }
            }
        }
    }

    public int getSelectedCount(){
        if(selector!=null) {
            List<Integer> selected = selector.getSelectedPositions();
            if(selected!=null){
                return selected.size();
            }
        }
        return 0;
    }
    /**
     * Toggles selectable mode and refreshes the list when the mode changes.
     *
     * @param selectable true if the adapter should be put in selectable mode, false otherwise.
     */
    public void setSelectable(boolean selectable) {
        // Acts only on a real change of mode, so repeated calls with the same value do not rebind
        // the whole list.
        if (selector != null && selector.isSelectable() != selectable) {
            // Clear selections for disabling selectable mode
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        super.onBindViewHolder(vh, position);
        PageViewHolder pvh = (PageViewHolder) vh;
        // The base binding runs first, and then the holder gets the page at the same position from
        // the inherited list e.
        if (e != null) {
            pvh.bind(e.get(position), position);
        }
    }

    private void setItemLayoutParams(Context context, View v) {
        float width = ViewGroup.LayoutParams.MATCH_PARENT;
        float height;
        // The height is density times 240 on tablets and density times 200 otherwise, so at
        // density 2.0 a phone cell is 400 px tall while the width fills the column.
        if(AndroidUtils.isTablet(context)){
            height = UIDevice.getDensity(context) * 240;
        }else{
            height = UIDevice.getDensity(context) * 200;
        }
        // GridLayoutManager.LayoutParams are used so the grid receives params of its own type.
        GridLayoutManager.LayoutParams p = new GridLayoutManager.LayoutParams((int)width, (int)height);
        v.setLayoutParams(p);
    }

    public void deleteSelected() {
        if (selector != null && e != null) {
            List<Integer> selected = selector.getSelectedPositions();
            if (selected != null) {
                List<BinderPage> deletions = new ArrayList<>();
                // Pages are collected first and removed together after the loop, so no removal
                // shifts the positions still being read.
                for (int pos : selected) {
                    selector.setSelected(pos, getItemId(pos), false);
                    deletions.add(e.get(pos));
                }
                // removeAll drops every list element equal to a collected page.
                e.removeAll(deletions);
            }
        }
        // Runs even when nothing was selected or the list is null.
        notifyDataSetChanged();
    }

    /**
     * onPageSelected reports a tap that changed selection, along with the new state; onPageClick
     * reports a tap that did not.
     */
    public interface OnItemClickListener {
        void onPageSelected(View view, int position, long id, boolean selected);

        void onPageClick(View view, int position, long id);
    }

}
