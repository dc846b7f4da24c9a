/*
 * RecyclerView that lays out the picked conversations left to right and hands all data to one
 * SelectChannelAdapter. add, addAll and remove forward to the adapter, and the click listener is
 * passed through to it. Every constructor runs init, so a layout inflated from XML gets the same
 * setup as one built in code.
 */
package com.belrazo.binder.ui.search.selectchannel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;

/**
 * Horizontal row of chips for the conversations picked so far. A newly added chip is scrolled
 * into view.
 */
public class MXSelectChannelLayout extends RecyclerView {

    /**
     * Created with the field, before any constructor body runs, so init always has it to attach.
     */
    private final SelectChannelAdapter mAdapter = new SelectChannelAdapter();

    public MXSelectChannelLayout(Context context) {
        super(context);
        init(context);
    }

    public MXSelectChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MXSelectChannelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Horizontal and not reversed: the first item sits at the start edge.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(mAdapter);
    }

    public void setOnBinderItemListener(SelectChannelAdapter.BinderItemListener listener) {
        mAdapter.setBinderItemListener(listener);
    }

    public void add(UserBinder binder) {
        mAdapter.add(binder);
        // Scrolls to the last position; with one item that is position 0.
        scrollToPosition(mAdapter.getItemCount() - 1);
    }

    public void addAll(Collection<UserBinder> binders) {
        // Unlike add, adding in bulk leaves the scroll position unchanged.
        mAdapter.addAll(binders);
    }

    public void remove(UserBinder binder) {
        mAdapter.remove(binder);
    }
}
