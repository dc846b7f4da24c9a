/*
 * Defines the view and presenter for the list of subscribed feeds. The presenter registers one
 * listener object with the general subscription manager in two roles: initialize adds it as a
 * subscription listener, and onViewCreate subscribes it and then loads the current subscriptions
 * and all their feeds. Later events reach the view as incremental notifications. New subscriptions
 * trigger a feed fetch for each binder, feed create and update events are converted to
 * GeneralFeedData, and deletions are passed through unchanged. initialize must run before
 * onViewCreate, because the listener is created there.
 */
package com.belrazo.mepsdk.subscription;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.core.GeneralSubscriptionManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface GeneralFeedsContract {
    interface View extends MvpView {
        void setGeneralFeedsData(List<GeneralFeedData> subscriptionFeedList);

        void setGeneralSubscriptions(List<UserBinder> subscriptions);

        void notifyGeneralFeedsCreated(List<GeneralFeedData> data);

        void notifyGeneralFeedsUpdated(List<GeneralFeedData> data);

        void notifyGeneralFeedsDeleted(List<BinderFeed> data);

        void notifyGeneralSubscriptionsCreated(Collection<UserBinder> userBinders);

        void notifyGeneralSubscriptionsDeleted(Collection<UserBinder> userBinders);
    }

    class Presenter implements MvpPresenter<GeneralFeedsContract.View, Void> {
        private GeneralFeedsContract.View view;

        /**
         * One instance serves both roles. It is null until initialize runs.
         */
        private GeneralFeedsContract.Presenter.SubscriptionListener listener;

        @Override
        public void onViewDestroy() {
            // The view is cleared first, so callbacks still in flight find no view and do nothing.
            view = null;
            MEPCoreManager.getInstance().getGeneralSubscriptionMgr().unsubscribe(listener);
            MEPCoreManager.getInstance().getGeneralSubscriptionMgr().removeSubscriptionListener(listener);
        }

        private void loadSubscriptionsAndFeeds() {
            // The subscriptions are read synchronously and shown right away; their feeds arrive
            // later through the callback.
            final List<UserBinder> userBinders = MEPCoreManager.getInstance().getGeneralSubscriptionMgr().retrieve();

            if (view != null) {
                view.setGeneralSubscriptions(userBinders);
            }

            GeneralFeedsUtil.fetchSubscriptionFeeds(new Interactor.Callback<List<GeneralFeedData>>() {
                @Override
                public void onCompleted(List<GeneralFeedData> binderSubscriptionFeeds) {
                    if (view != null) {
                        view.setGeneralFeedsData(binderSubscriptionFeeds);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed fetch is only logged, and the view keeps whatever it showed before.
                    Log.e("Presenter", "onError: errorCode={}, message={}", errorCode, message);
                }
            });
        }

        @Override
        public void initialize(Void aVoid) {
            // Creates the listener that onViewCreate and onViewDestroy both rely on.
            this.listener = new GeneralFeedsContract.Presenter.SubscriptionListener();
            MEPCoreManager.getInstance().getGeneralSubscriptionMgr().addSubscriptionListener(listener);
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void onViewCreate(GeneralFeedsContract.View view) {
            this.view = view;

            // Subscribing comes before the initial load, as the order of these two calls sets.
            MEPCoreManager.getInstance().getGeneralSubscriptionMgr().subscribe(listener);

            loadSubscriptionsAndFeeds();
        }

        private class SubscriptionListener implements MXObjectsListener<UserBinder>,
                GeneralSubscriptionManager.OnSubscriptionListener {

            @Override
            public void onCreated(Collection<UserBinder> items) {
                if (view != null) {
                    view.notifyGeneralSubscriptionsCreated(items);
                }

                if (items != null) {
                    for (UserBinder userBinder : items) {
                        GeneralFeedsUtil.fetchSubscriptionFeeds(userBinder,
                                new Interactor.Callback<List<GeneralFeedData>>() {
                                    @Override
                                    public void onCompleted(List<GeneralFeedData> binderSubscriptionFeeds) {
                                        if (view != null) {
                                            view.notifyGeneralFeedsCreated(binderSubscriptionFeeds);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {

                                    }
                                });
                    }
                }
            }

            @Override
            public void onUpdated(Collection<UserBinder> items) {

            }

            @Override
            public void onDeleted(Collection<UserBinder> items) {
                if (view != null) {
                    view.notifyGeneralSubscriptionsDeleted(items);
                }
            }

            @Override
            public void onSubscriptionFeedsCreated(List<BinderFeed> binderFeeds) {
                if (binderFeeds != null) {
                    List<GeneralFeedData> binderFeedSubscriptionList = new ArrayList<>();
                    for (BinderFeed binderFeed : binderFeeds) {
                        List<GeneralFeedData> binderSubscriptionFeeds = GeneralFeedsUtil.toFeedData(binderFeed);
                        if (binderSubscriptionFeeds != null && !binderSubscriptionFeeds.isEmpty()) {
                            binderFeedSubscriptionList.addAll(binderSubscriptionFeeds);
                        }
                    }

                    if (view != null) {
                        view.notifyGeneralFeedsCreated(binderFeedSubscriptionList);
                    }
                }
            }

            @Override
            public void onSubscriptionFeedsDeleted(List<BinderFeed> binderFeeds) {
                if (view != null) {
                    view.notifyGeneralFeedsDeleted(binderFeeds);
                }
            }

            @Override
            public void onSubscriptionFeedsUpdated(List<BinderFeed> binderFeeds) {
                if (binderFeeds != null) {
                    List<GeneralFeedData> subscriptionFeeds = new ArrayList<>();
                    for (BinderFeed binderFeed : binderFeeds) {
                        final List<GeneralFeedData> feeds = GeneralFeedsUtil.toFeedData(binderFeed);
                        if (feeds != null && !feeds.isEmpty()) {
                            subscriptionFeeds.addAll(feeds);
                        }
                    }

                    if (view != null) {
                        view.notifyGeneralFeedsUpdated(subscriptionFeeds);
                    }
                }
            }
        }
    }
}
