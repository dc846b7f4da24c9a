/*
 * A horizontal row of general feeds that collapses while it is empty. The constructors inflate the
 * layout into this FrameLayout and attach a GeneralFeedsAdapter. Every public change (replace,
 * create, update, delete feeds or subscriptions) goes to the adapter first and ends with
 * updateVisibility. That call sets the view GONE whenever the adapter reports no items.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The dashboard's "your feed" section: the newest general subscription feeds in a horizontal
 * row. It hides itself while there is no feed.
 */
public class YourFeedLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private GeneralFeedsAdapter adapter;

    public YourFeedLayout(Context context) {
        super(context);
        initViews(context);
    }

    public YourFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public YourFeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dashboard_your_feed_layout, this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_your_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts without a click listener; taps reach nothing until setListener is
        // called.
        adapter = new GeneralFeedsAdapter(context, null);
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // The list is empty here, so the layout starts out GONE.
        updateVisibility();
    }

    public void setListener(GeneralFeedsAdapter.OnActionClickListener listener) {
        adapter.setListener(listener);
    }

    public boolean hasYourFeed() {
        // Reads the adapter's current item count, so the answer follows every add and delete.
        return adapter.getItemCount() > 0;
    }

    /**
     * The list is copied, so later changes by the caller do not reach the adapter.
     */
    public void setGeneralFeedsData(List<GeneralFeedData> feeds) {
        adapter.setData(feeds != null ? new ArrayList<>(feeds) : new ArrayList<>());
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    public void notifyGeneralFeedsCreated(List<GeneralFeedData> feeds) {
        // Created feeds are added to the adapter's current list instead of replacing it; the whole
        // list is then redrawn.
        adapter.addAll(feeds);
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    public void notifyGeneralFeedsUpdated(List<GeneralFeedData> feeds) {
        // No notifyDataSetChanged follows here or after deleting feeds; redrawing the changed rows
        // is left to the adapter's methods.
        adapter.notifyFeedsUpdate(feeds);
        updateVisibility();
    }

    public void notifyGeneralFeedsDeleted(List<BinderFeed> feeds) {
        adapter.notifyFeedsDelete(feeds);
        updateVisibility();
    }

    public void notifyGeneralSubscriptionsDeleted(Collection<UserBinder> binders) {
        // A null collection removes nothing, but the list is still redrawn and visibility
        // rechecked.
        if (binders != null) {
            for (UserBinder binder : binders) {
                adapter.deleteSubscription(binder);
            }
        }
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private void updateVisibility() {
        // GONE rather than INVISIBLE, so an empty section takes no space in the dashboard.
        setVisibility(hasYourFeed() ? View.VISIBLE : View.GONE);
    }
}
