/*
 * Shows the user's mentions grouped by day in an expandable list. onCreate initializes
 * MentionsPresenterImpl with the current user. onViewCreated installs the adapter and the
 * child-click handler and then binds the presenter, which pushes the grouped feeds through
 * setListItems.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The user's mentions, grouped by day, as MentionsController.createMentionsFragment gives them to the host app.
 */
public class MentionsFragment extends AbsSearchResultsFragment<MentionsPresenter> implements MentionsView {

    private MentionsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MentionsPresenterImpl();
        mPresenter.initialize(MyProfileInteractorImpl.getInstance().getCurrentUser());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MentionsAdapter();
        ExpandableListView listView = (ExpandableListView) getListView();
        listView.setAdapter(mAdapter);
        // Only children are clickable feeds; group rows are the day headers.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are DecoratedFeed wrappers; the original BinderFeed is unwrapped before
                // opening.
                DecoratedFeed feed = (DecoratedFeed) mAdapter.getChild(groupPosition, childPosition);
                // Looked up on every click, so a controller registered after the view was built
                // still applies; with none found, openFeed receives null.
                MentionsControllerImpl controller = (MentionsControllerImpl) ActionListenerManager.getInstance().getObject(null, ActionListenerManager.TAG_MENTIONS_CONTROLLER);
                openFeed(feed.getOriginalFeed(), controller != null ? controller.getOpenFeedActionListener() : null);
                // Returning true marks the click as consumed.
                return true;
            }
        });
        // Called after setAdapter, so the first setListItems has an adapter to fill.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        // The adapter takes both arguments: dates fixes the group order and feedsByDate gives each
        // group's children.
        mAdapter.setAllFeeds(feedsByDate, dates);
    }
}
