package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides a business-logic around {@link SubscriptionApp}s.
 *
 */
public class SubscriptionAppManager extends WebAppManager {
    private static final String TAG = "SubscriptionAppManager";

    interface SubscriptionAppListener {
        void onSubscriptionAppAdded(List<SubscriptionApp> apps);
        void onSubscriptionAppRemoved(List<SubscriptionApp> apps);
        void onSubscriptionAppUpdated(List<SubscriptionApp> apps);
    }

    /**
     * UNLOADED moves to LOADING when a load is requested and to LOADED when retrieval succeeds. A
     * retrieval error or an org change returns it to UNLOADED.
     */
    private static final int STATE_UNLOADED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    private final AtomicInteger loadState = new AtomicInteger(STATE_UNLOADED);

    private final CopyOnWriteArrayList<SubscriptionAppListener> subscriptionAppListeners = new CopyOnWriteArrayList();

    private final GroupBindersInteractor groupBindersInteractor;
    private final Collection<SubscriptionApp> subscriptionApps;

    /**
     * Incremental binder changes. Created binders are added and deleted ones are removed by id.
     * Updated ones are only forwarded and leave the collection unchanged.
     */
    private final GroupBindersInteractor.OnGroupBinderCallback groupBinderCallback = new GroupBindersInteractor.OnGroupBinderCallback() {
        @Override
        public void onGroupBindersCreated(List<GroupBinder> binders) {
            Log.d(TAG, "onGroupBindersCreated, " + binders);
            final List<SubscriptionApp> apps = wrapBinders(binders);
            subscriptionApps.addAll(apps);

            for (SubscriptionAppListener listener : subscriptionAppListeners) {
                listener.onSubscriptionAppAdded(apps);
            }
        }

        @Override
        public void onGroupBindersDeleted(List<GroupBinder> binders) {
            Log.d(TAG, "onGroupBindersDeleted, " + binders);
            final List<SubscriptionApp> apps = wrapBinders(binders);
            // Matches each stored app against every deleted wrapper by id, since the wrappers are
            // new objects.
            for (Iterator<SubscriptionApp> it = subscriptionApps.iterator(); it.hasNext(); ) {
                final SubscriptionApp app = it.next();
                for (SubscriptionApp r : apps) {
                    if (app.equals(r)) {
                        it.remove();
                        break;
                    }
                }
            }

            for (SubscriptionAppListener listener : subscriptionAppListeners) {
                listener.onSubscriptionAppRemoved(apps);
            }
        }

        @Override
        public void onGroupBindersUpdated(List<GroupBinder> binders) {
            Log.d(TAG, "onGroupBindersUpdated, " + binders);
            final List<SubscriptionApp> apps = wrapBinders(binders);
            for (SubscriptionAppListener listener : subscriptionAppListeners) {
                listener.onSubscriptionAppUpdated(apps);
            }
        }

        @Override
        public void onLastFeedUpdated(GroupBinder groupBinder) {
            Log.d(TAG, "onLastFeedUpdated, " + groupBinder);
        }
    };

    private boolean isEnabled() {
        // Read from the current user on each call, so results follow subscription changes without
        // a reload.
        final boolean enabled = myProfileInteractor.getCurrentUser().hasSubscription();

        Log.d(TAG, "isEnabled: " + enabled);

        return enabled;
    }

    /**
     * Gets all free subscription apps.
     *
     * @return all free subscription apps
     */
    public List<SubscriptionApp> getFreeSubscribeApps() {
        final List<SubscriptionApp> apps = new ArrayList(subscriptionApps.size());
        for (SubscriptionApp app : subscriptionApps) {
            if (app.isFreeSubscription()) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Gets all apps that current user subscribes to.
     *
     * @return all subscribed web apps
     */
    public List<SubscriptionApp> getSubscribedApps() {
        // Empty when the user has no subscription, even if apps are loaded.
        final List<SubscriptionApp> entries = new ArrayList(isEnabled() ? subscriptionApps.size() : 0);
        if (isEnabled()) {
            for (SubscriptionApp app : subscriptionApps) {
                if (app.isSubscribed()) {
                    entries.add(app);
                }
            }
        }
        return entries;
    }

    /**
     * Gets all subscription apps.
     *
     * @return all subscription web apps
     */
    public List<SubscriptionApp> getSubscriptionApps() {
        // A copy, so callers may change it without touching the manager's collection.
        return new ArrayList(subscriptionApps);
    }

    /**
     * Queries if there are unread articles on one or more subscription apps.
     *
     * @return true if there are one or more subscription apps with unread articles; false otherwise
     */
    public boolean hasUnreadArticles() {
        if (!isEnabled()) {
            return false;
        }

        for (SubscriptionApp app : subscriptionApps) {
            if (app.hasUnreadArticles()) {
                return true;
            }
        }

        return false;
    }

    SubscriptionAppManager(MyProfileInteractor myProfileInteractor,
                           GroupBindersInteractor groupBindersInteractor,
                           Collection<SubscriptionApp> subscribedApps) {
        super(myProfileInteractor);
        this.groupBindersInteractor = groupBindersInteractor;
        // The caller's collection decides ordering and duplicate handling. It is emptied first,
        // and a load starts only for users with a subscription.
        subscriptionApps = subscribedApps;
        subscriptionApps.clear();

        if (isEnabled()) {
            loadSubscriptions();
        }
        myProfileInteractor.addMyProfileCallback(myProfileCallback);
    }

    void addSubscriptionAppListener(SubscriptionAppListener listener) {
        subscriptionAppListeners.add(listener);
    }

    /**
     * A null listener gives a null callback.
     */
    private static Interactor.Callback<Void> toCallback(final SubscriptionActionListener listener) {
        return null != listener ? new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                listener.onSuccess();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                listener.onFailure();
            }
        } : null;
    }

