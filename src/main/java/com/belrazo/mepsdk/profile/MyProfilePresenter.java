/*
 * Drives the my-profile screen, pushing the current user's info, presence, QR code, update and
 * pending-invite counts and quick links to a view, and handling logout. The constructor registers
 * a profile callback and builds child presenters for presence, updates and pending invites.
 * initialize subscribes to subscription and group-setting changes, onViewCreate attaches the view
 * and starts the QR code and presence, and lazyInit loads quick links and starts the child
 * presenters. Callbacks that touch the view first check it for null, because onViewDestroy clears
 * it while async work may still finish. cleanup undoes the registrations made by the constructor,
 * initialize and onViewCreate.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;

import app.module.ModuleRegistry;

import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SubscriptionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.profile.pending.PendingInvitesContract;
import com.belrazo.mepsdk.profile.pending.PendingInvitesPresenter;
import com.belrazo.mepsdk.profile.updates.UpdatesContract;
import com.belrazo.mepsdk.profile.updates.UpdatesPresenter;
import com.belrazo.mepsdk.util.QuickLinksUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Besides the screen contract, it is the listener that the updates and pending-invites child
 * presenters report counts to, and the tag callback that redraws the QR code when the user's tags
 * change.
 */
class MyProfilePresenter implements MyProfileContract.Presenter, UpdatesContract.Listener, PendingInvitesContract.Listener, MyProfileInteractor.OnTagCallback {
    private static final String TAG = "MyProfile";
    /**
     * Created in initialize and handed to the ACL manager; cleanup passes it back to unsubscribe,
     * so it is null until initialize has run.
     */
    private GroupSettingListener groupSettingListener;
    private final MyProfileInteractor interactor;
    /**
     * Fetched once in the constructor; every showUserInfo call re-sends this same object instead
     * of asking the interactor again.
     */
    private final Me me;
    private final PresencePresenter presencePresenter;
    private final PendingInvitesPresenter pendingInvitesPresenter;

