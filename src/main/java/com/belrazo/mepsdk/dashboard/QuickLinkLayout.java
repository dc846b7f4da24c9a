/*
 * Wraps a DashboardQuickLinksAdapter in a RecyclerView and forwards the dashboard's full loads and
 * incremental changes to it. After every change it recomputes its own visibility from the
 * adapter's count. The section therefore disappears when the last link goes and comes back when
 * one arrives.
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
 * The dashboard's quick links section. It hides itself while there is no link.
 */
public class QuickLinkLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private DashboardQuickLinksAdapter adapter;

    public QuickLinkLayout(Context context) {
        super(context);
        initViews(context);
    }

    public QuickLinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuickLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dashboard_quick_link_layout, this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_quick_links);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list rather than none, so getCount works before any
        // data arrives and the section starts hidden.
        adapter = new DashboardQuickLinksAdapter(context, 0, null);
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        updateVisibility();
    }

    public void setOnActionClickListener(DashboardQuickLinksAdapter.OnActionClickListener listener) {
        adapter.setListener(listener);
    }

    public boolean hasQuickLink() {
        return adapter.getCount() > 0;
    }

    /**
     * The list is copied, so later changes by the caller do not reach the adapter.
     */
    public void setQuickLinksData(List<QuickLinkData> links) {
        adapter.setData(links != null ? new ArrayList<>(links) : new ArrayList<>());
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    public void notifyQuickLinksCreated(List<QuickLinkData> links) {
        // Incremental changes rely on the adapter's own merge logic; only setQuickLinksData
        // replaces the whole list.
        adapter.addAll(links);
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    public void notifyQuickLinksUpdated(List<QuickLinkData> links) {
        // Unlike the create path, no notifyDataSetChanged follows the adapter call here.
        adapter.notifyQuickLinksUpdate(links);
        updateVisibility();
    }

    public void notifyQuickLinkFeedsDeleted(List<BinderFeed> feeds) {
        adapter.notifyQuickLinkFeedsDelete(feeds);
        updateVisibility();
    }

    public void notifySubscriptionsDeleted(Collection<UserBinder> binders) {
        if (binders != null) {
            // Each deleted subscription goes to the adapter one at a time, and the list is then
            // redrawn once.
            for (UserBinder binder : binders) {
                adapter.deleteSubscription(binder);
            }
        }
        // This runs even when binders is null, so the rows rebind every time.
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private void updateVisibility() {
        // GONE rather than INVISIBLE, so an empty section takes no space in the dashboard.
        setVisibility(hasQuickLink() ? View.VISIBLE : View.GONE);
    }
}
