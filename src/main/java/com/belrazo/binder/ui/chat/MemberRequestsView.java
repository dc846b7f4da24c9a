/*
 * Callbacks the presenter drives: setListItems replaces the whole list, the notify methods report
 * created or changed feeds, and close ends the screen.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View layer for the pending member requests: the list of request feeds and its changes.
 */
public interface MemberRequestsView extends MvpView {

    void setListItems(List<BinderFeed> feeds);

    void notifyItemsCreated(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void close();
}
