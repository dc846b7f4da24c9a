/*
 * RecyclerView that sets itself up as a grid around one MultiPagesAdapter it owns. Every
 * constructor runs init, which reads the column count from an integer resource and attaches that
 * adapter. setListItems and setOnPreviewClickListener forward to the same adapter, so callers
 * supply data and listeners, not an adapter.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of page previews of a multi-page file; a tap on a preview goes to the preview listener.
 */
public class MultiPagesContainer extends RecyclerView {

    // Starts with an empty list: the adapter counts its list as soon as it is attached.
    private final MultiPagesAdapter mAdapter = new MultiPagesAdapter(new ArrayList<BinderPage>());

    public MultiPagesContainer(Context context) {
        super(context);
        init(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The column count comes from resources, so it can vary with resource qualifiers such as
        // screen width.
        int columns = context.getResources().getInteger(R.integer.pages_thumb_grid_columns);
        setLayoutManager(new GridLayoutManager(context, columns));
        // Field initializers run before the constructor body, so mAdapter already exists when init
        // attaches it.
        setAdapter(mAdapter);
    }

    public void setListItems(List<BinderPage> pages) {
        mAdapter.setListItems(pages);
    }

    /**
     * Must be set before the items: preview holders take the listener when they are created.
     */
    public void setOnPreviewClickListener(MultiPagesAdapter.OnPreviewClickListener listener) {
        mAdapter.setOnPreviewClickListener(listener);
    }
}
