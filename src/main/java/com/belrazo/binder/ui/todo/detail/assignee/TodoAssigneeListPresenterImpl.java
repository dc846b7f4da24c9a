/*
 * Builds the list of people and teams a to-do can be assigned to from the binder given to
 * initialize, and assigns the to-do to a chosen entry. initialize must run before the view is
 * created, because onViewCreate and the member-change callbacks rebuild the list from that stored
 * binder and push it to the view. The list merges the binder's members and teams and sorts them by
 * name, ignoring case. It drops null entries, disabled entries and entries with login type 100,
 * and places each team's members right after the team's own entry. Assignment runs through a fresh
 * profile interactor per call.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject>
        implements TodoAssigneeListPresenter, BinderInteractor.OnBinderCallback {
    private static final String TAG = TodoAssigneeListPresenterImpl.class.getSimpleName();

    private BinderObject binder;
    private String teamId;

    /**
     * Null names compare as empty strings, so unnamed members sort first; for example null, "bob",
     * "Alice" orders as null, "Alice", "bob".
     */
    private static Comparator<BinderMember> memberNameComparator = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember bm1, BinderMember bm2) {
            String name1 = bm1.getName();
            if (name1 == null) {
                name1 = "";
            }
            String name2 = bm2.getName();
            if (name2 == null) {
                name2 = "";
            }
            return name1.compareToIgnoreCase(name2);
        }
    };

    /**
     * Teams are appended to the member list so that users and teams are sorted together by name.
     * The result is pushed only when a view is attached.
     */
    private void refreshUsers() {
        List<UserObject> result = new ArrayList<UserObject>();
        List<BinderMember> members = binder.getMembers();
        members.addAll(binder.getTeams());   // the binder keeps its teams apart from its users
        // With zero or one entries, sorting cannot change the order, so it is skipped.
        if(members != null && members.size() > 1) {
            Collections.sort(members, memberNameComparator);
        }
        if(members != null) {
            Iterator<BinderMember> it = members.iterator();
            while(it.hasNext()) {
                BinderMember m = it.next();
                // Removing through the iterator keeps the iteration valid while excluded entries
                // are dropped from the member list.
                if(m == null || m.getLoginType() == 100 || m.isDisabled()) {
                    it.remove();
                    continue;
                }
                // A team's own entry is added before its members, so a team T with members a and b
                // yields T, a, b in the result.
                if(m.isTeam()) {
                    result.add(m);
                    UserTeam team = m.getTeam();
                    if(team != null) {
                        // The three negations act as one, so a team's members are expanded only
                        // when the team entry is not a viewer; otherwise only the team row
                        // appears.
                        if(!!!m.isViewer()) {
                            List<TeamMember> tmMembers = team.getMembers();

                            if (tmMembers != null) {
                                for (TeamMember tm : tmMembers) {
                                    // Null team members are skipped rather than passed to the
                                    // view.
                                    if (tm == null) {
                                        continue;
                                    }
                                    result.add(tm);
                                }
                            }
                        }
                    }
                } else {
                    result.add(m);
                }
            }
        }
        if (mView != null) {
            mView.showUsers(result);
        }
    }

    @Override
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Each assignTo call gets a new interactor from this package-visible factory, which a subclass
     * in the package can override.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void assignTo(BinderTodo bt, final UserObject uo) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", bt, uo);
        // Progress is shown here and is left for the callback passed to assignTo to hide.
        showProgress();
        TodoProfileInteractor interactor = createProfileInteractor();
        // The interactor must be initialised with the to-do before assignTo is called on it.
        interactor.init(bt, null);
        interactor.assignTo(uo, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void onViewCreate(TodoAssigneeListView view) {
        super.onViewCreate(view);
        refreshUsers();
    }

    @Override
    public void onBinderLoadSuccess(boolean needRefresh) {
        // A completed load hides progress and rebuilds the list from the binder.
        hideProgress();
        refreshUsers();
    }

    @Override
    public void onBinderUpToDate() {

    }
    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus lastReadStatus) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember bm, long timestamp) {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        // The passed list is not used; the whole list is rebuilt from the binder, and the same
        // holds for created and deleted members.
        refreshUsers();
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> newMembers) {
        refreshUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deleted) {
        refreshUsers();
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }
}