    private final PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();
    /**
     * Subscribed in onViewCreate only when user presence is enabled, and unsubscribed in cleanup;
     * it redraws presence for the user the interactor currently reports.
     */
    private final PresenceManager.SelfListener selfListener = new PresenceManager.SelfListener() {
        public void onSelfUpdated(PresenceInteractor.PresenceData data) {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.showPresence(data, MyProfilePresenter.this.interactor.getCurrentUser());
            }
        }
    };
    private final UpdatesPresenter updatesPresenter;
    /**
     * Registered in the constructor and removed in cleanup; only the org-up-to-date, profile and
     * user-org events redraw user info, and the remaining events are ignored.
     */
    private final MyProfileInteractor.OnMyProfileCallback profileCallback = new MyProfileInteractor.OnMyProfileCallback() {
        @Override
        public void onMeetRoomUpdated(BinderObject group) {

        }

        public void onUserUpgrading() {
        }

        public void onUserUpgradeCompleted() {
        }

        public void onUserLoading() {
        }

        public void onUserLoadCompleted() {
        }

        public void onOrgUpToDate() {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.showUserInfo(MyProfilePresenter.this.me);
            }
        }

        public void onProfileUpdated() {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.showUserInfo(MyProfilePresenter.this.me);
            }
        }

        public void onUserOrgUpdated() {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.showUserInfo(MyProfilePresenter.this.me);
            }
        }

        public void onEmailVerified() {
        }
    };
    /**
     * Set by onViewCreate and cleared by onViewDestroy; outside that window it is null and view
     * updates are dropped.
     */
    private MyProfileContract.View view;

    /**
     * The profile callback is registered before any view exists, so profile events that arrive
     * early fall through the null-view checks.
     */
    MyProfilePresenter() {
        MyProfileInteractor instance = MyProfileInteractorImpl.getInstance();
        this.interactor = instance;
        instance.addMyProfileCallback(this.profileCallback);
        this.me = this.interactor.getCurrentUser();
        this.presencePresenter = new PresencePresenter(this.me);
        this.updatesPresenter = new UpdatesPresenter();
        this.pendingInvitesPresenter = new PendingInvitesPresenter();
    }

    @Override
    public void cleanup() {
        // The steps reverse the registrations from the constructor, the tag callback and self
        // listener from onViewCreate, and the subscription and group-setting listeners from
        // initialize, then clean up the child presenters.
        this.interactor.removeMyProfileCallback(this.profileCallback);
        MyProfileInteractorImpl.getInstance().removeTagCallback(this);
        this.presencePresenter.cleanup();
        MEPCoreManager.getInstance().getSubscriptionManager().unsubscribe(this.subscriptionListener);
        MEPCoreManager.getInstance().getSubscriptionManager().removeSubscriptionListener(this.subscriptionListener);
        MEPCoreManager.getInstance().getACLManager().unsubscribeGroupSettingListeners(this.groupSettingListener);
        this.updatesPresenter.cleanup();
        this.pendingInvitesPresenter.cleanup();
        this.presenceManager.unsubscribeSelfListener(this.selfListener);
    }

    @Override
    public boolean isQuickConnectEnabled() {
        // True when the group allows either QR codes or secure token URLs.
        final GroupObject group = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        return group.enableQrCode() || group.enableSecureTokenUrl();
    }

    @Override
    public Me getMe() {
        return this.me;
    }

    /**
     * Passes the presence presenter whatever view is attached now, which is null if onViewCreate
     * has not run; the updates and pending-invites presenters get no view and report counts back
     * through this presenter's listener methods.
     */
    @Override
    public void lazyInit() {
        loadQuickLinks();
        this.presencePresenter.onViewCreate(this.view);
        this.updatesPresenter.initialize(this);
        this.updatesPresenter.onViewCreate(null);
        this.pendingInvitesPresenter.initialize(this);
        this.pendingInvitesPresenter.onViewCreate(null);
    }

    @Override
    public void logout() {
        MyProfileContract.View aView = this.view;
        if (aView != null) {
            aView.showProgress();
        }
        // On this path the account manager either ends the session or switches to another stored
        // account; both outcomes clear the view and hand MXEventManager a runnable that shows the
        // logged-out tip for the old account, and a switch also opens the main window.
        if (AppLinkUtils.isM0App()) {
            AccountManager.getInstance().logoutAccount(new AccountManager.AccountListener() {
                public void onLoggedOut(final Account account) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.clearData();
                        MyProfilePresenter.this.view.hideProgress();
                        MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                            public void run(Activity activity) {
                                AccountManager.getInstance().showAccountLoggedOutTip(activity, account);
                            }
                        });
                    }
                }

                public void onDeleted(Account account) {
                }

                public void onSwitched(final Account oldAccount, Account newAccount) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.clearData();
                        MyProfilePresenter.this.view.hideProgress();
                        MyProfilePresenter.this.view.showMEPWindow();
                        MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                            public void run(Activity activity) {
                                AccountManager.getInstance().showAccountLoggedOutTip(activity, oldAccount);
                            }
                        });
                    }
                }

                public void onError(int errorCode, String errorMessage) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.hideProgress();
                    }
                }
            });
        } else {
            // Otherwise the client is unlinked; only success clears the view's data, and an error
            // just hides the progress shown above.
            MEPClient.unlink(new ApiCallback<Void>() {
                public void onCompleted(Void result) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.clearData();
                        MyProfilePresenter.this.view.hideProgress();
                    }
                }

                public void onError(int errorCode, String errorMessage) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.hideProgress();
                    }
                }
            });
        }
    }

    public void onPendingInvitesCountChanged(int count) {
        MyProfileContract.View aView = this.view;
        if (aView != null) {
            aView.showPendingInvitesCount(count);
        }
    }

    /**
     * All three tag callbacks rebuild the QR image from the full current tag list instead of using
     * the tag they receive.
     */
    public void onTagCreated(MxTag mxTag) {
        showQrCode();
    }

    public void onTagDeleted(MxTag mxTag) {
        showQrCode();
    }

    public void onTagupdated(MxTag mxTag) {
        showQrCode();
    }

    public void onUpdatesCountChanged(int count) {
        MyProfileContract.View aView = this.view;
        if (aView != null) {
            aView.showUpdatesCount(count);
        }
    }

    public void onViewDestroy() {
        this.view = null;
        this.presencePresenter.onViewDestroy();
        this.updatesPresenter.onViewDestroy();
        this.pendingInvitesPresenter.onViewDestroy();
    }

    @Override
    public boolean showTodo() {
        ACLManager manager = MEPCoreManager.getInstance().getACLManager();
        return manager.showToDo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
    }

    /**
     * Uses the first tag whose key is "qrcode_url"; for tags [{name}, {qrcode_url: X}] the loop
     * stops at the second and X is encoded with size 600. With no such tag the view gets a null
     * image and false to hide it.
     */
    private void showQrCode() {
        Iterator<MxTag> it = MyProfileInteractorImpl.getInstance().getTags().iterator();
        MxTag tag = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MxTag mxTag = it.next();
            if ("qrcode_url".equals(mxTag.getKey())) {
                tag = mxTag;
                break;
            }
        }
        if (tag != null) {
            final QRScannerModule qrScannerModule = (QRScannerModule) ModuleRegistry.getModule(QRScannerProvider.class);
            // Install the scanner module on demand and retry once it is installed
            if (ModuleRegistry.getListener() != null && qrScannerModule == null) {
                ModuleRegistry.getListener().install("QRScanner", new ModuleRegistry.ResultListener() {
                    public void onResult(ModuleRegistry.InstallState state) {
                        Log.i(MyProfilePresenter.TAG, "onInstallStateUpdated: module={}, state={}", "QRScanner", state);
                        if (state == ModuleRegistry.InstallState.INSTALLED) {
                            MyProfilePresenter.this.showQrCode();
                        }
                    }
                });
            } else if (this.view != null && qrScannerModule != null) {
                this.view.showQrCodeImage(qrScannerModule.generate(tag.getValue(), 600), true);
            }
        } else if (this.view != null) {
            this.view.showQrCodeImage(null, false);
        }
    }

    /**
     * One object serves both as the subscription manager's listener for subscribed user binders
     * and as its listener for subscription feed events, which is why it is registered twice.
     */
    public void initialize(Void o) {
        this.presencePresenter.initialize(o);
        this.subscriptionListener = new SubscriptionListener();
        MEPCoreManager.getInstance().getSubscriptionManager().subscribe(this.subscriptionListener);
        MEPCoreManager.getInstance().getSubscriptionManager().addSubscriptionListener(this.subscriptionListener);
        this.groupSettingListener = new GroupSettingListener();
        MEPCoreManager.getInstance().getACLManager().subscribeGroupSettingListeners(this.groupSettingListener);
    }

    /**
     * The view is used without a null check, so it must be non-null. The QR code is drawn once
     * before the tag callback is added, and later tag changes redraw it.
     */
    public void onViewCreate(MyProfileContract.View view) {
        this.view = view;
        this.view.showUserInfo(this.me);
        showQrCode();
        MyProfileInteractorImpl.getInstance().addTagCallback(this);
        if (FeatureConfig.isUserPresenceEnabled()) {
            // A one-off query fills presence at once, and the self listener then keeps it current;
            // query errors are ignored.
            this.presenceManager.query(this.me, new Interactor.Callback<PresenceInteractor.PresenceData>() {
                public void onCompleted(PresenceInteractor.PresenceData data) {
                    if (MyProfilePresenter.this.view != null) {
                        MyProfilePresenter.this.view.showPresence(data, MyProfilePresenter.this.me);
                    }
                }

                public void onError(int errCode, String errMsg) {
                }
            });
            this.presenceManager.subscribeSelfListener(this.selfListener);
        }
    }

    /**
     * Local links come from getQuickLinksData(255); subscription-feed links come first and local
     * ones are appended, so feeds [A, B] and local [L] give [A, B, L]. A null fetch result is
     * passed on as null, and on error only the local links are shown.
     */
    private void loadQuickLinks() {
        final List<QuickLinkData> quickLinks = QuickLinksUtil.getQuickLinksData(255);
        QuickLinksUtil.fetchSubscriptionFeeds(new Interactor.Callback<List<QuickLinkData>>() {
            public void onCompleted(List<QuickLinkData> datas) {
                Log.i(MyProfilePresenter.TAG, "fetchSubscriptionFeeds: success");
                if (datas != null) {
                    datas.addAll(quickLinks);
                }
                if (MyProfilePresenter.this.view != null) {
                    MyProfilePresenter.this.view.setQuickLinksData(datas);
                }
            }

            public void onError(int errorCode, String errorMsg) {
                Log.e(MyProfilePresenter.TAG, "fetchSubscriptionFeeds: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                if (MyProfilePresenter.this.view != null) {
                    MyProfilePresenter.this.view.setQuickLinksData(quickLinks);
                }
            }
        });
    }

    /**
     * Any group-setting change reloads the whole quick-link list.
     */
    private class GroupSettingListener implements ACLManager.Listener {
        private GroupSettingListener() {
        }

        public void onUpdated() {
            MyProfilePresenter.this.loadQuickLinks();
        }
    }

    /**
     * Null until initialize creates it.
     */
    private SubscriptionListener subscriptionListener;

    private class SubscriptionListener implements MXObjectsListener<UserBinder>, SubscriptionManager.OnSubscriptionListener {
        private SubscriptionListener() {
        }

        /**
         * A null list is ignored entirely; otherwise each feed is converted to quick links,
         * skipping feeds that yield none, and the combined list is sent as updates.
         */
        public void onSubscriptionFeedsUpdated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> quickLinkDataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<QuickLinkData> list = QuickLinksUtil.toQuickLink(feed);
                    if (list != null && !list.isEmpty()) {
                        quickLinkDataList.addAll(list);
                    }
                }
                if (MyProfilePresenter.this.view != null) {
                    MyProfilePresenter.this.view.notifyQuickLinksUpdated(quickLinkDataList);
                }
            }
        }

        public void onSubscriptionFeedsCreated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> quickLinkDataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<QuickLinkData> list = QuickLinksUtil.toQuickLink(feed);
                    // Created feeds are filtered by platform before being added, which the
                    // updated-feed path above does not do.
                    QuickLinksUtil.filterWithPlatform(list);
                    if (list != null && !list.isEmpty()) {
                        quickLinkDataList.addAll(list);
                    }
                }
                if (MyProfilePresenter.this.view != null) {
                    MyProfilePresenter.this.view.notifyQuickLinksCreated(quickLinkDataList);
                }
            }
        }

        public void onSubscriptionFeedsDeleted(List<BinderFeed> feeds) {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.notifyQuickLinkFeedsDeleted(feeds);
            }
        }

        /**
         * Changes to existing subscriptions are ignored here; feed-level changes arrive through
         * the feed callbacks above.
         */
        public void onUpdated(Collection<UserBinder> subscriptions) {
        }

        /**
         * Each new subscription starts its own feed fetch, and each result reaches the view
         * separately as created links; fetch errors are dropped.
         */
        public void onCreated(Collection<UserBinder> collection) {
            if (collection != null) {
                for (UserBinder subscription : collection) {
                    QuickLinksUtil.fetchSubscriptionFeeds(subscription, new Interactor.Callback<List<QuickLinkData>>() {
                        public void onCompleted(List<QuickLinkData> quickLinkDataList) {
                            if (MyProfilePresenter.this.view != null) {
                                MyProfilePresenter.this.view.notifyQuickLinksCreated(quickLinkDataList);
                            }
                        }

                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
                }
            }
        }

        /**
         * The deleted subscriptions are forwarded unchanged so the view can drop their links.
         */
        public void onDeleted(Collection<UserBinder> collection) {
            if (MyProfilePresenter.this.view != null) {
                MyProfilePresenter.this.view.notifySubscriptionsDeleted(collection);
            }
        }
    }
}
