/*
 * Runs the member chooser's data side: after initialize and onViewCreate it loads the binder, then
 * fetches its members, adds deleted members that are not disabled, sorts them by display name and
 * hands them to the view. When group members are requested, it first looks up each member's group
 * ACL and stores it as the user role. The last loaded list is kept in userList so presence pushes
 * can update those same objects. Every callback checks that the view is still attached, so results
 * that arrive after onViewDestroy are dropped.
 */
package com.belrazo.mepsdk.chooser.selectmembers;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectMembersPresenter implements SelectMembersContract.Presenter, BinderInteractor.OnBinderCallback, PresenceManager.Listener {
    private final static String TAG = SelectMembersPresenter.class.getSimpleName();

    private SelectMembersContract.View view;
    private PresenceManager presenceManager;

    private boolean excludeBots = true;
    private boolean retrieveGroupMember = false;
    private BinderObject binderObject;
    /**
     * Holds the members from the latest load; onPresentitiesUpdated searches it by user id.
     */
    private List<UserObject> userList = new ArrayList<UserObject>();
    private BinderInteractor binderInteractor;

    private final Comparator<BinderMember> displayNameComparator = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember lhs, BinderMember rhs) {
            // String.compareTo is case-sensitive and ordinal, so "Zoe" sorts before "adam".
            return UserNameUtil.getDisplayName(lhs).compareTo(UserNameUtil.getDisplayName(rhs));
        }
    };

    private BizGroupInteractor bizGroupInteractor;

    @Override
    public void initialize(BinderObject binderObject) {
        // Must run before onViewCreate, which subscribes through this manager.
        this.presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        this.binderObject = binderObject;
        binderInteractor = createBinderInteractor();
        bizGroupInteractor = new BizGroupInteractorImpl();
    }

    /**
     * Not private, so a subclass in the same package can supply a different interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(SelectMembersContract.View view) {
        this.view = view;

        // Loading starts only after the view is attached; a successful load comes back through
        // onBinderLoadSuccess and then loadMembers.
        if (binderInteractor != null && binderObject != null) {
            binderInteractor.init(this);
            binderInteractor.load(binderObject.getObjectId(), null);
        }
        presenceManager.subscribe(this);
    }

    @Override
    public void onViewDestroy() {
        view = null;
        // Unsubscribing matches the subscribe in onViewCreate, so presence pushes stop reaching a
        // view that is gone.
        presenceManager.unsubscribe(this);
    }

    @Override
    public void cleanup() {
        // Each interactor is set to null after cleanup, so a second cleanup call skips it, and
        // loadMembers returns early instead of using it.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (bizGroupInteractor != null) {
            bizGroupInteractor.cleanup();
            bizGroupInteractor = null;
        }
    }

    @Override
    public void setExcludeBots(boolean bExclude) {
        excludeBots = bExclude;
    }

    @Override
    public void setRetrieveGroupMember(boolean get) {
        retrieveGroupMember = get;
    }

    @Override
    public void onBinderLoadSuccess(boolean reload) {
        loadMembers();
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderMembersCreated(List <BinderMember> members) {
    }

    @Override
    public void onBinderMembersDeleted(List <BinderMember> members) {
    }

    @Override
    public void onBinderMembersUpdated(List <BinderMember> members) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timeout) {
    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void queryPresenceStatus(List<BinderMember> members) {
        // Both outcomes hide the progress indicator; only success also refreshes the list rows,
        // since new statuses are now on the member objects.
        presenceManager.query(members, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    view.notifyListItemsUpdate();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG,  "query presence status failed, code={}, msg={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceDatas) {
        boolean update = false;
        // For each update only the first user with the same id is changed. For example, three
        // updates with one match change one user and trigger a single refresh.
        for (PresenceInteractor.PresenceData data : presenceDatas) {
            for (UserObject user : userList) {
                if (data.userId.equals(user.getUserId())) {
                    user.setPresenceStatus(data.status);
                    update = true;
                    break;
                }
            }
        }
        if (update && this.view != null) {
            this.view.notifyListItemsUpdate();
        }
    }

    private void loadMembers() {
        // Returns early if cleanup has already run.
        if (binderInteractor == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        binderInteractor.retrieveMembers(excludeBots, new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(List<BinderMember> members) {
                // Deleted members are added back unless disabled, so former members can still
                // appear in the list.
                List<BinderMember> deletedMembers = binderObject.getDeletedMembers();
                List<BinderMember> allMembers = new ArrayList<>(members);
                for (BinderMember deletedMember : deletedMembers) {
                    if (!deletedMember.isDisabled()) {
                        allMembers.add(deletedMember);
                    }
                }
                // Sorting happens before the group lookup, so the order stays the same on both
                // paths.
                Collections.sort(allMembers, displayNameComparator);
                // On this path the view gets the list only when the group search answers; on the
                // other path it gets it now, and progress stays shown until a presence query ends.
                if (retrieveGroupMember) {
                    applyGroupRoles(allMembers);
                } else if (view != null) {
                    view.setListItems(allMembers);
                }
                // Replaced on each load, so presence updates reach the members currently shown.
                userList.clear();
                userList.addAll(allMembers);
            }
        });
    }

    /**
     * Sends one search with the user ids of all members, then copies the ACL of the first group
     * member whose id matches onto that binder member. Members with no match keep their current
     * role.
     */
    private void applyGroupRoles(final List<BinderMember> members) {
        List<String> userIds = new ArrayList<String>();
        for (BinderMember member : members) {
            userIds.add(member.getUserId());
        }
        bizGroupInteractor.searchGroupMembers(userIds, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // If the search fails, the members are still shown, just without group roles.
                if (view != null) {
                    view.setListItems(members);
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                for (BinderMember member : members) {
                    for (BizGroupMember bizGroupMember : bizGroupMembers) {
                        if (member.getUserId().equals(bizGroupMember.getUserId())) {
                            member.setUserRole(bizGroupMember.getACL());
                            break;
                        }
                    }
                }
                if (view != null) {
                    view.hideProgress();
                    view.setListItems(members);
                }
            }
        });
    }
}
