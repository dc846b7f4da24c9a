/*
 * Loads the team profile screen's data and keeps it current. initialize stores the team, creates
 * both interactors and subscribes to user binder changes. onViewCreate then attaches the view,
 * shows the profile, fetches members and shared binders, and subscribes to presence. Members are
 * sorted, capped at ten and queried for presence; shared binders are sorted and fetched again
 * after any binder change. onViewDestroy detaches the view and the presence listener, and cleanup
 * releases both interactors.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamProfileDetailsPresenter implements TeamProfileDetailsContract.Presenter,
        UserBindersInteractor.OnUserBinderCallback,
        PresenceManager.Listener {
    private static final String TAG = "TeamProfileDetailsPresenter";

    private UserTeam team;
    private BizGroupInteractor bizGroupInteractor;
    private UserBindersInteractorImpl userBindersInteractor;
    private TeamProfileDetailsContract.View view;
    private List<BizGroupMember> members;

    /**
     * For binders that are one kind, either a conversation or a relation but not both, this orders
     * conversations and social-type-0 relations first, then relations with another social type,
     * then the rest. Within each group the newest last feed timestamp comes first, so timestamps
     * 200 and 100 sort as 200, then 100.
     */
    Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder userBinder, UserBinder userBinder1) {
            if (userBinder.isRelation() && userBinder.getSocialType() != 0) {
                if (userBinder1.isRelation() && userBinder1.getSocialType() != 0) {
                    return Long.compare(userBinder1.getLastFeedTimestamp(), userBinder.getLastFeedTimestamp());
                }
            }
            if (userBinder.isConversation() && ((userBinder1.isRelation() && userBinder1.getSocialType() == 0)
                    || userBinder1.isConversation())) {
                return Long.compare(userBinder1.getLastFeedTimestamp(), userBinder.getLastFeedTimestamp());
            }
            if (userBinder.isRelation() && userBinder.getSocialType() == 0 && ((userBinder1.isRelation() && userBinder1.getSocialType() == 0)
                    || userBinder1.isConversation())) {
                return Long.compare(userBinder1.getLastFeedTimestamp(), userBinder.getLastFeedTimestamp());
            }
            if (userBinder.isConversation() || (userBinder.isRelation() && userBinder.getSocialType() == 0)) {
                return -1;
            }
            if (userBinder.isConversation() || userBinder.isRelation() || userBinder1.isConversation() || userBinder1.isRelation()) {
                if (userBinder.isConversation() || userBinder.isRelation()) {
                    return (userBinder1.isConversation() || userBinder1.isRelation()) ? 1 : -1;
                } else {
                    return 1;
                }
            } else {
                return Long.compare(userBinder1.getLastFeedTimestamp(), userBinder.getLastFeedTimestamp());
            }
        }
    };

    /**
     * Puts the current user first, then team admins, then sorts by display name ignoring case.
     */
    private Comparator<BizGroupMember> memberComparator = new Comparator<BizGroupMember>() {
        @Override
        public int compare(BizGroupMember member1, BizGroupMember member2) {
            if (member1.isMyself() && !member2.isMyself()) {
                return -1;
            } else if (!member1.isMyself() && member2.isMyself()) {
                return 1;
            }
            if (member1.isTeamAdmin() && !member2.isTeamAdmin()) {
                return -1;
            } else if (!member1.isTeamAdmin() && member2.isTeamAdmin()) {
                return 1;
            }
            return UserNameUtil.getDisplayName(member1).compareToIgnoreCase(UserNameUtil.getDisplayName(member2));
        }
    };

    @Override
    public void cleanup() {
        // The null checks let cleanup run more than once. Afterwards loadTeamMembers returns
        // early, while retrieveSharedBinders throws.
        if (bizGroupInteractor != null) {
            bizGroupInteractor.cleanup();
            bizGroupInteractor = null;
        }

        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> collection) {
        // Presence data is applied only to the cached shown members, at most ten. The inner loop
        // stops at the first user id that matches.
        if (null != members && members.size() > 0) {
            for (PresenceInteractor.PresenceData data : collection) {
                for (UserObject user : members) {
                    if (data.userId.equals(user.getUserId())) {
                        user.setPresenceStatus(data.status);
                        break;
                    }
                }
            }
        }
        if (view != null) {
            // Passes null because the fragment only redraws and reads no argument.
            view.updatePresenceStatus(null);
        }
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> list) {
        // Each binder change, whether created, deleted or updated, fetches the whole shared list
        // again instead of applying the changed items.
        retrieveSharedBinders();
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> list) {
        retrieveSharedBinders();
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> list) {
        retrieveSharedBinders();
    }

    @Override
    public void onViewDestroy() {
        view = null;
        // Pairs with the subscribe at the end of onViewCreate.
        MEPCoreManager.getInstance().getPresenceManager().unsubscribe(this);
    }

    public void queryPresenceStatus(final List<BizGroupMember> members) {
        if (members != null && members.size() > 0) {
            PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();
            // On success the view is redrawn; errors are only logged.
            presenceManager.query(members, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");
                    if (view != null) {
                        view.updatePresenceStatus(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void retrieveSharedBinders() {
        // Requires initialize to have run, and cleanup not to have run yet.
        if (bizGroupInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        bizGroupInteractor.fetchSharedBinders(team, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> list) {
                Log.i(TAG, "onCompleted()");
                // Sorts the returned list in place before the view trims it to five.
                Collections.sort(list, binderComparator);
                if (view != null) {
                    view.showSharedBinders(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    // null tells the view to show its empty state.
                    view.showSharedBinders(null);
                }
            }
        });
    }

    private void loadTeamMembers() {
        Log.d(TAG, "fetchTeamList teams = {}");

        // Returns silently when the presenter is not initialized or has been cleaned up.
        if (bizGroupInteractor == null) return;
        if (view != null) {
            view.showProgress();
        }

        bizGroupInteractor.fetchTeamMembers(team, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> members) {
                Collections.sort(members, memberComparator);
                boolean hasMore = false;
                // Only the first 10 members are shown; the total count is passed separately
                List<BizGroupMember> shownMembers = members;
                // For example, 25 sorted members give the first 10, hasMore true and a total of
                // 25.
                if (!members.isEmpty() && members.size() > 10) {
                    shownMembers = members.subList(0, 10);
                    hasMore = true;
                }
                if (view != null) {
                    view.updateTeamMembers(shownMembers, hasMore, members.size());
                    // The cache is set only while a view is attached; onPresentitiesUpdated
                    // matches presence data against this list.
                    TeamProfileDetailsPresenter.this.members = shownMembers;
                    view.hideProgress();
                }
                // The presence query runs even when no view is attached; its callback checks for
                // the view.
                queryPresenceStatus(shownMembers);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "errorCode = {} message ={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void initialize(UserTeam team) {
        this.team = team;
        bizGroupInteractor = new BizGroupInteractorImpl();
        userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.setOnUserBinderCallback(this);
        // The binder interactor is created on an earlier line, so binder callbacks that reach
        // retrieveSharedBinders find it set.
        userBindersInteractor.subscribe(true, null);
    }

    @Override
    public void onViewCreate(TeamProfileDetailsContract.View view) {
        this.view = view;

        if (this.view != null) {
            // The profile is shown from the team passed to initialize, before any fetch completes.
            this.view.updateTeamProfile(team);

        }

        loadTeamMembers();
        retrieveSharedBinders();
        // The presence subscription is started last and undone in onViewDestroy.
        com.belrazo.core.MEPCoreManager.getInstance().getPresenceManager().subscribe(this);
    }
}
