/*
 * Connects the member requests view to a feed interactor for one binder. initialize must come
 * first: it creates the interactor, binds it to a binder object built from the given id, and
 * registers on the event bus. Without it, the list load, approve and deny calls do nothing.
 * onViewCreate stores the view and subscribes to pending invites, whose result fills the list,
 * while interactor callbacks forward created and updated feeds to the view. cleanup releases the
 * interactor and unregisters from the bus.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberRequestsPresenterImpl implements MemberRequestsPresenter, BinderFeedsInteractor.OnBinderFeedCallback {

    private static final String TAG = MemberRequestsPresenterImpl.class.getSimpleName();

    /**
     * Null before onViewCreate and after onViewDestroy; every callback checks it, so results
     * arriving then are dropped.
     */
    private MemberRequestsView view;
    private BinderFeedsInteractor interactor;
    /**
     * Carries only the object id taken from the user binder; null until initialize runs.
     */
    private BinderObject binder;

    @Override
    public void approveAllRequests(List<BinderFeed> feeds) {
        Log.i(TAG, "approveAllRequests()");

        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                approveInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // Status 20 marks the feed approved; the callback only logs and does not touch the
            // view.
            interactor.setFeedStatus(feed, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");

        if (interactor != null) {
            // The interactor is cleared after cleanup, so later approve, deny and view-create
            // calls do nothing.
            interactor.cleanup();
            interactor = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void denyAllRequests(List<BinderFeed> feeds) {
        Log.i(TAG, "denyAllRequests()");

        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void denyInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // Status 30 marks the feed denied; errors are only logged.
            interactor.setFeedStatus(feed, 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, message);

                }
            });
        }
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public void initialize(UserBinderVO userBinderVO) {
        interactor = new BinderFeedsInteractorImpl();
        // Only the binder id is carried over; a null userBinderVO would throw here, which the
        // fragment avoids by checking before calling.
        UserBinder binder = userBinderVO.toUserBinder();
        this.binder = new BinderObject();
        this.binder.setObjectId(binder.getBinderId());
        interactor.init(this.binder, this);

        // Registration lets subscribeEvents receive ActionEvents until cleanup unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        if (view != null) {
            view.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        if (view != null) {
            view.notifyItemsUpdated(feeds);

        }
    }

    @Override
    public void onViewCreate(MemberRequestsView view) {
        this.view = view;

        if (interactor != null) {
            // The view is read from the field at completion time because it may have been cleared
            // by then, and the result is copied into a new list before it is handed over.
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> feeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    if (MemberRequestsPresenterImpl.this.view != null && feeds != null) {
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<>(feeds));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, message);

                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Deleted feeds and the too-many-feeds signal are ignored here.
     */
    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderTooManyFeeds() {
    }

    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // Only events with id 153 are acted on. Their tag is taken as a BinderMember, and if that
        // member is neither owner nor delegate the view is asked to close. A null tag or any other
        // id does nothing.
        switch (event.getId()) {
            case 153:
                BinderMember owner = (BinderMember) event.getTag();
                if (owner != null && !owner.isDelegate() && !owner.isOwner()) {
                    if (this.view != null) {
                        this.view.close();
                    }
                }
                break;

            default:
                break;
        }
    }
}
