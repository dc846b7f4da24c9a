/*
 * Lists every quick link in a vertical list and hands a tapped link to the host. onViewCreated
 * attaches an adapter that starts with an empty list, then starts loadQuickLinks. loadQuickLinks
 * reads the default links at once and fetches the subscription feeds asynchronously. When the
 * fetch finishes, either callback passes a list to showLinks, which replaces the adapter's data
 * only while the fragment still has a view.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.QuickLinksUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Every quick link, the org's and the subscription feeds', opened from the dashboard's "more"
 * entry. A tap goes to the host's quick link listener, as on the dashboard.
 */
public class QuickLinkListFragment extends MXFragment implements DashboardQuickLinksAdapter.OnActionClickListener {
    public static final String TAG = "QuickLinkListFragment";

    private DashboardQuickLinksAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.mep_fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Style 2 lists every link, with no "more" entry.
        adapter = new DashboardQuickLinksAdapter(getContext(), 2, this);
        // The adapter starts with an empty list, so the screen shows no rows until loadQuickLinks
        // delivers.
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        loadQuickLinks();
    }

    private void loadQuickLinks() {
        // The default links are read before the fetch starts and captured by the callback, so both
        // the success and the error path can show them.
        final List<QuickLinkData> defaultLinks = QuickLinksUtil.getQuickLinksData(1);
        QuickLinksUtil.fetchSubscriptionFeeds(new Interactor.Callback<List<QuickLinkData>>() {
            @Override
            public void onCompleted(List<QuickLinkData> links) {
                // Subscription feeds come first and the default links after them. For example, 2
                // feeds and 3 defaults give 5 rows, with the feeds at positions 0 and 1. A null
                // result still shows the defaults.
                List<QuickLinkData> all = new ArrayList<>();
                if (links != null) {
                    all.addAll(links);
                }
                all.addAll(defaultLinks);
                showLinks(all);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadQuickLinks: errorCode={}, message={}", errorCode, message);
                // On failure only the default links are shown, passed as a new list so the adapter
                // never holds defaultLinks itself.
                showLinks(new ArrayList<>(defaultLinks));
            }
        });
    }

    private void showLinks(List<QuickLinkData> links) {
        // The fetch can finish after the view is destroyed; getView() is then null and the result
        // is dropped.
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.setData(links);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(QuickLinkData data) {
        Log.d(TAG, "onItemClick: {}", data);
        MEPClientInternal.QuickLinkListener listener = MEPClientInternal.getQuickLinkListener();
        if (listener != null) {
            // Only the tapped link is passed; the other three arguments are always null from this
            // screen.
            listener.onQuickLinkClick(null, null, data, null);
        }
    }
}
