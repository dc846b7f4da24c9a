/*
 * Scrolls the fragment's list view to the listener's position, centering the row vertically when
 * it fits. Nothing happens while the fragment has no chatAdapter.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;
import android.widget.ListAdapter;

class ScrollToPositionRunnable implements Runnable {
    final ScrollToPositionListener listener;
    ScrollToPositionRunnable(ScrollToPositionListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        if(listener.fragment.chatAdapter != null){
            int height = 0;
            // Position 0 or below skips measuring and uses setSelection.
            if(listener.position > 0){
                //Measure the item to center it in the list view
                ListAdapter adapter = listener.fragment.listView.getAdapter();
                // Builds a fresh row from the adapter, measured with its width capped at the list
                // width and an unbounded height.
                View item = adapter.getView(listener.position, null, listener.fragment.listView);
                item.measure(View.MeasureSpec.makeMeasureSpec(listener
                                .fragment.listView.getWidth(),
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                int itemHeight = item.getMeasuredHeight();
                int listViewHeight = listener.fragment.listView.getHeight();
                if(itemHeight > listViewHeight){
                    //The item is too big, ignore the center logic
                    height = 0;
                }else{
                    // Example: a list 1000 high and a row 200 high give a top offset of 400.
                    height = (listViewHeight - itemHeight) / 2;
                }
            }
            // An offset of 0, for a row as tall as the list or taller, falls back to plain
            // setSelection.
            if(height > 0){
                listener.fragment.listView.setSelectionFromTop(listener.position, height);
            }else {
                listener.fragment.listView.setSelection(listener.position);
            }
        }
    }
}
