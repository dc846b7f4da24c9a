/*
 * Caches each team's member list by team id and fetches lists it does not have through the group
 * interactor. fetchTeamsMembers starts one fetch per team, merges all members into a map keyed by
 * user id, and calls back once every team has answered. A single team's error only counts toward
 * completion, so the combined result may be partial.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MEPTeamManager {

    private final BizGroupInteractor bizGroupInteractor;
    private final Map<String,List<BizGroupMember>> membersByTeam;

    public MEPTeamManager(BizGroupInteractor bizGroupInteractor){
        this.bizGroupInteractor = bizGroupInteractor;
        membersByTeam = new HashMap<>();
    }

    public void fetchTeamMembers(final UserTeam team, final Interactor.Callback<List<BizGroupMember>> callback){
        final String teamId = team.getTeamId();
        Log.d("MEPTeamManager", "fetchTeamMembers(), teamId={}", teamId);
        // A cached list is returned synchronously, with no interactor call. Null results are never
        // cached, so that team is fetched again next time.
        if(membersByTeam.containsKey(teamId)){
            if(callback != null){
                callback.onCompleted(membersByTeam.get(teamId));
            }
            return;
        }
        bizGroupInteractor.fetchTeamMembers(team, new Interactor.Callback<List<BizGroupMember>>() {
            @Override
            public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                if(bizGroupMembers != null) {
                    membersByTeam.put(teamId, bizGroupMembers);
                }
                if(callback != null){
                    callback.onCompleted(bizGroupMembers);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if(callback != null){
                    callback.onError(errorCode, msg);
                }
            }
        });
    }

    public void fetchTeamsMembers(final Collection<UserTeam> teamList, final Interactor.Callback<Map<String,UserObject>> callback){
        Log.d("MEPTeamManager", "fetchTeamsMembers(), teamList size={}", teamList.size());
        if(teamList.size() > 0){
            // The latch is used only as a countdown and is never awaited. Whichever completion
            // brings it to zero delivers the merged map.
            final CountDownLatch latch = new CountDownLatch(teamList.size());
            final Map<String, UserObject> members = new HashMap<>();
            for(UserTeam team: teamList){
                fetchTeamMembers(team, new Interactor.Callback<List<BizGroupMember>>() {
                    @Override
                    public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                        for(final BizGroupMember member : bizGroupMembers){
                            // A user in several teams ends up as one entry, the one put last.
                            // Example: teams of 3 and 2 members sharing one user give a map of 4.
                            members.put(member.getUserId(), member);
                        }
                        latch.countDown();
                        if(latch.getCount() == 0){
                            if(callback != null){
                                callback.onCompleted(members);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // An error still counts down, so the caller gets onCompleted with whatever
                        // members arrived, never onError.
                        latch.countDown();
                        if(latch.getCount() == 0){
                            if(callback != null){
                                callback.onCompleted(members);
                            }
                        }
                    }
                });
            }
        }else {
            if(callback != null){
                // An empty team collection completes at once with an empty map.
                callback.onCompleted(new HashMap<String, UserObject>(0));
            }
        }
    }
}