    private final Interactor.Callback<List<GroupBinder>> retrieveCallback = new Interactor.Callback<List<GroupBinder>>() {
        @Override
        public void onCompleted(List<GroupBinder> groupBinders) {
            Log.d(TAG, "retrieve GroupBinders, " + groupBinders);
            // A full retrieval replaces the contents rather than merging with them.
            subscriptionApps.clear();
            final List<SubscriptionApp> apps = wrapBinders(groupBinders);
            subscriptionApps.addAll(apps);
            // The state is set before listeners run, so they already see it as loaded.
            loadState.set(STATE_LOADED);

            for (SubscriptionAppListener listener : subscriptionAppListeners) {
                listener.onSubscriptionAppAdded(apps);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Returning to UNLOADED lets the next loadSubscriptions call retry.
            loadState.set(STATE_UNLOADED);
            Log.w(TAG, "Failed to retrieve GroupBinders, code={}, message={}", errCode, errMsg);
        }
    };

    private final MyProfileInteractor.OnMyProfileCallback myProfileCallback = new MyProfileInteractor.OnMyProfileCallback() {
        @Override
        public void onUserLoading() {

        }

        @Override
        public void onUserLoadCompleted() {

        }

        @Override
        public void onProfileUpdated() {

        }

        @Override
        public void onUserUpgrading() {

        }

        @Override
        public void onUserUpgradeCompleted() {

        }

        @Override
        public void onEmailVerified() {

        }

        @Override
        public void onOrgUpToDate() {

        }

        @Override
        public void onMeetRoomUpdated(BinderObject binder) {

        }

        @Override
        public void onUserOrgUpdated() {
            Log.d(TAG, "onUserOrgUpdated, reset...");
            // resetState also drops every registered listener, so listeners have to add themselves
            // again to hear about the reload.
            resetState();
            loadSubscriptions();
        }
    };

    /**
     * Subscribes to a subscription app.
     *
     * @param app the subscription app to be subscribed
     * @param listener the callback that will be triggered on and subscribe action completes
     */
    public void subscribe(SubscriptionApp app, SubscriptionActionListener listener) {
        groupBindersInteractor.subscribeGroupBinder(app.getBinder(), toCallback(listener));
    }

    /**
     * Unsubscribes from a subscription app.
     *
     * @param app the subscription app to be unsubscribed
     * @param listener the callback that will be triggered on and unsubscribe action completes
     */
    public void unsubscribe(SubscriptionApp app, final SubscriptionActionListener listener) {
        groupBindersInteractor.unsubscribeGroupBinder(app.getBinder(), toCallback(listener));
    }

    private void resetState() {
        loadState.set(STATE_UNLOADED);
        subscriptionAppListeners.clear();
        groupBindersInteractor.cleanup();
    }

    /**
     * Callback of subscription action.
     */
    public interface SubscriptionActionListener {

        /**
         * Called on success/completion of a subscribe/unsubscribe action.
         */
        void onSuccess();

        /**
         * Called on failure of a subscribe/unsubscribe action.
         */
        void onFailure();
    }

    void removeSubscriptionAppListener(SubscriptionAppListener listener) {
        subscriptionAppListeners.remove(listener);
    }

    /**
     * Runs only from UNLOADED, so repeated calls while loading or loaded start nothing.
     * compareAndSet keeps LOADED if the retrieve callback already ran inside subscribe.
     */
    private void loadSubscriptions() {
        if (loadState.get() == STATE_UNLOADED) {
            groupBindersInteractor.init(myProfileInteractor.getOrgId(), groupBinderCallback);
            groupBindersInteractor.subscribe(retrieveCallback);
            loadState.compareAndSet(STATE_UNLOADED, STATE_LOADING);
        }
    }

    /**
     * One new wrapper per binder, in input order. An empty list gives an empty list.
     */
    private List<SubscriptionApp> wrapBinders(List<GroupBinder> binders) {
        final List<SubscriptionApp> apps = new ArrayList(binders.size());
        for (GroupBinder binder: binders) {
            final SubscriptionApp app = new SubscriptionApp(binder, myProfileInteractor);
            apps.add(app);
        }
        return apps;
    }
}
