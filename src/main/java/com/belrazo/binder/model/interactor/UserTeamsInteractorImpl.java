/*
 * Keeps a live copy of the current user's teams. subscribe registers a listener under a fresh id
 * and sends a subscribing RETRIEVE_LIST for the teams property with that id. The first answer
 * fills the id-keyed map and is delivered whole; later pushes are sorted into created, updated and
 * deleted batches against the same map. Pushes that arrive while no OnUserTeamCallback is set
 * still change the map but are not reported.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Subscribes to the "teams" list of the current user. One UserTeam is kept per team id, so
 * callbacks hand out the same instances.
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private static final String TAG = "UserTeamsInteractorImpl";

    private final MxBinderSdk binderSdk;
    /**
     * One UserTeam per team id, shared by the initial load and the push handler, so pushes report
     * the same instances the initial list handed out.
     */
    private final Map<String, UserTeam> teams = new HashMap<>();
    private OnUserTeamCallback teamCallback;
    /**
     * Request id of the live subscription and the key of its listener; null when none is active.
     */
    private String subscriptionId;

    public UserTeamsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback callback) {
        teamCallback = callback;
    }

    /**
     * Only one subscription is kept; a new call replaces the previous one. The list handed to the
     * callback is a new ArrayList, so the caller may change it.
     */
    @Override
    public void subscribe(final Interactor.Callback<Collection<UserTeam>> callback) {
        // The old listener must be unregistered before its id is overwritten, or it could no
        // longer be removed.
        clearSubscription();
        teams.clear();
        // The listener is registered before the request goes out, under the id that is also used
        // as the request id.
        subscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> items = getTeamDatas(response);
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            // The operation field is ignored here, and a repeated id maps to one
                            // instance, so ids a, b, a give two teams.
                            findOrCreate(item.stringValueWithKey("id"));
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(teams.values()));
                    }
                } else if (callback != null) {
                    // On failure nothing is added to the map and no list is delivered.
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // Later pushes go only to teamCallback, never back to the subscribe callback.
                handleTeamsUpdate(response);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "teams");
        Log.d(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        clearSubscription();
        teams.clear();
        teamCallback = null;
    }

    /**
     * ADD and UPDATE of an unknown team report it as created, of a known one as updated; DELETE
     * of a known team reports it as deleted. Batches go out in that order, non-empty ones only.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }
        List<JsonResponseData> items = getTeamDatas(response);
        if (items == null) {
            return;
        }
        List<UserTeam> created = new ArrayList<>();
        List<UserTeam> updated = new ArrayList<>();
        List<UserTeam> deleted = new ArrayList<>();
        for (JsonResponseData item : items) {
            String teamId = item.stringValueWithKey("id");
            String operation = item.stringValueWithKey("operation");
            // Example: with map {a}, items (a, UPDATE), (b, ADD), (c, DELETE) give updated [a],
            // created [b] and no deletion, since c was unknown.
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (teams.containsKey(teamId)) {
                    updated.add(teams.get(teamId));
                } else {
                    created.add(findOrCreate(teamId));
                }
            } else if ("DELETE".equals(operation)) {
                // remove both drops the team from the map and tells whether it was known.
                UserTeam team = teams.remove(teamId);
                if (team != null) {
                    deleted.add(team);
                }
            }
        }
        if (teamCallback != null) {
            if (!created.isEmpty()) {
                teamCallback.onTeamsCreated(created);
            }
            if (!updated.isEmpty()) {
                teamCallback.onTeamsUpdated(updated);
            }
            if (!deleted.isEmpty()) {
                teamCallback.onTeamsDeleted(deleted);
            }
        }
    }

    private UserTeam findOrCreate(String teamId) {
        UserTeam team = teams.get(teamId);
        if (team == null) {
            team = new UserTeam();
            team.setObjectId(binderSdk.getUserId());
            team.setId(teamId);
            teams.put(teamId, team);
        }
        return team;
    }

    private static List<JsonResponseData> getTeamDatas(JsonResponse response) {
        JsonResponseData datas = response.getDatas();
        return datas == null ? null : datas.datasWithKey("teams");
    }

    private void clearSubscription() {
        // isEmpty covers both null and an empty id, so a second call, or one before any subscribe,
        // does nothing.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }
}
