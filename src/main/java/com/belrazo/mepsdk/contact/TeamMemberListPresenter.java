/*
 * Loads a team's members, sorts them and keeps their presence status current for a view.
 * initialize stores the team and creates the interactor. onViewCreate attaches the view, starts
 * the fetch and subscribes to the presence manager, and onViewDestroy detaches and unsubscribes.
 * cleanup releases the interactor. Presence pushes and query results update the member objects or
 * the view, and the view then redraws from the same member objects.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamMemberListPresenter implements TeamMemberListContract.Presenter, PresenceManager.Listener {

  private static final String TAG = "TeamMemberListPresenter";

  /**
   * Stays null until the first fetch succeeds. With the fragment as view, this is the same list
   * instance the adapter displays.
   */
  private List<BizGroupMember> members;
  private BizGroupInteractor interactor;
  private UserTeam team;

  private TeamMemberListContract.View view;

  @Override
  public void cleanup() {
    if (interactor != null) {
      interactor.cleanup();
      interactor = null;
    }
  }


  /**
   * For each pushed entry, scans the members for the first one with that user id and stores the
   * status on it.
   */
  @Override
  public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> userPresenceList) {
    // Presence updates may arrive before the member list has been fetched
    if (members != null) {
      for (PresenceInteractor.PresenceData userPresence : userPresenceList) {
        for (UserObject obj : members) {
          if (userPresence.userId.equals(obj.getUserId())) {
            obj.setPresenceStatus(userPresence.status);
            break;
          }
        }
      }
    }
    if (view != null) {
      // Null is passed because the refresh covers all rows rather than the changed ones.
      view.updatePresenceStatus(null);
    }
  }

  /**
   * Orders the current user first, then team admins, then by display name ignoring case. For
   * example, admin "bob", member "Alice" and self "Zed" sort as Zed, bob, Alice.
   */
  private Comparator<BizGroupMember> memberComparator = new Comparator<BizGroupMember>() {
    @Override
    public int compare(BizGroupMember o1, BizGroupMember o2) {
      if (o1.isMyself() && !o2.isMyself()) {
        return -1;
      } else if (!o1.isMyself() && o2.isMyself()) {
        return 1;
      } else if (o1.isTeamAdmin() && !o2.isTeamAdmin()) {
        return -1;
      } else if (!o1.isTeamAdmin() && o2.isTeamAdmin()) {
        return 1;
      } else {
        String o1Name = UserNameUtil.getDisplayName(o1);
        String o2Name = UserNameUtil.getDisplayName(o2);
        return o1Name.compareToIgnoreCase(o2Name);
      }
    }
  };

  @Override
  public void initialize(UserTeam team) {
    this.team = team;
    this.interactor = new BizGroupInteractorImpl();
  }

  @Override
  public void onViewCreate(TeamMemberListContract.View view) {
    this.view = view;
    // Subscription follows the fetch, so early pushes find members still null and are skipped.
    fetchTeamMembers();
    MEPCoreManager.getInstance().getPresenceManager().subscribe(TeamMemberListPresenter.this);
  }

  @Override
  public void onViewDestroy() {
    this.view = null;
    MEPCoreManager.getInstance().getPresenceManager().unsubscribe(TeamMemberListPresenter.this);
  }

  @Override
  public <T extends UserObject> void queryPresence(List<T> visibleUsers) {
    // Empty or null input sends no query.
    if (visibleUsers == null || visibleUsers.size() <= 0) {
      return;
    }

    MEPCoreManager.getInstance().getPresenceManager().query(visibleUsers, new Interactor.Callback<Void>() {
      @Override
      public void onCompleted(Void result) {
        Log.d(TAG, "queryPresenceStatus onCompleted.");
        if (view != null) {
          view.updatePresenceStatus(visibleUsers);
        }
      }

      @Override
      public void onError(int errorCode, String message) {
        // Errors are only logged, so rows keep their previous status.
        Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
      }
    });
  }

  private void fetchTeamMembers() {
    Log.d(TAG, "fetchTeamList teams = {}");

    // The interactor is null before initialize or after cleanup, and no fetch is made then.
    if (interactor == null) {
      return;
    }

    if (view != null) {
      view.showProgress();
    }
    interactor.fetchTeamMembers(team, new Interactor.Callback<List<BizGroupMember>>() {
      @Override
      public void onCompleted(List<BizGroupMember> list) {
        // The sort runs in place, before the view receives the list.
        Collections.sort(list, memberComparator);
        if (view != null) {
          view.updateTeamMembers(list);
          view.hideProgress();
        }
        // The list is cached even when no view is attached, so later presence pushes can still
        // update it.
        members = list;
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
}
