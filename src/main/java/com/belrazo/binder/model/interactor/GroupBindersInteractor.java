/*
 * Group binder lifecycle: init with an org id and a change callback, subscribe to fetch the list,
 * subscribe or unsubscribe single binders, then cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.GroupBinder;

import java.util.List;

/**
 * The org's group binders. Pushed changes go to the callback given to init.
 */
public interface GroupBindersInteractor extends Interactor {

    interface OnGroupBinderCallback {
        void onGroupBindersCreated(List<GroupBinder> binders);

        void onGroupBindersUpdated(List<GroupBinder> binders);

        void onGroupBindersDeleted(List<GroupBinder> binders);

        /**
         * Kept apart from onGroupBindersUpdated; it reports the one binder whose latest feed
         * changed.
         */
        void onLastFeedUpdated(GroupBinder binder);
    }

    void init(String orgId, OnGroupBinderCallback callback);

    void subscribe(Callback<List<GroupBinder>> callback);

    void subscribeGroupBinder(GroupBinder groupBinder, Callback<Void> callback);

    void unsubscribeGroupBinder(GroupBinder groupBinder, Callback<Void> callback);

    void cleanup();
}
