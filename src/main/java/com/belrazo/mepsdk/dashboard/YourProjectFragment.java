/*
 * Shows the user's project chats and keeps them current. onViewCreated subscribes a listener to
 * the ConversationManager and draws the list once. Any change the listener hears, whatever
 * collection it carries, triggers refresh. refresh rebuilds the list from
 * conversationManager.retrieve(), keeping only project binders, and gives it to the adapter.
 * onDestroyView unsubscribes and clears the manager, which turns any later refresh into a no-op.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The full list of the user's project chats opened from the dashboard, latest activity first; it
 * follows the conversations as they change.
 */
public class YourProjectFragment extends MXFragment {
    public static final String TAG = "YourProjectFragment";

    private DashboardProjectsAdapter adapter;
    private ConversationManager conversationManager;

    /**
     * Held in a final field so the same instance is passed to subscribe and unsubscribe.
     */
    private final MXObjectsListener2<UserBinder> conversationListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onInit(Collection<UserBinder> collection) {
            // The given collection is ignored in all four callbacks; refresh always rebuilds the
            // whole list from the manager.
            refresh();
        }

        @Override
        public void onCreated(Collection<UserBinder> collection) {
            refresh();
        }

        @Override
        public void onUpdated(Collection<UserBinder> collection) {
            refresh();
        }

        @Override
        public void onDeleted(Collection<UserBinder> collection) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.mep_fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Conversations);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DashboardProjectsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        conversationManager = MEPCoreManager.getInstance().getConversationManager();
        // Subscribing before the first refresh means later changes arrive through the listener,
        // while refresh shows what the manager already holds.
        conversationManager.subscribeConversations(conversationListener);
        refresh();
    }

    private void refresh() {
        // Stops callbacks that arrive after onDestroyView has cleared the manager, or before the
        // adapter exists.
        if (adapter == null || conversationManager == null) {
            return;
        }
        List<UserBinder> projects = new ArrayList<>();
        // Only project binders are kept. For example, 5 conversations of which 2 are project
        // binders give the adapter 2 rows.
        for (UserBinder binder : conversationManager.retrieve()) {
            if (binder.isProjectBinder()) {
                projects.add(binder);
            }
        }
        adapter.setData(projects);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here, before super, stops refresh calls after the view is gone; clearing
        // the field makes any late call return early.
        if (conversationManager != null) {
            conversationManager.unsubscribeConversations(conversationListener);
            conversationManager = null;
        }
        super.onDestroyView();
    }
}
