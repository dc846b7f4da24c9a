/*
 * Fetches the binders shared with one user or one team, orders them with binderComparator and
 * hands them to the view. setData chooses the source: a UserObject creates and initializes a
 * member-profile interactor, and a UserTeam creates a biz-group interactor. loadSharedBinders uses
 * the member-profile interactor when both are set. onViewCreate stores the view and loads once,
 * and initialize subscribes to user-binder changes so that each create, delete or update event
 * reloads the whole list. Results that arrive after onViewDestroy are dropped because view is
 * null, and cleanup releases and clears all three interactors.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SharedConversationsPresenter implements SharedConversationsContract.Presenter, UserBindersInteractor.OnUserBinderCallback {

    private static final String TAG = "f";
    private SharedConversationsContract.View view;
    private MemberProfileInteractor memberProfileInteractor;
    private UserBindersInteractor userBindersInteractor;
    private UserObject userObject;
    private UserTeam userTeam;
    private BizGroupInteractor bizGroupInteractor;

    /**
     * For items that are a conversation or a relation, but not both, binders fall into three
     * groups. Conversations and relations with social type 0 come first, then relations with a
     * non-zero social type, then everything else. Within a group the newest last-feed timestamp
     * comes first. The first three branches handle two items of the same group; the later branches
     * only decide which group leads.
     */
    Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(final UserBinder lhs, final UserBinder rhs) {
            if (lhs.isRelation() && lhs.getSocialType() != 0 &&
                    rhs.isRelation() && rhs.getSocialType() != 0 ) {
                // The arguments are swapped so the newer item comes first: lhs at 100 and rhs at
                // 200 gives a positive result, which places rhs ahead.
                return Long.compare(rhs.getLastFeedTimestamp(), lhs.getLastFeedTimestamp());
            } else if (lhs.isConversation() && (rhs.isRelation() && (rhs.getSocialType() == 0) ||
                    rhs.isConversation())) {
                return Long.compare(rhs.getLastFeedTimestamp(), lhs.getLastFeedTimestamp());
            } else if (lhs.isRelation() && lhs.getSocialType() == 0 &&
                    (rhs.isRelation() && rhs.getSocialType() == 0 ||
                    rhs.isConversation())) {
                return Long.compare(rhs.getLastFeedTimestamp(), lhs.getLastFeedTimestamp());
            } else if (lhs.isConversation() || (lhs.isRelation() && lhs.getSocialType() == 0)){
                // Reached only when lhs is in the first group and rhs is not, so lhs leads
                // whatever the times are; for example, a conversation at 5 sorts before a social
                // relation at 9.
                return -1;
            } else if (rhs.isConversation() || (rhs.isRelation() && rhs.getSocialType() == 0)) {
                // Mirror of the previous branch: rhs is in the first group and lhs is not.
                return 1;
            } else if (lhs.isConversation() || lhs.isRelation() || rhs.isConversation() || rhs.isRelation()) {
                // Returns -1 when lhs is a conversation or relation, and otherwise 1, which puts
                // rhs first.
                return (lhs.isConversation() || lhs.isRelation())? -1: 1;
            } else {
                // Neither item is a conversation or a relation, so they fall back to newest first.
                return Long.compare(rhs.getLastFeedTimestamp(), lhs.getLastFeedTimestamp());
            }
        }
    };

    /**
     * Runs one asynchronous fetch from whichever source setData configured, preferring the
     * member-profile interactor. With neither set, including after cleanup, it does nothing. Each
     * success callback sorts the received list in place with binderComparator and passes it to the
     * view if one is attached.
     */
    public void loadSharedBinders() {
        if (memberProfileInteractor != null) {
            memberProfileInteractor.fetchSharedBinders(new Interactor.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> binders) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        Collections.sort(binders, binderComparator);
                        view.showSharedBinders(binders);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, error);
                    if (view != null) {
                        // A null list is how a failed fetch is reported to the view.
                        view.showSharedBinders(null);
                    }
                }
            });
        } else if (bizGroupInteractor != null && userTeam != null) {
            bizGroupInteractor.fetchSharedBinders(userTeam, new Interactor.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> binders) {
                    Log.i(TAG, "onCompleted()");
                    Collections.sort(binders, binderComparator);
                    if (view != null) {
                        view.showSharedBinders(binders);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, error);
                    if (view != null) {
                        view.showSharedBinders(null);
                    }
                }
            });
        }


    }


    @Override
    public void onViewCreate(SharedConversationsContract.View view) {
        this.view = view;

        loadSharedBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Each interactor is released and set to null, so a later loadSharedBinders call has nothing
     * to fetch with; the stored user or team is kept.
     */
    @Override
    public void cleanup() {
        if (memberProfileInteractor != null) {
            memberProfileInteractor.cleanup();
            memberProfileInteractor = null;
        }

        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
        if (bizGroupInteractor != null) {
            bizGroupInteractor.cleanup();
            bizGroupInteractor = null;
        }
    }

    /**
     * Only UserObject and UserTeam are handled; any other type, or null, leaves the presenter
     * unchanged. Each call creates a fresh interactor for its own type without touching the other
     * one, so setting a user after a team makes loads take the member-profile path.
     */
    @Override
    public void setData(EntityBase data) {
        if (data instanceof UserObject) {
            this.userObject = (UserObject) data;
            memberProfileInteractor = new MemberProfileInteractorImpl();
            memberProfileInteractor.init(SdkFactory.getBinderSdk(), userObject);
        } else if (data instanceof UserTeam) {
            this.userTeam = (UserTeam) data;
            this.bizGroupInteractor = new BizGroupInteractorImpl();
        }

    }


    /**
     * Subscribes for user-binder change events with this presenter as the callback.
     */
    @Override
    public void initialize(Void bundle) {
        userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.setOnUserBinderCallback(this);
        userBindersInteractor.subscribe(true, null);
    }

    /**
     * Each change event, whatever binders it carries, triggers a full reload of the shared list
     * rather than patching the list already shown.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        loadSharedBinders();
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        loadSharedBinders();
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        loadSharedBinders();
    }
}
