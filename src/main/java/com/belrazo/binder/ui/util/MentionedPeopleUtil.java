/*
 * Builds and refreshes the list behind a mention picker, and finds which user ids a message
 * mentions. addBinderMembers rebuilds the adapter from binder members, reusing user objects
 * already in it, and addBots appends bots on top without clearing. Both sort with the shared name
 * comparator and notify the adapter once. Newly seen users trigger an asynchronous presence query,
 * which notifies the adapter again when it completes. Because addBinderMembers clears the adapter
 * first, bots added before it are dropped, so bots are added after members.
 */
package com.belrazo.binder.ui.util;

import androidx.collection.ArrayMap;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionedPeopleUtil {
    public static final String TAG = MentionedPeopleUtil.class.getSimpleName();
    /**
     * Sorts users by full actor name and bots by name, ignoring case; any other object sorts as an
     * empty string, so it lands before every non-empty name.
     */
    private static final Comparator<Object> nameComparator = new Comparator<Object>() {
        private String sortName(Object o) {
            if (o instanceof UserObject) {
                return UserNameUtil.getActorFullName((UserObject) o);
            } else if (o instanceof Bot) {
                return ((Bot)o).getName();
            }
            return "";
        }

        @Override
        public int compare(Object o1, Object o2) {
            return sortName(o1).compareToIgnoreCase(sortName(o2));
        }
    };

    /**
     * Indexes the adapter's original values by user id so that existing instances can be reused;
     * items that are not users are skipped, a repeated id keeps the last one, and a null original
     * list yields an empty map.
     */
    private static Map<String, UserObject> mapUsersById(MentionedPeopleAdapter adapter) {
        Map<String, UserObject> usersById = Collections.emptyMap();
        List<Object> original = adapter.getOriginalValues();
        if (original != null) {
            usersById = new ArrayMap<>(original.size());
            for (Object item : original) {
                if (item instanceof UserObject) {
                    UserObject u = (UserObject) item;
                    usersById.put(u.getUserId(), u);
                }
            }
        }
        return usersById;
    }

    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> members) {
        if (adapter == null) {
            Log.e(TAG, "reloadBinderMembers(), adapter is null");
            return;
        }

        if (CollectionUtil.isEmpty(members)) {
            return;
        }

        boolean newMembers = false;

        // Must be built before clear(), which would otherwise leave nothing to reuse.
        Map<String, UserObject> usersById = mapUsersById(adapter);

        // Turning off per-change notification lets clear, the adds and the sort produce a single
        // notifyDataSetChanged at the end.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (BinderMember member : members) {
            if (member == null || member.isMyself() || member.isDisabled())
                continue;
            if (member.isTeam()) {
                // A team entry is listed itself and then expanded; its members are filtered only
                // for null and self, not for being disabled.
                newMembers |= addUserToAdapter(adapter, usersById, member);
                // add the team's own members as well
                UserTeam team = member.getTeam();
                if (team == null) {
                    continue;
                }
                List<TeamMember> teamMembers = team.getMembers();
                if (CollectionUtil.isEmpty(teamMembers)) {
                    continue;
                }
                for (TeamMember tm : teamMembers) {
                    if (tm == null || tm.isMyself()) {
                        continue;
                    }
                    newMembers |= addUserToAdapter(adapter, usersById, tm);
                }
                continue;
            }

            if (!member.isMyself()) {
                newMembers |= addUserToAdapter(adapter, usersById, member);
            }
        }
        adapter.sort(nameComparator);
        adapter.notifyDataSetChanged();

        // Set when any added user id was absent before: for example, a previous list of A and B
        // with new members A and C adds C, so presence is queried.
        if (newMembers) {
            updatePresences(adapter);
        }
    }

    /**
     * Appends without clearing, so calling twice lists each bot twice; null entries are removed
     * from the caller's list in place, which needs a list whose iterator supports remove.
     */
    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> bots) {
        if (adapter == null) {
            Log.e(TAG, "reloadBots(), adapter is null");
            return;
        }

        if (bots == null || bots.isEmpty()) {
            return;
        }

        adapter.setNotifyOnChange(false);

        Iterator<Bot> iterator = bots.iterator();
        while (iterator.hasNext()) {
            Bot bot = iterator.next();
            if (bot == null) {
                iterator.remove();
                continue;
            }
            adapter.add(bot);
        }

        adapter.sort(nameComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns ids whose name appears after an @ in the text; text must be non-null whenever the
     * list is non-empty, items that are neither BinderMember nor TeamMember are ignored, and ids
     * may repeat.
     */
    public static List<String> getMentionedUserIds(String text, ArrayList mentionedPeople, UserBinder binder) {
        List<String> mentionedUserIds = new ArrayList<>();

        if (mentionedPeople == null || mentionedPeople.isEmpty()) {
            return mentionedUserIds;
        }

        for (int i = 0; i < mentionedPeople.size(); i++) {
            Object o = mentionedPeople.get(i);
            if (o instanceof BinderMember) {
                UserObject actor = (UserObject) o;

                // If full name is NOT in text just continue
                if (!text.contains("@" + UserNameUtil.getActorFullName(actor, binder))) {
                    continue;
                }

                BinderMember member = (BinderMember) o;

                // A mentioned team contributes its members' ids except the current user, never an
                // id for the team entry itself.
                if (member.isTeam()) {
                    UserTeam team = member.getTeam();
                    if (team != null) {
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers != null) {
                            for (TeamMember teamMember : teamMembers) {
                                if (teamMember != null && !teamMember.isMyself()) {
                                    mentionedUserIds.add(teamMember.getUserId());
                                }
                            }
                        }
                    }
                } else {
                    mentionedUserIds.add(actor.getUserId());
                }
            } else if (o instanceof TeamMember) {
                UserObject actor = (UserObject) o;
                // If display name is NOT in text just continue
                if (!text.contains("@" + UserNameUtil.getDisplayName(actor))) {
                    continue;
                }

                mentionedUserIds.add(actor.getUserId());
            }
        }
        return mentionedUserIds;
    }

    /**
     * Queries presence for every user in the adapter's original values, not just the filtered
     * view; errors are ignored and the list keeps its current state.
     */
    public static void updatePresences(MentionedPeopleAdapter adapter) {
        if (!MXUIFeatureConfig.isUserPresenceEnabled()) {
            return;
        }

        ArrayList<UserObject> users = new ArrayList<>(mapUsersById(adapter).values());

        MEPCoreManager.getInstance().getPresenceManager().query(users, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Adds the previously known instance when the id is already indexed and returns false;
     * otherwise adds the given object and returns true so the caller knows presence must be
     * fetched.
     */
    private static boolean addUserToAdapter(MentionedPeopleAdapter adapter, Map<String, UserObject> usersById, UserObject uo) {
        UserObject o = usersById.get(uo.getUserId());
        if (o == null) {
            adapter.add(uo);
            return true;
        }
        adapter.add(o);
        return false;
    }
}
