/*
 * Tracks a member selection split into default entries (members and teams given at setup) and
 * selected entries (users, teams, email-keyed and phone-keyed contacts). Each group lives in a map
 * keyed by id, so adding the same key again replaces the entry instead of duplicating it.
 * setInitialMemberList clears and seeds the maps. addMember and removeMember then unwrap
 * ContactInfo or MepContact wrappers and dispatch by runtime type. fetchAllUsers merges the maps
 * into one keyed map, expands selected teams into their members through the team manager, and
 * stores the merged size in totalUsersNum, while getCurrentMemberParcelableList turns the same
 * state into parcelables; clearAll, also run from onCleared, resets all of it.
 */
package com.belrazo.mepsdk.util;

import android.app.Application;
import android.os.Parcelable;

import androidx.lifecycle.AndroidViewModel;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.core.MEPTeamManager;
import com.belrazo.mepsdk.contact.MepContact;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MembersCountViewModel extends AndroidViewModel {
    private static final String TAG = "MembersCountViewModel";

    /**
     * Non-team BinderMembers from the initial list, keyed by user id. Only setInitialMemberList
     * fills this map; removeUser and removeTeam shrink it.
     */
    private final Map<String, BinderMember> defaultMembers = new HashMap<>();
    /**
     * Keyed by user id. Filled by addMember, and by setInitialMemberList for plain UserObjects
     * that are not disabled.
     */
    private final Map<String, UserObject> selectedUsers = new HashMap<>();
    /**
     * Keyed by email and by phone number respectively, so two contacts with the same key collapse
     * into the last one stored.
     */
    private final Map<String, GoogleContact> selectedGoogleContacts = new HashMap<>();
    private final Map<String, LocalContact> selectedLocalContacts = new HashMap<>();
    /**
     * defaultTeams holds regular teams from setup; selectedTeams holds teams added later plus
     * non-regular setup teams. fetchAllUsers expands only selectedTeams into members.
     */
    private final Map<String, UserTeam> defaultTeams = new HashMap<>();
    private final Map<String, UserTeam> selectedTeams = new HashMap<>();
    /**
     * Written only when fetchAllUsers completes successfully and reset to 0 by clearAll; a failed
     * fetch leaves the previous value.
     */
    private int totalUsersNum;

    private final MyProfileInteractor profileInteractor;
    private final MEPTeamManager teamManager;
    private final String orgId;
    private final String currentUserId;

    public MembersCountViewModel(Application application,
                                 MyProfileInteractor profileInteractor, MEPTeamManager teamManager) {
        super(application);
        this.profileInteractor = profileInteractor;
        this.teamManager = teamManager;
        // Both ids are read once here and later compared in isRegularTeam.
        orgId = profileInteractor.getOrgId();
        currentUserId = profileInteractor.getCurrentUser().getUserId();
    }

    /**
     * A non-team BinderMember is removed from both defaultMembers and selectedUsers, and any other
     * UserObject only from selectedUsers. A plain UserObject that shares an id with a default
     * member therefore leaves that default in place.
     */
    private void removeUser(UserObject userObject) {
        boolean isMember = userObject instanceof BinderMember && !((BinderMember) userObject).isTeam();
        if (isMember) {
            defaultMembers.remove(userObject.getUserId());
            selectedUsers.remove(userObject.getUserId());
        } else {
            selectedUsers.remove(userObject.getUserId());
        }
    }

    /**
     * Removing a default team also removes each default member whose team id list is exactly that
     * one team. A member with teamIds [T1] goes when T1 is removed, while one with [T1, T2] stays.
     * Removing a selected team touches only selectedTeams.
     */
    private void removeTeam(UserTeam team) {
        String teamId = team.getTeamId();
        if (defaultTeams.containsKey(teamId)) {
            defaultTeams.remove(teamId);
            // Iterates over a copy so that removing from defaultMembers inside the loop does not
            // modify the collection being iterated.
            List<BinderMember> members = new ArrayList<>(defaultMembers.values());
            for (BinderMember m : members) {
                List<String> tids = m.getTeamIds();
                if (tids != null && tids.size() == 1 && teamId.equals(tids.get(0))) {
                    defaultMembers.remove(m.getUserId());
                }
            }
        } else {
            // Reached only when the id is not a default team, so a team id present in both maps
            // keeps its selectedTeams entry here.
            selectedTeams.remove(teamId);
        }
    }

    /**
     * Always writes to the selected maps, never to the defaults, and does not skip disabled users.
     * Null or any unlisted type, including an unwrapped object of such a type, is ignored.
     */
    public void addMember(Object obj) {
        if (obj instanceof ContactInfo) {
            obj = ((ContactInfo) obj).getUserObject();
        } else if (obj instanceof MepContact) {
            obj = ((MepContact) obj).getUserObject();
        }

        if (obj instanceof UserObject) {
            if (obj instanceof BinderMember) {
                BinderMember member = (BinderMember) obj;
                if (member.isTeam()) {
                    addTeam(member.getTeam());
                } else {
                    addUser(member);
                }
            } else {
                addUser((UserObject) obj);
            }
        } else if (obj instanceof UserTeam) {
            addTeam((UserTeam) obj);
        } else if (obj instanceof GoogleContact) {
            addGoogleContact((GoogleContact) obj);
        } else if (obj instanceof LocalContact) {
            addLocalContact((LocalContact) obj);
        }
    }

    /**
     * A null or empty list does nothing.
     */
    public void addMemberList(List<?> memberList) {
        if (memberList != null && memberList.size() > 0) {
            for (Object obj : memberList) {
                addMember(obj);
            }
        }
    }

    /**
     * The listener may be null. Default teams are not expanded; only selectedTeams members are
     * fetched and added.
     */
    public void fetchAllUsers(Interactor.Callback<Map<String, Object>> listener) {
        Log.v(TAG, "fetchAllUsers()");
        // Later putAll calls overwrite earlier keys, so a user id present in both defaultMembers
        // and selectedUsers ends up once, with the selectedUsers object. The map is captured by
        // the callback below.
        Map<String, Object> users = new HashMap<>();
        users.putAll(defaultMembers);
        users.putAll(selectedUsers);
        users.putAll(selectedGoogleContacts);
        users.putAll(selectedLocalContacts);
        Log.v(TAG, "Default users num={}, selected users num={}, " +
                        "selected teams num={}, selected google contacts num={}, " +
                        "selected local contacts num={}", defaultMembers.size(), selectedUsers.size(),
                selectedTeams.size(), selectedGoogleContacts.size(), selectedLocalContacts.size());

        if (selectedTeams.size() > 0) {
            // Team members are added after all direct entries and skipped when disabled.
            teamManager.fetchTeamsMembers(selectedTeams.values(),
                    new Interactor.Callback<Map<String, UserObject>>() {
                        @Override
                        public void onCompleted(Map<String, UserObject> map) {
                            for (UserObject userObject : map.values()) {
                                if (!userObject.isDisabled()) {
                                    users.put(userObject.getUserId(), userObject);
                                }
                            }
                            // The count is the size of the merged map. Example: defaults {u1,u2},
                            // selected {u2}, team members {u2,u3} give {u1,u2,u3}, so 3.
                            totalUsersNum = users.size();
                            Log.d(TAG, "Total users num={}", totalUsersNum);
                            if (listener != null) {
                                listener.onCompleted(users);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            // totalUsersNum is not updated on this path; the listener receives the
                            // same code and message.
                            Log.w(TAG, "fetchTeamsMembers() error, code={}, msg={}", i, s);
                            if (listener != null) {
                                listener.onError(i, s);
                            }
                        }
                    });
        } else {
            // With no selected teams, the listener is called before fetchAllUsers returns.
            totalUsersNum = users.size();
            Log.d(TAG, "Total users num={}", totalUsersNum);
            if (listener != null) {
                listener.onCompleted(users);
            }
        }
    }

    /**
     * One parcelable per entry across all six maps. Teams stay unexpanded, and contacts are
     * wrapped as they are. Groups come out in the order below, and within a group in HashMap
     * order.
     */
    public Collection<Parcelable> getCurrentMemberParcelableList() {
        Collection<Parcelable> parcelList = new ArrayList<>();
        for (BinderMember m : defaultMembers.values()) {
            parcelList.add(Parcels.wrap(BinderMemberVO.from(m)));
        }
        for (UserObject u : selectedUsers.values()) {
            parcelList.add(Parcels.wrap(UserObjectVO.from(u)));
        }
        for (UserTeam t : defaultTeams.values()) {
            parcelList.add(Parcels.wrap(UserTeamVO.from(t)));
        }
        for (UserTeam t : selectedTeams.values()) {
            parcelList.add(Parcels.wrap(UserTeamVO.from(t)));
        }
        for (GoogleContact g : selectedGoogleContacts.values()) {
            parcelList.add(Parcels.wrap(g));
        }
        for (LocalContact local : selectedLocalContacts.values()) {
            parcelList.add(Parcels.wrap(local));
        }
        return parcelList;
    }

    /**
     * Value from the last successful fetchAllUsers, or 0 before one or after any clear.
     */
    public int getTotalUsersNum() {
        return totalUsersNum;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        clearAll();
    }

    /**
     * Mirrors addMember's dispatch. Removing a key that is not present does nothing.
     */
    public void removeMember(Object obj) {
        if (obj instanceof ContactInfo) {
            obj = ((ContactInfo) obj).getUserObject();
        } else if (obj instanceof MepContact) {
            obj = ((MepContact) obj).getUserObject();
        }

        if (obj instanceof UserObject) {
            if (obj instanceof BinderMember) {
                BinderMember member = (BinderMember) obj;
                if (member.isTeam()) {
                    removeTeam(member.getTeam());
                } else {
                    removeUser(member);
                }
            } else {
                removeUser((UserObject) obj);
            }
        } else if (obj instanceof UserTeam) {
            removeTeam((UserTeam) obj);
        } else if (obj instanceof GoogleContact) {
            removeGoogleContact((GoogleContact) obj);
        } else if (obj instanceof LocalContact) {
            removeLocalContact((LocalContact) obj);
        }
    }

    /**
     * Starts with clearAll, so each call replaces the whole state. Unlike addMember, this method
     * unwraps ContactInfo but not MepContact. Non-team BinderMembers become defaults, and their
     * disabled state is not checked.
     */
    public void setInitialMemberList(Collection<?> memberList, Collection<UserTeam> teams) {
        clearAll();
        if (memberList != null && memberList.size() > 0) {
            for (Object user : memberList) {
                if (user instanceof ContactInfo) {
                    user = ((ContactInfo) user).getUserObject();
                }
                if (user instanceof UserObject) {
                    UserObject member = (UserObject) user;
                    if (member instanceof BinderMember) {
                        BinderMember bm = (BinderMember) user;
                        if (bm.isTeam()) {
                            UserTeam team = bm.getTeam();
                            String teamId = team.getTeamId();
                            if (isRegularTeam(team)) {
                                defaultTeams.put(teamId, team);
                            } else {
                                selectedTeams.put(teamId, team);
                            }
                        } else {
                            String userId = bm.getUserId();
                            // Keeps an id from sitting in both user maps when a plain UserObject
                            // with that id came earlier in the list. A plain one coming later is
                            // still put into selectedUsers.
                            selectedUsers.remove(userId);
                            defaultMembers.put(userId, bm);
                        }
                    } else {
                        // Disabled plain users are dropped at setup.
                        if (!member.isDisabled()) {
                            selectedUsers.put(member.getUserId(), member);
                        }
                    }
                } else if (user instanceof UserTeam) {
                    UserTeam team = (UserTeam) user;
                    String teamId = team.getTeamId();
                    if (isRegularTeam(team)) {
                        defaultTeams.put(teamId, team);
                    } else {
                        selectedTeams.put(teamId, team);
                    }
                } else if (user instanceof GoogleContact) {
                    GoogleContact contact = (GoogleContact) user;
                    selectedGoogleContacts.put(contact.getEmail(), contact);
                } else if (user instanceof LocalContact) {
                    LocalContact contact = (LocalContact) user;
                    selectedLocalContacts.put(contact.getPhoneNum(), contact);
                }
            }
        }

        // teams may be null. It is processed after memberList, so a team id seen in both replaces
        // the earlier entry in its map.
        if (teams != null) {
            for (UserTeam tm : teams) {
                String tid = tm.getTeamId();
                if (isRegularTeam(tm)) {
                    defaultTeams.put(tid, tm);
                } else {
                    selectedTeams.put(tid, tm);
                }
            }
        }
        Log.v(TAG, "setInitialMemberList(), default users num={}, default teams num={}, " +
                        "selected users num={}, selected teams num={}, " +
                        "selected google contacts num={}, " +
                        "selected local contacts num={}", defaultMembers.size(),
                defaultTeams.size(), selectedUsers.size(), selectedTeams.size(),
                selectedGoogleContacts.size(), selectedLocalContacts.size());
    }

    private void addUser(UserObject user) {
        selectedUsers.put(user.getUserId(), user);
    }

    private void addGoogleContact(GoogleContact contact) {
        selectedGoogleContacts.put(contact.getEmail(), contact);
    }

    private void addLocalContact(LocalContact contact) {
        selectedLocalContacts.put(contact.getPhoneNum(), contact);
    }

    private void removeGoogleContact(GoogleContact contact) {
        selectedGoogleContacts.remove(contact.getEmail());
    }

    private void addTeam(UserTeam team) {
        selectedTeams.put(team.getTeamId(), team);
    }

    private void removeLocalContact(LocalContact contact) {
        selectedLocalContacts.remove(contact.getPhoneNum());
    }

    /**
     * Resets every map and the count. Called before seeding and when the view model is cleared.
     */
    private void clearAll() {
        defaultMembers.clear();
        defaultTeams.clear();
        selectedUsers.clear();
        selectedTeams.clear();
        selectedGoogleContacts.clear();
        selectedLocalContacts.clear();
        totalUsersNum = 0;
    }

    // A team is regular unless it stands for the current user or the org itself
    private boolean isRegularTeam(UserTeam team) {
        // Non-regular teams go to selectedTeams, so fetchAllUsers expands them into members. A
        // null objectId would throw NullPointerException here.
        String objectId = team.getObjectId();
        return !objectId.equals(currentUserId) && !objectId.equals(orgId);
    }
}
