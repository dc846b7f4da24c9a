/*
 * Shows the feeds of the org's general subscriptions with a tab row for filtering. The presenter
 * is created with the activity, attached in onCreate once the adapter exists, and detached and
 * cleaned up in onDestroy. Its callbacks update either the feed adapter or the subscriptions list,
 * which is the source for the tabs. updateTabs rebuilds every tab: "All" comes first with no tag,
 * and each subscription's tab carries its binder as the tag. Selecting a tab sets the adapter's
 * board filter to that binder's id, or to null for "All".
 */
package com.belrazo.mepsdk.subscription;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * All feeds of the org's general subscriptions, with one tab a subscription to filter them (the
 * first tab shows all).
 */
public class SubscriptionsActivity extends MXActivity implements GeneralFeedsContract.View,
        GeneralFeedsAdapter.OnActionClickListener {

    /**
     * Created together with the activity; initialize and onViewCreate happen in onCreate, and
     * onViewDestroy and cleanup happen in onDestroy.
     */
    private final GeneralFeedsContract.Presenter presenter = new GeneralFeedsContract.Presenter();
    /**
     * The source for the subscription tabs, in insertion order, kept free of duplicates by
     * UserBinder equality.
     */
    private final List<UserBinder> subscriptions = new ArrayList<>();
    private GeneralFeedsAdapter adapter;
    private TabLayout tabLayout;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, SubscriptionsActivity.class);
        // Starting an activity from an application context outside any task requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_subscriptions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The "All" tab has no tag, so binder is null and the filter is cleared to show
                // every feed.
                UserBinder binder = (UserBinder) tab.getTag();
                // After a rebuild the first tab added ("All") is selected automatically, so this
                // runs with a null binder and clears any earlier filter.
                adapter.setBoardFilter(binder == null ? null : binder.getBinderId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before onViewCreate below, because the presenter's callbacks and
        // the tab listener both use it.
        adapter = new GeneralFeedsAdapter(this, this);
        recyclerView.setAdapter(adapter);

        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before cleanup, so no callback reaches the activity while it is
        // being torn down.
        presenter.onViewDestroy();
        presenter.cleanup();
    }

    private void updateTabs() {
        // Rebuilds every tab from scratch, which also drops the current selection; see
        // onTabSelected.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.All));
        for (UserBinder binder : subscriptions) {
            tabLayout.addTab(tabLayout.newTab().setText(BinderUtil.getDisplayTitle(binder)).setTag(binder));
        }
    }

    @Override
    public void setGeneralFeedsData(List<GeneralFeedData> subscriptionFeedList) {
        // Null is swapped for an empty list so the adapter never receives null from this method.
        adapter.setData(subscriptionFeedList == null ? new ArrayList<>() : subscriptionFeedList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setGeneralSubscriptions(List<UserBinder> list) {
        subscriptions.clear();
        if (list != null) {
            subscriptions.addAll(list);
        }
        updateTabs();
    }

    @Override
    public void notifyGeneralFeedsCreated(List<GeneralFeedData> data) {
        // New feeds are appended to the adapter and then every row is refreshed.
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyGeneralFeedsUpdated(List<GeneralFeedData> data) {
        // The adapter refreshes its own rows for updates and deletions; the activity does not
        // notify here.
        adapter.notifyFeedsUpdate(data);
    }

    @Override
    public void notifyGeneralFeedsDeleted(List<BinderFeed> data) {
        adapter.notifyFeedsDelete(data);
    }

    @Override
    public void notifyGeneralSubscriptionsCreated(Collection<UserBinder> userBinders) {
        if (userBinders != null) {
            for (UserBinder binder : userBinders) {
                // Uses UserBinder equality so a repeated create does not add a second tab.
                if (!subscriptions.contains(binder)) {
                    subscriptions.add(binder);
                }
            }
        }
        updateTabs();
    }

    @Override
    public void notifyGeneralSubscriptionsDeleted(Collection<UserBinder> userBinders) {
        if (userBinders != null) {
            for (UserBinder binder : userBinders) {
                // Each deleted subscription loses its tab and its feeds in the adapter, and the
                // rows are refreshed once after the loop.
                subscriptions.remove(binder);
                adapter.deleteSubscription(binder);
            }
        }
        updateTabs();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(GeneralFeedData data) {
        // Opens the detail screen for the tapped feed entry.
        startActivity(GeneralFeedDetailActivity.getStartIntent(this, data));
    }
}
