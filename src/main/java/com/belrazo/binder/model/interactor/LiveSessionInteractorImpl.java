/*
 * Drives one live meeting over the SDK's JSON request channel. It starts or joins a meet, keeps
 * local caches of participants, files and pages, and turns server pushes into calls on the
 * registered listeners. init must run first, because it stores the sdk that nearly every method
 * uses and registers this object with EventBus. A successful startMeet or joinMeet stores the
 * binder id and session key in parseSession, then calls subscribeAll; the session-ready event that
 * follows subscribes to rosters and pages, and those subscriptions fill the caches and flags that
 * the query methods read. ServerLogPolicy gates postServerLog, and cleanup drops the subscriptions
 * and listeners.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here works on the one meet whose board id and key parseSession stored. Requests are
 * built with a fresh UUID as request id, except the subscription requests, whose ids are kept so
 * they can be unregistered later.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    final static String TAG = "LiveSessionInteractorImpl";

    /**
     * Meet key copied from "meet_key" by parseSession. It stays null until a start or join
     * succeeds, and endMeet and leaveMeet send nothing while it is empty.
     */
    private String sessionKey;
    private MxBinderSdk sdk;
    /**
     * Created on the first subscribeEvents and reused by later calls. cleanup calls its own
     * cleanup and sets it to null, so the next subscribeEvents builds and wires a new one.
     */
    private LiveSessionEvents sessionEvents;
    private LiveSessionInteractor.OnLiveSessionEventListener sessionEventListener;
    private LiveSessionInteractor.OnSessionRosterEventsListener rosterEventsListener;
    /**
     * Set through setSaveMeetFilesListener. When it is present at session end, onSessionEnded
     * waits for the handler result before it tells sessionEventListener.
     */
    private OnSaveMeetFilesListener saveMeetFilesListener;
    /**
     * Created only inside onSessionEnded, and only when saveMeetFilesListener is set.
     * isMeetEndPassively checks that both fields are non-null.
     */
    private SaveMeetFilesHandler saveMeetFilesHandler;

    /**
     * File cache keyed by file id. The LinkedHashMap keeps insertion order, so getAllFiles returns
     * files in the order they were first stored. handlePagesResponse clears and refills it, and
     * handlePagesUpdate changes it one file at a time.
     */
    private Map<String, BinderFile> files;
    /**
     * Ordered page list that getAllPages hands out directly. handlePagesResponse,
     * onBinderPagesCreated, onBinderPagesDeleted and removeOverduePages keep it in step with
     * pageMap; getSharingPage can add a placeholder to pageMap without adding it here.
     */
    private final List<EntityBase> allPages = new ArrayList<>();
    /**
     * Page lookup by page id, used by getPageById, getSharingPage, hasDSPage and the overdue
     * screen-share pruning.
     */
    private Map<String, BinderPage> pageMap;
    /**
     * Board id from "board_id" in parseSession. Until it is set, several getters return null,
     * false or "" instead of asking the sdk.
     */
    private String binderId;
    private BinderObject binderObject;
    /**
     * Written by isFileShareStarted each time it finds a file being shared. getLastSharedPage
     * returns it only while an equal page is still in allPages.
     */
    private BinderPage lastSharedPage = null;

    /**
     * Created once in init and reused. It is both the request id of the comments subscription and
     * the key its listener is registered under.
     */
    private String commentsRequestId;
    /**
     * New value on each subscribeRosterList; unsubscribeRosters unregisters it and resets it to
     * null.
     */
    private String rostersRequestId;
    /**
     * New value on each retrievePages; unsubscribePages unregisters it and resets it to null, so
     * at most one page subscription is live.
     */
    private String pagesRequestId;

    /**
     * Page item id recorded when a screen share starts while desktop cobrowsing is on. A stop
     * event with the same id is reported as CoBrowse stopped and clears it; any other stop is
     * reported as ScreenShare.
     */
    private String coBrowsePageItemId;

    /**
     * Listeners for file and page changes. Duplicates are kept, so a listener added twice is
     * called twice. onBinderPagesDeleted iterates a copy; the other notifiers iterate the list
     * itself.
     */
    private List<OnFilePageEventListener> filePageEventListeners = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * postServerLog's off-main-thread path runs sendServerLog on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Cache for getPresenter, rebuilt when the presenter id in the property store changes.
     */
    private Participant presenter;
    /**
     * Participants keyed by participant id, which SessionRoster derives from the roster item id.
     * Every value put here is a SessionRoster, which is why methods cast values back to that type.
     */
    private HashMap<String, Participant> participants = new HashMap<>();
    /**
     * Last result of getMyRoster; each call to that method overwrites it.
     */
    private SessionRoster myRoster;

    /**
     * Set once by handleCommentsUpdate on the first non-empty comment list. Nothing here resets
     * it, so Chat started fires at most once per instance.
     */
    private boolean chatStarted = false;
    /**
     * Result of the previous checkVideoAudioStatus run. Audio started fires only when this goes
     * from false to true.
     */
    private boolean audioComponentStarted = false;
    /**
     * Same rule as audioComponentStarted, for another participant's camera.
     */
    private boolean videoComponentStarted = false;
    /**
     * These three flags follow the conference start, update and end events wired in
     * subscribeEvents: started and updated set them to true, ended sets them to false.
     */
    private boolean screenShareConfReady = false;
    private boolean audioConfReady = false;
    private boolean videoConfReady = false;

    /**
     * Shared by postServerLog (which reads it) and by refreshSessionState and the host and
     * presenter events (which feed it).
     */
    private final ServerLogPolicy serverLogPolicy = new ServerLogPolicy();

    /**
     * Told when chat, audio, video, screen share, cobrowse or file presenting start or stop. It
     * may be null, and every call site checks for that.
     */
    private LiveSessionInteractor.ComponentStatusListener componentStatusListener;

    /**
     * Decides whether server logs go out. A null state counts as enabled. Host or presenter turns
     * logging on; otherwise a roster count below 50 turns it on and 50 or more turns it off. Once
     * logging is on it stays on. Example: a plain participant with count 60 turns it off, and
     * becoming host later turns it on for good.
     */
    private class ServerLogPolicy {
        /**
         * Null until the first sendServerLogState call, then the last value asked for.
         */
        private Boolean serverLogEnabled = null;
        private boolean host = false;
        private boolean presenter = false;
        /**
         * Null until setRosterCount is first called; the first count is the one that is kept.
         */
        private Integer rosterCount = null;

        /**
         * Only the first count is stored and applied; later calls do nothing, so the decision by
         * roster size is made once per instance.
         */
        void setRosterCount(int count) {
            if (this.rosterCount == null) {
                this.rosterCount = count;
                Log.d(TAG, "ServerLogPolicy, roster index is "+count+", max index is 50");
                applyServerLogPolicy();
            }
        }

        /**
         * Reapplies the policy only when the value changes, so repeated equal calls send no
         * request.
         */
        void setHost(boolean host) {
            if (this.host != host) {
                this.host = host;
                Log.d(TAG, "ServerLogPolicy, isHost "+host);
                applyServerLogPolicy();
            }
        }

        /**
         * Same pattern as setHost, for the presenter role.
         */
        void setPresenter(boolean presenter) {
            if (this.presenter != presenter) {
                this.presenter = presenter;
                Log.d(TAG, "ServerLogPolicy, isPresenter "+presenter);
                applyServerLogPolicy();
            }
        }

        /**
         * Undecided counts as enabled, so logs posted before any host, presenter or roster
         * information arrives are still sent.
         */
        boolean isServerLogEnabled() {
            if (serverLogEnabled == null) {
                return true;
            } else {
                return serverLogEnabled;
            }
        }

        /**
         * Trace: if logging is already on, stop. If host or presenter, turn it on. Otherwise, if a
         * roster count is known, use count < 50. For example, 49 turns it on and 50 turns it off.
         * With no count and no role, nothing is sent and the state stays null.
         */
        void applyServerLogPolicy() {
            if (serverLogEnabled != null && serverLogEnabled) {
                return;
            }

            if (host || presenter) {
                sendServerLogState(true);
            } else if (rosterCount != null) {
                sendServerLogState(rosterCount < 50);
            }
        }

        /**
         * Sends RESET_MEET_LOG_SEND_STATUS with is_stop set to the opposite of enable, but only
         * when the state is undecided or would change. The response is only logged.
         */
        private void sendServerLogState(boolean enable) {
            if (serverLogEnabled == null || serverLogEnabled != enable) {
                Log.i(TAG, "ServerLogPolicy, set server log "+(enable ? "ON" : "OFF"));
                JsonRequest request = new JsonRequest("RESET_MEET_LOG_SEND_STATUS");
                request.setRequestId(UUID.randomUUID().toString());
                request.addDataItem("meet_key", LiveSessionInteractorImpl.this.sessionKey);
                request.addDataItem("is_stop", !enable);
                Log.d(TAG, "ServerLogPolicy, request={}", request);
                sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                    @Override
                    public void onResponse(JsonResponse jsonResponse, String requestId) {
                        Log.d(TAG, "ServerLogPolicy, response={}", jsonResponse);
                    }
                });
            }
            // The local state takes the requested value whatever the server answers, so later
            // decisions compare against what was asked for.
            serverLogEnabled = enable;
        }
    }

    /**
     * Only the file and page maps are built here; sdk, listeners and ids stay null until init and
     * a start or join.
     */
    public LiveSessionInteractorImpl() {
        Log.w(TAG, "LiveSessionInteractorImpl constructor");
        files = new LinkedHashMap<>();
        pageMap = new HashMap<>();
    }

    /**
     * True from the moment onSessionEnded creates a save handler, while a save listener is set,
     * until cleanup clears both fields.
     */
    @Override
    public boolean isMeetEndPassively() {
        boolean ret = (saveMeetFilesListener != null && saveMeetFilesHandler != null);
        Log.i(TAG, "isMeetEndPassively: ret={}", ret);
        return ret;
    }

    /**
     * Passes the save result on to the handler from onSessionEnded; that handler tells
     * sessionEventListener that the session ended only when the result is true. Nothing happens if
     * no save listener is set.
     */
    @Override
    public void notifySaveMeetFilesHandler(boolean result) {
        Log.i(TAG, "notifySaveMeetFilesHandler: result={}", result);
        if (saveMeetFilesListener == null) {
            Log.w(TAG, "notifySaveMeetFilesHandler: listener is empty!");
            return;
        }
        if (saveMeetFilesHandler != null) {
            saveMeetFilesHandler.handle(result);
        }
    }

    @Override
    public void setSaveMeetFilesListener(OnSaveMeetFilesListener listener) {
        Log.i(TAG, "setSaveMeetFilesListener: listener={}", listener);
        this.saveMeetFilesListener = listener;
    }

    /**
     * Looks up the user board for a meet key, with query_local set. On success the callback gets a
     * UserBinder built from the "id" field and owned by the current user, or null when the
     * response has no data. An empty key returns without calling the callback.
     */
    private void queryMeet(String meetId, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.addDataItem("meet_key", meetId);
        request.addDataItem("query_local", Boolean.TRUE);
        Log.d(TAG, "queryMeet(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String respId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder item = null;
                    JsonResponseData respData = resp.getDatas();
                    if (respData != null) {
                        String board_id = respData.stringValueWithKey("id");
                        UserBinder userBinder = new UserBinder();
                        userBinder.setId(board_id);
                        userBinder.setObjectId(sdk.getUserId());
                        item = userBinder;
                    }
                    if (callback != null) {
                        callback.onCompleted(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Listeners are called in the order they were added.
     */
    @Override
    public void addOnFilePageEventListener(OnFilePageEventListener listener) {
        filePageEventListeners.add(listener);
    }

    /**
     * Tears down in order: session events, the comment, roster and page subscriptions, all
     * listeners, then the EventBus registration made in init. The cached participants, files,
     * pages, board id and session key are kept. The comment unsubscription uses sdk, so init must
     * have run before this.
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }

        unsubscribeComments();
        unsubscribeRosters();
        unsubscribePages();
        rosterEventsListener = null;
        sessionEventListener = null;
        componentStatusListener = null;
        presenter = null;
        saveMeetFilesListener = null;
        saveMeetFilesHandler = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * An empty file cache completes at once without a request. Otherwise one DELETE_FILE names
     * every cached file id. The local cache does not change here; files leave it only when the
     * page subscription reports a DELETE.
     */
    @Override
    public void deleteAllFiles(final Callback<Void> callback) {
        List<BinderFile> files = getAllFiles();
        if (files.size() == 0) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        // The request is marked silent when the sdk says notifications are off for this board.
        if (sdk.isSendNotificationOff(this.binderId)) {
            request.setSilent(true);
        }
        ArrayList<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        request.addDataItem("files", fileIds);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same DELETE_FILE request as deleteAllFiles, for the given files only. A null or empty list
     * returns without calling the callback. The request and any error are also sent to the server
     * log.
     */
    @Override
    public void deleteFiles(List<BinderFile> files, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        postServerLog(TAG, "deleteFiles files=" + files);
        JsonRequest request = new JsonRequest("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        if (sdk.isSendNotificationOff(this.binderId)) {
            request.setSilent(true);
        }

        ArrayList<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        request.addDataItem("files", fileIds);
        Log.d(TAG, "deleteFiles(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "deleteFiles with error=" + resp);
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes one page by sending its id as a one-element "pages" list. The server log entry is
     * posted before the null check, so a null page is still logged, then the method returns
     * without calling the callback.
     */
    public void deletePage(BinderPage page, final Callback<Void> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        postServerLog(TAG, "deletePage page=" + page);
        if (page == null) {
            Log.w(TAG, "deletePage(), <page> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_DELETE_PAEG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        String pages[] = { page.getId() };
        request.addDataItem("pages", Arrays.asList(pages));
        if (sdk.isSendNotificationOff(this.binderId)) {
            request.setSilent(true);
        }
        Log.d(TAG, "deletePage(), req=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "deletePage with error=" + resp);
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Ends the meet for everyone by its key. With no key it returns without calling the callback;
     * otherwise the callback must not be null, because the response path calls it without a check.
     */
    @Override
    public void endMeet(final Callback<Boolean> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            return;
        }

        JsonRequest request = new JsonRequest("END_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("meet_key", sessionKey);

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Responses that are not finished are ignored, so only a finished response reaches
                // the callback.
                if (!resp.isRequestDone()) {
                    return;
                }

                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.w(TAG, "endMeet response=" + resp.toString());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks the server to remove a roster by its item id. A null roster returns without calling the
     * callback.
     */
    @Override
    public void expelUser(final SessionRoster roster, final Callback<Void> callback) {
        if (roster == null) {
            Log.w(TAG, "expelUser: no target roster!");
            return;
        }

        JsonRequest request = new JsonRequest("REMOVE_ROSTER");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("roster_id", roster.getId());

        Log.d(TAG, "expelUser: req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as fetchRecordingUrl but reports through the public-view callback,
     * passing the url (null when the response has no data) and null for the other two arguments.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addOptionItem("supress_feed", Boolean.TRUE);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData respData = resp.getDatas();
                    String url = null;
                    if (respData != null) {
                        url = respData.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks for the recording's public URL; the callback gets the "url" field, or null when the
     * response carries no data.
     */
    @Override
    public void fetchRecordingUrl(final Callback<String> callback) {
        logDebug("fetchRecordingUrl");
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addOptionItem("supress_feed", Boolean.TRUE);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    String url = null;
                    JsonResponseData respData = resp.getDatas();
                    if (respData != null) {
                        url = respData.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    logDebug("fetchRecordingUrl failed with error="+resp.getErrorDescription());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Returns a copy in insertion order, so changing the returned list does not change the cache.
     */
    @Override
    public List<BinderFile> getAllFiles() {
        return new ArrayList<>(files.values());
    }

    /**
     * Returns the live list, not a copy: callers see later page changes, and anything they change
     * alters the cache.
     */
    @Override
    public List<EntityBase> getAllPages() {
        return allPages;
    }

    @Override
    public String getBinderId() {
        return this.binderId;
    }

    @Override
    public BinderObject getBinderObject() {
        return binderObject;
    }

    /**
     * Reads the host's roster item id from the board-level properties, maps it to a participant id
     * through that item's "id" property, and looks that up in participants. A missing entry gives
     * a new SessionRoster that is returned but not stored, unlike getMyRoster.
     */
    @Override
    public Participant getHostRoster() {
        if (binderId == null) {
            Log.e(TAG, "getHostRoster, Meet isn't initialized!");
            return null;
        }

        String host_roster_id = sdk.getPropertyStringValue(binderId, "", "host_roster");
        if (TextUtils.isEmpty(host_roster_id)) {
            return null;
        }

        String participant_id = sdk.getPropertyStringValue(binderId, host_roster_id, "id");
        SessionRoster hostRoster = (SessionRoster) participants.get(participant_id);
        if (hostRoster == null) {
            Log.w(TAG, "getHostRoster, don't find the roster, create new one!");
            hostRoster = new SessionRoster(sdk, binderId, host_roster_id);
        }

        return hostRoster;
    }

    /**
     * Walks allPages and returns the cached page only if an entry equals it; a shared page that
     * has since been deleted or pruned gives null.
     */
    @Override
    public BinderPage getLastSharedPage() {
        // Make sure the page is in the all pages
        if (lastSharedPage != null) {
            for (EntityBase page : allPages)
            if (lastSharedPage.equals(page)) {
                return lastSharedPage;
            }
        }
        return null;
    }

    /**
     * Asks for the rosters filtered by is_deleted. The response listener appends a SessionRoster
     * to the returned list for each roster item with a non-empty id; the response code is not
     * checked before reading the data.
     */
    @Override
    public List<SessionRoster> getLeftRosters() {
        final List<SessionRoster> leftRosters = new ArrayList<>();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addFilter("is_deleted");
        request.addDataItem("property", "rosters");

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponseData datas = resp.getDatas();
                List<JsonResponseData> rosters = datas.datasWithKey("rosters");
                for (JsonResponseData roster : rosters) {
                    String item_id = roster.stringValueWithKey("id");
                    if (TextUtils.isEmpty(item_id)) {
                        Log.e(TAG, "getLeftRosters, invalid RosterId");
                        continue;
                    }

                    SessionRoster sg = new SessionRoster(sdk, binderId, item_id);
                    leftRosters.add(sg);
                }
            }
        });
        return leftRosters;
    }

    /**
     * Reads the board-level "page_share_actor_id" property as it is; returns null before a board
     * id exists.
     */
    @Override
    public String getMeetShareActionRosterId() {
        if (binderId == null) {
            Log.e(TAG, "getMeetShareActionRoster, Meet isn't initialized!");
            return null;
        }
        String actorId = sdk.getPropertyStringValue(binderId, "", "page_share_actor_id");
        return actorId;
    }

    /**
     * Reads this user's roster item id, maps it to a participant id, and returns the cached
     * participant. If it is not cached, a new SessionRoster is created and stored under that id,
     * so this getter can grow participants and it always overwrites myRoster.
     */
    @Override
    public Participant getMyRoster() {
        if (binderId == null) {
            Log.e(TAG, "getMyRoster, Meet isn't initialized!");
            return null;
        }
        String my_roster_id = sdk.getPropertyStringValue(binderId, "", "myself_roster");
        String participant_id = sdk.getPropertyStringValue(binderId, my_roster_id, "id");
        myRoster = (SessionRoster) participants.get(participant_id);
        if (myRoster == null) {
            Log.w(TAG, "getMyRoster, don't find the roster, create new one!");
            myRoster = new SessionRoster(sdk, binderId, my_roster_id);
            participants.put(participant_id, myRoster);
        }
        return myRoster;
    }

    /**
     * Looks only in pageMap, so this also finds the placeholder pages that getSharingPage creates.
     */
    @Override
    public BinderPage getPageById(String id) {
        if (id == null) {
            return null;
        }

        return pageMap.get(id);
    }

    /**
     * Uses the given id as the map key as it is; the map is keyed by participant id.
     */
    @Override
    public Participant getParticipantByRosterId(String rosterId) {
        return participants.get(rosterId);
    }

    /**
     * Linear scan that returns the first participant whose SSRC matches, or null.
     */
    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        for(Participant p: participants.values()) {
            if (((SessionRoster)p).getSsrc() == ssrc) {
                return p;
            }
        }
        return null;
    }

    @Override
    public List<Participant> getParticipants() {
        return new ArrayList<>(participants.values());
    }

    /**
     * Reads the presenter id and keeps the cached SessionRoster while its participant id still
     * matches; otherwise it builds a new one. Returns null only when sdk is not set.
     */
    @Override
    public Participant getPresenter() {
        if (sdk == null) {
            return null;
        }

        String presenter_id = sdk.getPropertyStringValue(binderId, null, "presenter_roster");
        if (presenter == null || !StringUtils.equals(presenter.getParticipantId(), presenter_id)) {
            presenter = new SessionRoster(sdk, binderId, presenter_id);
        }

        return presenter;
    }

    /**
     * Returns 0 before init, otherwise the raw "recording_status" integer; onRecordStateChanged
     * reports the same state as it changes.
     */
    @Override
    public int getRecordingState() {
        if (sdk == null) {
            return 0;
        }
        return sdk.getPropertyIntValue(binderId, null, "recording_status");
    }

    @Override
    public String getSessionKey() {
        return this.sessionKey;
    }

    /**
     * Returns "" rather than null when there is no sdk or board id yet.
     */
    @Override
    public String getSessionTopic() {
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            return "";
        }
        return sdk.getPropertyStringValue(this.binderId, "", "topic");
    }

    /**
     * Resolves the page currently being shared. When its id is not cached, a placeholder holding
     * only the id and board id is stored in pageMap (not in allPages). The result is null when
     * there is no sdk, no board id or no sharing page id.
     */
    @Override
    public BinderPage getSharingPage() {
        BinderPage page = null;
        if (this.sdk != null && this.binderId != null) {
            String sharingPageId = this.sdk.getPropertyStringValue(this.binderId, null, "page_share_sharing_page");
            if (StringUtils.isNotEmpty(sharingPageId)) {
                page = pageMap.get(sharingPageId);
                if (page == null) {
                    page = new BinderPage();
                    page.setObjectId(binderId);
                    page.setId(sharingPageId);
                    pageMap.put(sharingPageId, page);
                }
            }
        }
        return page;
    }

    /**
     * Returns null when the board has no "user_board" value; otherwise a UserBinder owned by the
     * current user.
     */
    @Override
    public UserBinder getUserBinder() {
        UserBinder userBinder = null;
        String user_board_id = sdk.getPropertyStringValue(binderId, "", "user_board");
        if (!StringUtils.isEmpty(user_board_id)) {
            userBinder = new UserBinder();
            userBinder.setId(user_board_id);
            userBinder.setObjectId(sdk.getUserId());
        }
        return userBinder;
    }

    /**
     * True if any cached page has type 80. Only pageMap is searched, which includes the
     * placeholders added by getSharingPage.
     */
    @Override
    public boolean hasDSPage() {
        for (BinderPage page : pageMap.values()) {
            if (page.getType() == 80) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before any other call: it stores the sdk and the two listeners, creates the
     * comments request id that subscribeComments and unsubscribeComments use later, and registers
     * this object with EventBus so onSubscribeEvent receives events.
     */
    @Override
    public void init(MxBinderSdk sdk, LiveSessionInteractor.OnLiveSessionEventListener sessionEventCallback,
                     LiveSessionInteractor.OnSessionRosterEventsListener rosterEventsListener) {
        Log.w(TAG, "init");
        this.sdk = sdk;
        this.sessionEventListener = sessionEventCallback;
        this.rosterEventsListener = rosterEventsListener;
        commentsRequestId = UUID.randomUUID().toString();
        EventBus.getDefault().register(this);
    }

    /**
     * Each invitee list is added to MEET_INVITE_IN_MEET only when it is non-empty, so the server
     * never sees empty arrays.
     */
    @Override
    public void inviteToMeet(List<String> phoneNumbers, List<String> emails, List<String> userIds, List<String> contactIds, List<String> teamIds,
                             Map<String, List<String>> crossOrgContacts, String accessCode, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE_IN_MEET");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(binderId);
        if (!CollectionUtil.isEmpty(phoneNumbers)) {
            request.addDataItem("phone_nums", phoneNumbers);
        }
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (contactIds != null && !contactIds.isEmpty()) {
            request.addDataItem("unique_ids", contactIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }

        // Each org becomes one map. Example: {"o1": ["a","b"]} becomes [{org_id: "o1", unique_ids:
        // ["a","b"]}]. Below KitKat the list is sent as JSON text from JsonHelper; from KitKat on
        // it is added as the list itself.
        if (crossOrgContacts != null && !crossOrgContacts.isEmpty()) {
            List<Map<String, Object>> item = new ArrayList<>();
            for (String orgId : crossOrgContacts.keySet()) {
                Map<String, Object> map = new HashMap<>();
                map.put("org_id", orgId);
                map.put("unique_ids", crossOrgContacts.get(orgId));
                item.add(map);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(item));
            } else {
                request.addDataItem("cross_org_unique_ids", item);
            }
        }
        logDebug("inviteToMeet(), req = " + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    logDebug("inviteToMeet(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logDebug("inviteToMeet(), failed with error=" + resp.getErrorDescription() + " errorCode=" + resp.getErrorCode());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public boolean isAudioConfReady() {
        return audioConfReady;
    }

    /**
     * Unlike checkVideoAudioStatus, this counts the local user too: any participant with a VoIP or
     * call-in status other than None makes it true.
     */
    @Override
    public boolean isAudioStarted() {
        for (Participant participant : participants.values()) {
            if (participant.getVoipStatus() != Participant.VoipStatus.None
                    || participant.getCallInStatus() != Participant.CallInStatus.None) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChatStarted() {
        return chatStarted;
    }

    /**
     * Cobrowse means page sharing has started, there is a sharing page, that page is a screen
     * share, and desktop cobrowsing is on. Only the last condition separates it from
     * isScreenShareStarted.
     */
    @Override
    public boolean isCoBrowseStarted() {
        if (!isPageSwitched()) {
            return false;
        }
        BinderPage sharingPage = getSharingPage();
        if (sharingPage == null) {
            return false;
        }
        return (sharingPage.isScreenShare() && isDesktopCoBrowsing());
    }

    /**
     * Also records the sharing page in lastSharedPage when it finds file sharing: a shared page
     * that is not a screen share while desktop cobrowsing is off. The document-share events call
     * this, so it affects getLastSharedPage.
     */
    @Override
    public boolean isFileShareStarted() {
        if (!isPageSwitched()) {
            return false;
        }
        BinderPage sharingPage = getSharingPage();
        if (sharingPage != null
                && (!sharingPage.isScreenShare() && !isDesktopCoBrowsing())) {
            lastSharedPage = sharingPage;
            return true;
        }
        return false;
    }

    /**
     * Reads "is_flexible"; startMeet always asks for a flexible meet.
     */
    @Override
    public boolean isFlexible() {
        if (sdk == null) {
            return false;
        }

        return sdk.getPropertyBoolValue(this.binderId, null, "is_flexible");
    }

    /**
     * The host and presenter answers read here feed ServerLogPolicy through refreshSessionState
     * and the change events.
     */
    @Override
    public boolean isHost() {
        if (sdk == null) {
            return false;
        }

        return sdk.getPropertyBoolValue(this.binderId, null, "is_host");
    }

    /**
     * Reads the board-level "is_locked" property that lockMeet and unlockMeet change on the
     * server.
     */
    @Override
    public boolean isMeetLocked() {
        return sdk.getPropertyBoolValue(this.binderId, "", "is_locked");
    }

    /**
     * True if any participant other than the local user is broadcasting video.
     */
    @Override
    public boolean isOtherVideoStarted() {
        Collection<Participant> values = participants.values();
        if (values != null) {
            for (Participant p : values) {
                if (((SessionRoster)p).isVideoBroadcasting() && !p.isMyself()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Base check for the co-browse, file-share and screen-share queries: without a started page
     * share, none of them can be true.
     */
    @Override
    public boolean isPageSwitched() {
        if (this.sdk == null || TextUtils.isEmpty(this.binderId)) {
            return false;
        }

        boolean isSwitched = sdk.getPropertyBoolValue(this.binderId, null, "page_share_is_started");
        Log.d(TAG, "isPageSwitched switched=" + isSwitched);
        return isSwitched;
    }

    /**
     * Also used by onSubscribeEvent to decide whether to report video status.
     */
    @Override
    public boolean isPresenter() {
        if (this.sdk == null) {
            return false;
        }

        boolean isPresenter = sdk.getPropertyBoolValue(this.binderId, null, "is_presenter");
        Log.d(TAG, "isPresenter() isPresenter=" + isPresenter);
        return isPresenter;
    }

    @Override
    public boolean isScreenShareConfReady() {
        return screenShareConfReady;
    }

    /**
     * A screen-share page while desktop cobrowsing is off; for the same page this and
     * isCoBrowseStarted cannot both be true.
     */
    @Override
    public boolean isScreenShareStarted() {
        if (!isPageSwitched()) {
            return false;
        }
        BinderPage sharingPage = getSharingPage();
        if (sharingPage == null) {
            return false;
        }
        return (sharingPage.isScreenShare() && !isDesktopCoBrowsing());
    }

    /**
     * Asks for the board's tags; the response listener sets the flag when a tag's name is
     * "API_MXCallFlag" and its value is "true", the tag that startMeet adds for audio or UC calls.
     * The method returns the flag as it stands when sendRequest returns.
     */
    @Override
    public boolean isUCMeet() {
        final AtomicBoolean isUCMeet = new AtomicBoolean(false);
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("property", "tags");
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData respData = resp.getDatas();
                    if (respData != null) {
                        List<JsonResponseData> tags = respData.datasWithKey("tags");
                        if (tags != null) {
                            for (JsonResponseData tagData : tags) {
                                BinderTag tag = new BinderTag();
                                tag.setId(tagData.stringValueWithKey("id"));
                                tag.setObjectId(binderId);
                                if ("API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue())) {
                                    isUCMeet.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        return isUCMeet.get();
    }

    @Override
    public boolean isVideoConfReady() {
        return videoConfReady;
    }

    /**
     * True only when "session_video_status" equals 10; any other value gives false.
     */
    @Override
    public boolean isVideoStarted() {
        long session_video_status = sdk.getPropertyLongValue(binderId, null, "session_video_status");
        Log.d(TAG, "isOtherVideoStarted, binderId={}, status={}", binderId, session_video_status);
        return (session_video_status == 10L);
    }

    /**
     * Builds JOIN_MEET with only the non-empty fields, then queries the user board for the meet
     * and sends the join from both the success and the error callback, so a failed query does not
     * stop the join. The queried UserBinder is not used.
     */
    @Override
    public void joinMeet(String sessionId, String rosterName, String email, String accessCode, final Callback<String> callback) {
        Log.d(TAG, "joinMeet sessionId=" + sessionId);
        final JsonRequest joinReq = new JsonRequest("JOIN_MEET");
        joinReq.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(sessionId)) {
            joinReq.addDataItem("meet_key", sessionId);
        }

        if (!TextUtils.isEmpty(rosterName)) {
            joinReq.addDataItem("my_roster_name", rosterName);
        }

        if (!TextUtils.isEmpty(email)) {
            joinReq.addDataItem("my_roster_email", email);
        }
        if (!TextUtils.isEmpty(accessCode)) {
            joinReq.addDataItem("password", accessCode);
        }

        queryMeet(sessionId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                joinMeet(joinReq, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                joinMeet(joinReq, callback);
            }
        });
    }

    /**
     * Leaves the meet by key, counting a pending answer as success. With no key, a non-null
     * callback completes at once; otherwise only a warning is logged. When a key exists, the
     * callback must not be null.
     */
    @Override
    public void leaveMeet(final Callback<Boolean> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        postServerLog(TAG, "leaveMeet mSessionId=" + this.sessionKey);
        if (!TextUtils.isEmpty(sessionKey)) {
            JsonRequest request = new JsonRequest("LEAVE_MEET");
            request.setRequestId(java.util.UUID.randomUUID().toString());
            request.addDataItem("meet_key", sessionKey);
            sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.isRequestSuccess() || resp.isRequestPending()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            });
        } else if (callback != null) {
            callback.onCompleted(true);
        } else {
            Log.w(TAG, "leaveMeet mSessionId is null!");
        }
    }

    /**
     * Locks the meet by board id; unlockMeet is its mirror image.
     */
    @Override
    public void lockMeet(final Callback<Void> callback) {
        JsonRequest lockReq = new JsonRequest("MEET_LOCK");
        lockReq.setRequestId(java.util.UUID.randomUUID().toString());
        lockReq.setObjectId(binderId);
        Log.d(TAG, "lockMeet: req={}", lockReq);
        sdk.sendRequest(lockReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reclaims the host role; the callback is called without a null check, so it is required.
     */
    @Override
    public void reclaimHost(final Callback<Boolean> callback) {
        logDebug("reclaimHost ");
        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "reclaimHost: failed with error=" + resp.getErrorDescription());
                    logDebug("reclaimHost failed with error=" + resp.getErrorDescription());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Removes the first matching instance; a listener added twice still gets one copy of each
     * event.
     */
    @Override
    public void removeOnFilePageEventListener(OnFilePageEventListener listener) {
        filePageEventListeners.remove(listener);
    }

    /**
     * Replaces any earlier page subscription. The listener is registered before the request goes
     * out: the first answer (onExecute) rebuilds the caches and answers the callback, and later
     * pushes (onResponse) become incremental updates. The request asks for the "files" property
     * with the is_load_pages filter.
     */
    @Override
    public void retrievePages(final Callback<List<EntityBase>> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        postServerLog(TAG, "retrievePages");
        unsubscribePages();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        pagesRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pagesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handlePagesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handlePagesUpdate(resp);
            }
        });

        request.setRequestId(pagesRequestId);
        request.setObjectId(this.binderId);
        request.setSubscribe(true);
        request.addFilter("is_load_pages");
        request.addDataItem("property", "files");
        Log.d(TAG, "retrievePages(), req=" + request);
        sdk.sendLongRequest(request);
    }

    /**
     * Tells the server that two rosters are the same user: left is the item id, right goes in
     * "roster_id". If either is null, onError gets code 0 and a null message.
     */
    @Override
    public void sameUser(SessionRoster left, SessionRoster right, final Callback<Void> callback) {
        if (left == null || right == null) {
            if (callback != null) {
                callback.onError(0, null);
            }
            return;
        }
        JsonRequest request = new JsonRequest("MATCH_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.setItemId(left.getId());
        request.addDataItem("roster_id", right.getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Acts only when the current sharing page is a screen share; otherwise it logs and never calls
     * the callback. A success completes the callback. A finished failure goes to the callback, or
     * to the logs when there is none. Unfinished responses are ignored.
     */
    @Override
    public void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus state, final Callback<Void> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        Log.w(TAG, "setDesktopShareStatus state=" + state);
        logDebug("setDesktopShareStatus state=" + state);
        BinderPage mDSPage = getSharingPage();
        if (mDSPage != null && mDSPage.isScreenShare()) {
            JsonRequest dsReq = new JsonRequest("SET_DESKTOP_SHARING_STATE");
            dsReq.setObjectId(getBinderId());
            dsReq.setRequestId(java.util.UUID.randomUUID().toString());
            dsReq.addDataItem("page_id", mDSPage.getId());
            dsReq.addDataItem("state", state.getValue());
            sdk.sendRequest(dsReq, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (resp.isRequestDone()) {
                        if (callback != null) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        } else {
                            logDebug("setDesktopShareStatus fail to set state=" + resp);
                            Log.e(TAG, "setDesktopShareStatus fail to set state=" + resp);
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "setDesktopShareStatus mDSPage is null!");
            logDebug("setDesktopShareStatus there isn't screenshare page");
        }
    }

    /**
     * The participant must be a SessionRoster, because its roster item id is read through a cast;
     * the callback is required on both paths.
     */
    @Override
    public void setHostTo(final Participant participant, final Callback<Boolean> callback) {
        logDebug("setHostTo participant=" + participant);
        JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("roster_id", ((SessionRoster)participant).getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setHostTo failed to set host to "+((SessionRoster)participant).getEmail());
                    logDebug("setHostTo failed error=" + resp.getErrorDescription());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setOnComponentStatusListener(LiveSessionInteractor.ComponentStatusListener listener) {
        this.componentStatusListener = listener;
    }

    /**
     * Same request and callback rules as setHostTo, but for the presenter role.
     */
    @Override
    public void setPresenterTo(final Participant participant, final Callback<Boolean> callback) {
        logDebug("setPresenterTo participant=" + participant);
        JsonRequest ssRequest = new JsonRequest("SET_PRESENTER");
        ssRequest.setObjectId(this.binderId);
        ssRequest.setRequestId(java.util.UUID.randomUUID().toString());
        ssRequest.addDataItem("roster_id", ((SessionRoster)participant).getId());
        sdk.sendRequest(ssRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to "+((SessionRoster)participant).getEmail());
                    logDebug("setPresenterTo error=" + resp.getErrorDescription());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Same as setPresenterTo for the local roster, which getMyRoster resolves again at each use.
     * GRAB_ON_IDLE is added only when isGrabIdle is true.
     */
    @Override
    public void setPresenterToSelf(boolean isGrabIdle, final Callback<Boolean> callback) {
        logDebug("setPresenterTo participant=" + getMyRoster());
        JsonRequest ssRequest = new JsonRequest("SET_PRESENTER");
        ssRequest.setObjectId(this.binderId);
        ssRequest.setRequestId(java.util.UUID.randomUUID().toString());
        if (isGrabIdle) {
            ssRequest.addDataItem("GRAB_ON_IDLE", Boolean.TRUE);
        }
        ssRequest.addDataItem("roster_id", ((SessionRoster)getMyRoster()).getId());
        sdk.sendRequest(ssRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to "+((SessionRoster)getMyRoster()).getEmail());
                    logDebug("setPresenterTo error=" + resp.getErrorDescription());
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends the playback state and timestamp for a page as given. An empty or null page id returns
     * without calling the callback. onSubscribeEvent calls this with no callback.
     */
    @Override
    public void setVideoStatus(String pageId, int status, long timestamp, final Callback<Void> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        postServerLog(TAG, "setVideoStatus pageId=" + pageId + " status=" + status);
        if (pageId == null || pageId.isEmpty()) {
            Log.w(TAG, "setVideoStatus(), <page> cannot be null!");
            return;
        }
        JsonRequest videoReq = new JsonRequest("VIDEO_UPDATE_STATUS");
        videoReq.setRequestId(UUID.randomUUID().toString());
        videoReq.setObjectId(this.binderId);
        videoReq.addDataItem("page_id", pageId);
        videoReq.addDataItem("state", status);
        videoReq.addDataItem("timestamp", timestamp);
        Log.d(TAG, "setVideoStatus(), req=" + videoReq);
        sdk.sendRequest(videoReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "setVideoStatus with error=" + resp);
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Builds START_MEET from the config: topic and board ids only when non-empty, always
     * auto_recording, is_flexible true, iscall and is_restart. On success it stores the key and
     * board id, answers the callback, and then subscribes to events and comments.
     */
    @Override
    public void startMeet(MxSessionProvider.MxSessionConfig config, final Callback<String> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        Log.d(TAG, "startMeet topic=" + config.topic +" meetBinderId="+config.meetBinderId+" originalBinderId="+config.originalBinderId);
        JsonRequest request = new JsonRequest("START_MEET");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(config.topic)) {
            request.addDataItem("topic", config.topic);
        }
        if (!TextUtils.isEmpty(config.originalBinderId)){
            request.addDataItem("original_board_id", config.originalBinderId);
        }
        if (!TextUtils.isEmpty(config.meetBinderId)) {
            request.addDataItem("board_id", config.meetBinderId);
        }
        request.addDataItem("auto_recording", config.autoRecordEnabled);
        request.addDataItem("is_flexible", Boolean.TRUE);
        // Each enabled option adds a key/value tag. The recording-control tag is always added with
        // "1" or "0", so with every option off the list still holds one tag. Video is disabled
        // only when no existing meet board id is given.
        List<JSONObject> tags = new ArrayList<>();
        try {
            if (config.isAudioCall || config.isUCCall) {
                Log.d(TAG, "startMeet: call enabled");
                JSONObject callTag = new JSONObject();
                callTag.put("key", "API_MXCallFlag");
                callTag.put("value", Boolean.TRUE.toString());
                tags.add(callTag);
            }
            if (config.allVideoOn) {
                JSONObject tag = new JSONObject();
                tag.put("key", "API_all_video_on");
                tag.put("value", "1");
                tags.add(tag);
            }
            if (config.hostVideoOn) {
                JSONObject tag = new JSONObject();
                tag.put("key", "API_host_video_on");
                tag.put("value", "1");
                tags.add(tag);
            }
            if (config.participantVideoOn) {
                JSONObject tag = new JSONObject();
                tag.put("key", "API_participant_video_on");
                tag.put("value", "1");
                tags.add(tag);
            }
            if (config.hostMuteParticipantOn) {
                JSONObject tag = new JSONObject();
                tag.put("key", "API_mute_participants_upon_entry");
                tag.put("value", "1");
                tags.add(tag);
            }
            if (config.isVideoDisabled && TextUtils.isEmpty(config.meetBinderId)) {
                Log.d(TAG, "startMeet: video disabled");
                JSONObject videoTag = new JSONObject();
                videoTag.put("key", "API_disable_video");
                videoTag.put("value", "1");
                tags.add(videoTag);
            }
            Log.d(TAG, "startMeet: set recording control");
            JSONObject hideRecordingCtrl = new JSONObject();
            hideRecordingCtrl.put("key", "API_sdk_hide_recording_ctrl");
            hideRecordingCtrl.put("value", config.hideRecordingCtrl ? "1" : "0");
            tags.add(hideRecordingCtrl);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startMeet: tags={}", tags);
        if (!tags.isEmpty()) {
            request.addDataItem("tags", tags);
        }
        // A personal room reuses that room's session key as the meet key.
        if (config.personalRoom != null) {
            request.addDataItem("meet_key", config.personalRoom.getSessionKey());
        }
        request.addDataItem("iscall", config.isUCCall);
        request.addDataItem("is_restart", config.isRestart);
        Log.d(TAG, "startMeet(), request=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    // parseSession runs before the callback so sessionKey is already set when it
                    // is passed on, and before subscribeAll, which needs the board id.
                    parseSession(resp.getDatas());
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    subscribeAll();
                } else if (resp.isRequestDone()) {
                    int errorCode = resp.getErrorCode();
                    String errorDesc = resp.getErrorDescription();
                    Log.e(TAG, "startMeet, OnResponse = " + errorCode + " desc=" + errorDesc);
                    // The callback is called without a null check on this path; pending responses
                    // only log and wait for a later answer.
                    callback.onError(errorCode, errorDesc);
                } else {
                    Log.e(TAG, "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    /**
     * With no sdk, the callback completes at once, because no page share can be running.
     */
    @Override
    public void stopPageSharing(final Callback<Void> callback) {
        logDebug("stopPageSharing mSdk=" + this.sdk);
        if (this.sdk == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        JsonRequest request = new JsonRequest("STOP_PAGE_SHARING");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logDebug("stopPageSharing failed with error=" + resp.getErrorDescription() + " errorCode="+ resp.getErrorCode());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Stops a screen share in steps: mark the desktop share Stopped, read the sharing page again,
     * delete it if it is still a screen share, stop page sharing, then complete. An error at any
     * step goes to the callback. If nothing is being screen shared, it completes at once.
     */
    @Override
    public void stopScreenSharing(final Callback<Void> callback) {
        final String TAG = LiveSessionInteractorImpl.TAG;
        Log.w(TAG, "stopScreenSharing isPresetner=" + isPresenter());
        postServerLog(TAG, "stopScreenSharing isPresetner=" + isPresenter());
        BinderPage mDSPage = getSharingPage();
        if (mDSPage != null && mDSPage.isScreenShare()) {
            setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Stopped, new Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    // The sharing page is read again after the state change; if it is no longer a
                    // screen share, the callback completes without deleting or stopping anything.
                    BinderPage page = getSharingPage();
                    if (page != null && page.isScreenShare()) {
                        deletePage(page, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void param) {
                                stopPageSharing(new Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void param) {
                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        if (callback != null) {
                                            callback.onError(errorCode, errorMsg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMsg);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
            postServerLog(TAG, "stopScreenSharing not sharing page");
        }
    }

    /**
     * Turns the call into a normal meet by sending iscall false, the flag startMeet sends from the
     * config. With no board id it returns without calling the callback.
     */
    @Override
    public void switchToMeet(final Callback<Void> callback) {
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "switchToMeet: no binder id!");
            return;
        }

        logDebug("switchToMeet()");
        JsonRequest updateBoardReq = new JsonRequest("UPDATE_BOARD");
        updateBoardReq.setRequestId(UUID.randomUUID().toString());
        updateBoardReq.setObjectId(binderId);
        updateBoardReq.addDataItem("iscall", Boolean.FALSE);
        Log.d(TAG, "switchToMeet(), request={}", updateBoardReq);
        sdk.sendRequest(updateBoardReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    logDebug("switchToMeet() success!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logDebug("switchToMeet() failed!");
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Switches the shared page to pageId; the id is sent without a check and a failure is logged
     * with it.
     */
    @Override
    public void switchToPage(final String pageId, final Callback<Void> callback) {
        logDebug("switchToPage pageId=" + pageId);
        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setObjectId(this.binderId);
        request.setRequestId(java.util.UUID.randomUUID().toString());
        request.addDataItem("page_id", pageId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(TAG, "switchToPage to " + pageId + " failed");
                    logDebug("switchToPage failed pageId="+pageId+" error=" + resp.getErrorDescription());
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void unlockMeet(final Callback<Void> callback) {
        JsonRequest unlockReq = new JsonRequest("MEET_UNLOCK");
        unlockReq.setRequestId(UUID.randomUUID().toString());
        unlockReq.setObjectId(binderId);
        Log.d(TAG, "unlockMeet: req={}", unlockReq);
        sdk.sendRequest(unlockReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reuses the id created in init. The initial answer and every push go through
     * handleCommentsUpdate, so the first non-empty comment list either way marks chat as started.
     */
    private void subscribeComments() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(commentsRequestId);
        request.setObjectId(getBinderId());
        request.setSubscribe(true);
        request.addDataItem("property", "comments");

        // Register subscribe listener
        sdk.registerSubscribeListener(commentsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData respData = resp.getDatas();
                    handleCommentsUpdate(respData);
                } else {
                    Log.w(TAG, "subscribeChatMessages onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData respData = resp.getDatas();
                    handleCommentsUpdate(respData);
                } else {
                    Log.w(TAG, "subscribeChatMessages onResponse invalid response!");
                }
            }
        });

        sdk.sendLongRequest(request);
    }

    /**
     * Wires all the LiveSessionEvents callbacks once, the first time, then asks it to subscribe
     * each time. The session-ready callback is what starts the roster and page subscriptions.
     */
    private void subscribeEvents() {
        Log.w(TAG, "subscribeEvents");
        if (sessionEvents == null) {
            sessionEvents = new LiveSessionEvents(sdk, this.binderId);

            sessionEvents.setOnSessionEventCallback(new LiveSessionEvents.OnSessionEventListener() {

                // Feeds the new host state into the log policy before telling the roster listener.
                @Override
                public void onHostChange() {
                    serverLogPolicy.setHost(isHost());
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterEventsListener != null) {
                        rosterEventsListener.onHostChanged();
                    }
                }

                @Override
                public void onPresenterChange() {
                    serverLogPolicy.setPresenter(isPresenter());
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterEventsListener != null) {
                        rosterEventsListener.onPresenterChanged();
                    }
                }

                // With a save listener, the session-ended notice is held until
                // notifySaveMeetFilesHandler passes true to the new handler; a false result means
                // sessionEventListener is not told from here. Without a save listener the notice
                // goes out at once.
                @Override
                public void onSessionEnded() {
                    Log.w(TAG, "onSessionEnded ");
                    postServerLog(TAG, "onSessionEnded");
                    if (saveMeetFilesListener != null) {
                        saveMeetFilesHandler = new SaveMeetFilesHandler() {
                            @Override
                            public void handle(boolean successed) {
                                Log.i(TAG, "SaveMeetFilesHandler: result={}", successed);
                                if (sessionEventListener != null && successed) {
                                    sessionEventListener.onSessionEnded();
                                }
                            }
                        };
                        saveMeetFilesListener.onSaveMeetFiles(getSessionKey(), saveMeetFilesHandler);
                    } else if (sessionEventListener != null) {
                        sessionEventListener.onSessionEnded();
                    }
                }

                @Override
                public void onSessionExpired() {
                    Log.w(TAG, "onSessionExpired ");
                    postServerLog(TAG, "onSessionExpired");
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionExpired();
                    }
                }

                @Override
                public void onSessionLockStateChange() {
                    postServerLog(TAG, "onSessionLockStateChange");
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionLockStateChange();
                    }
                }

                // Rosters and pages are subscribed here rather than in subscribeAll. retrievePages
                // gets no callback, so its first result only refreshes caches and page listeners.
                @Override
                public void onSessionReady() {
                    Log.w(TAG, "subscribeEvents->onSessionReady");
                    postServerLog(TAG, "onSessionReady retrieve pages");
                    subscribeRosterList();
                    retrievePages(null);
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionReady(sessionKey);
                    }
                }

                @Override
                public void onSessionTimeEasped(long seconds) {
                    Log.w(TAG, "onSessionTimeElapsed timeInSeconds=" + seconds);
                    postServerLog(TAG, "onSessionTimeEasped timeInSeconds=" + seconds);
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionTimeElapsed(seconds);
                    }
                }

                @Override
                public void onSessionUpdated() {
                    Log.w(TAG, "onSessionUpdated ");
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionUpdated();
                    }
                }
            });

            sessionEvents.setOnConnectionEventCallback(new LiveSessionEvents.OnConnectionEventListener() {
                // Starts false, so a reconnect with no disconnect before it is not forwarded.
                // Nothing resets it, so after the first disconnect every reconnect is forwarded.
                boolean _isDisconnected = false;

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected ");
                    postServerLog(TAG, "onDisconnected");
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionDisconnected();
                    }
                    _isDisconnected = true;
                }

                @Override
                public void onReconnected() {
                    Log.d(TAG, "onReconnected ");
                    postServerLog(TAG, "onReconnected isDisconnected=" + _isDisconnected);
                    if (sessionEventListener != null && _isDisconnected) {
                        sessionEventListener.onSessionReconnected();
                    }
                }

                @Override
                public void onReconnectingTimeout() {
                    Log.d(TAG, "onReconnectingTimeout");
                    postServerLog(TAG, "onReconnectingTimeout");
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionReconnectingTimeout();
                    }
                }
            });

            // Audio conference start and update mark audio ready, end clears it; mute and unmute
            // by the host are only logged.
            sessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
                @Override
                public void onAudioConfEnded() {
                    postServerLog(TAG, "onAudioConfEnded");
                    audioConfReady = false;
                }

                @Override
                public void onAudioConfStarted() {
                    postServerLog(TAG, "onAudioConfStarted");
                    audioConfReady = true;
                }

                @Override
                public void onAudioConfUpdated() {
                    postServerLog(TAG, "onAudioConfUpdated");
                    audioConfReady = true;
                }

                @Override
                public void onAudioMutedByHost() {
                    postServerLog(TAG, "onAudioMutedByHost");
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(TAG, "onAudioUnmutedByHost");
                }
            });

            // Same rule as the voice events, applied to videoConfReady.
            sessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
                @Override
                public void onVideoConfEnded() {
                    postServerLog(TAG, "onVideoConfEnded");
                    videoConfReady = false;
                }

                @Override
                public void onVideoConfStarted() {
                    postServerLog(TAG, "onVideoConfStarted");
                    videoConfReady = true;
                }

                @Override
                public void onVideoConfUpdated() {
                    postServerLog(TAG, "onVideoConfUpdated");
                    videoConfReady = true;
                }
            });

            // Same rule for screenShareConfReady; pause and resume are only logged.
            sessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                @Override
                public void onScreenShareConfEnded() {
                    postServerLog(TAG, "onScreenShareConfEnded");
                    screenShareConfReady = false;
                }

                @Override
                public void onScreenShareConfStarted() {
                    postServerLog(TAG, "onScreenShareConfStarted");
                    screenShareConfReady = true;
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postServerLog(TAG, "onScreenShareConfUpdated");
                    screenShareConfReady = true;
                }

                @Override
                public void onScreenSharePaused() {
                    postServerLog(TAG, "onScreenSharePaused");
                }

                @Override
                public void onScreenShareResumed() {
                    postServerLog(TAG, "onScreenShareResumed");
                }

                @Override
                public void onScreenShareStarted(String pageItemId) {
                    // The cobrowse property is read when the start event arrives; only the
                    // cobrowse case records the page item id used to classify the matching stop.
                    if (isDesktopCoBrowsing()) {
                        // Desktop CoBrowse is start
                        Log.d(TAG, "onCoBrowseStarted");
                        postServerLog(TAG, "onCoBrowseStarted pageItemId=" + pageItemId);
                        coBrowsePageItemId = pageItemId;
                        if (componentStatusListener != null) {
                            componentStatusListener.onComponentStarted(MxSession.ComponentType.CoBrowse);
                        }
                    } else {
                        Log.d(TAG, "onScreenShareStarted");
                        postServerLog(TAG, "onScreenShareStarted pageItemId=" + pageItemId);
                        if (componentStatusListener != null) {
                            componentStatusListener.onComponentStarted(MxSession.ComponentType.ScreenShare);
                        }
                    }
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    // Stops are classified by matching the item id recorded at start, not by
                    // reading the cobrowse property again.
                    if (coBrowsePageItemId != null && coBrowsePageItemId.equals(pageItemId)) {
                        Log.d(TAG, "onCoBrowseStopped");
                        postServerLog(TAG, "onCoBrowseStopped pageItemId=" + pageItemId);
                        coBrowsePageItemId = null;
                        if (componentStatusListener != null) {
                            componentStatusListener.onComponentStopped(MxSession.ComponentType.CoBrowse);
                        }
                    } else {
                        Log.d(TAG, "onScreenShareStopped");
                        postServerLog(TAG, "onScreenShareStopped pageItemId=" + pageItemId);
                        if (componentStatusListener != null) {
                            componentStatusListener.onComponentStopped(MxSession.ComponentType.ScreenShare);
                        }
                    }
                }
            });

            sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingStopped() {
                    postServerLog(TAG, "onPageSharingStopped");
                    // The stop is reported only if no file is still being shared;
                    // isFileShareStarted also updates lastSharedPage on the way.
                    if (componentStatusListener != null && !isFileShareStarted()) {
                        componentStatusListener.onComponentStopped(MxSession.ComponentType.FilePresenting);
                    }
                }

                @Override
                public void onPageSharingSwitched() {
                    // A switch counts as file presenting only when the new sharing page is neither
                    // a screen share nor cobrowsing.
                    if (isFileShareStarted()) {
                        Log.d(TAG, "onPageSharingSwitched fileShareStarted");
                        postServerLog(TAG, "onPageSharingSwitched fileShareStarted");
                        if (componentStatusListener != null) {
                            componentStatusListener.onComponentStarted(MxSession.ComponentType.FilePresenting);
                        }
                    } else {
                        postServerLog(TAG, "onPageSharingSwitched there isn't sharing Page");
                        Log.i(TAG, "onPageSharingSwitched there isn't sharing page!!!");
                    }
                }

                // Video status, laser pointer moves and laser pointer clears are accepted and
                // ignored.
                @Override
                public void onVideoStatusUpdate(String pageId, int state, long timestamp) {
                }

                @Override
                public void onLaserPointerMoved(String pageItemId, long positionX, long positionY) {
                }

                @Override
                public void onLaserPointerCleared(String pageItemId) {
                }
            });
            sessionEvents.setOnRecordEventListener(new LiveSessionEvents.OnRecordEventListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    Log.d(TAG, "onRecordStateChanged state=" + state);
                    postServerLog(TAG, "onRecordStateChanged state=" + state);
                    if (sessionEventListener != null) {
                        sessionEventListener.onSessionRecordStateChanged(state);
                    }
                }
            });
        }

        // Runs on every call, including when the LiveSessionEvents object already existed.
        sessionEvents.subscribeEvents();
    }

    /**
     * Replaces any earlier roster subscription with a new id. The initial list goes to
     * handleRostersResponse, which adds the missing participants; pushes go to
     * handleRostersUpdated, which handles ADD, DELETE and UPDATE. Failed responses are ignored.
     */
    private void subscribeRosterList() {
        logDebug("subscribeRosterList");
        unsubscribeRosters();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        rostersRequestId = java.util.UUID.randomUUID().toString();
        request.setRequestId(rostersRequestId);
        request.setObjectId(this.binderId);
        request.addDataItem("property", "rosters");
        request.setSubscribe(true);

        // Register subscribe listener
        sdk.registerSubscribeListener(rostersRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData datas = resp.getDatas();
                    handleRostersResponse(datas);
                }
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData datas = resp.getDatas();
                    handleRostersUpdated(datas);
                }
            }
        });

        sdk.sendLongRequest(request);
    }

    /**
     * Only events and comments start here; rosters and pages wait for onSessionReady.
     */
    private void subscribeAll() {
        subscribeEvents();
        subscribeComments();
    }

    /**
     * The id is kept, unlike the roster and page ids, because init creates it once and
     * subscribeComments reuses it.
     */
    private void unsubscribeComments() {
        if (commentsRequestId != null) {
            sdk.unregisterSubscribeListener(commentsRequestId);
        }
    }

    /**
     * Clearing the id makes a second call a no-op until retrievePages sets a new one.
     */
    private void unsubscribePages() {
        if (!StringUtils.isEmpty(pagesRequestId)) {
            sdk.unregisterSubscribeListener(pagesRequestId);
            pagesRequestId = null;
        }
    }

    private void unsubscribeRosters() {
        if (rostersRequestId != null) {
            sdk.unregisterSubscribeListener(rostersRequestId);
            rostersRequestId = null;
        }
    }

    /**
     * The data must not be null. A new BinderObject is created on each successful start or join,
     * so getBinderObject follows the latest meet.
     */
    private void parseSession(JsonResponseData data) {
        binderId = data.stringValueWithKey("board_id");
        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
        sessionKey = data.stringValueWithKey("meet_key");
        Log.w(TAG, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId="+sessionKey);
    }

    /**
     * Posts one POST_LOG entry: a one-element JSON array whose object has the platform and the
     * string form of a ServerLogObject built from TAG and log. A failed response is only logged
     * locally, and nothing is retried.
     */
    private void sendServerLog(final String TAG, final String log) {
        JsonRequest request = new JsonRequest("POST_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        JSONArray logs = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("platform", "Android");
            obj.put("message", new ServerLogObject(TAG, log).toString());
            logs.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addDataItem("log", logs);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (!resp.isRequestSuccess()) {
                    Log.e(LiveSessionInteractorImpl.TAG, "postServerLog->onResponse error=" + resp.getErrorDescription());
                }
            }
        });
    }

    /**
     * Keeps only the newest screen-share page by created time. Each older one is removed from
     * pageMap, allPages and the given list. Example: A(100), B(200), C(150) seen in that order: A
     * is dropped when B arrives, C is dropped against B, and B remains. On equal times the page
     * seen earlier is dropped.
     */
    private void removeOverduePages(List<? extends EntityBase> all) {
        // Iterating a copy of the map values lets the loop remove entries from pageMap safely.
        List<BinderPage> pages = new ArrayList<>(pageMap.values());
        BinderPage latestDSPage = null;
        for (BinderPage page : pages) {
            if (page.isScreenShare()) {
                if (latestDSPage != null) {
                    BinderPage overduePage = latestDSPage;
                    if (latestDSPage.getCreatedTime() > page.getCreatedTime()) {
                        overduePage = page;
                    } else {
                        latestDSPage = page;
                    }
                    Log.i(TAG, "Newer DS page(id={}) exist, page(id={}) is overdue", latestDSPage.getId(), overduePage.getId());
                    pageMap.remove(overduePage.getId());
                    // Get rid of page from all pages list
                    allPages.remove(overduePage);
                    // Pruning the caller's list too means the page callbacks and the retrievePages
                    // callback never receive the dropped page.
                    all.remove(overduePage);
                    continue;
                }
                latestDSPage = page;
            }
        }
    }

    /**
     * Only the first non-empty comment list matters; after chatStarted is set, later comment
     * updates do nothing here.
     */
    private void handleCommentsUpdate(JsonResponseData responseData) {
        List<JsonResponseData> comments = responseData.datasWithKey("comments");
        if (!chatStarted && comments != null && comments.size() != 0) {
            if (componentStatusListener != null) {
                componentStatusListener.onComponentStarted(MxSession.ComponentType.Chat);
            }
            chatStarted = true;
        }
    }

    /**
     * Handles pushed roster changes by "operation": ADD joins, DELETE leaves, UPDATE refreshes.
     * Items with an empty id are skipped, and other operation names are ignored.
     */
    private void handleRostersUpdated(JsonResponseData responseData) {
        List<JsonResponseData> rosters = responseData.datasWithKey("rosters");
        for (JsonResponseData roster : rosters) {
            String item_id = roster.stringValueWithKey("id");
            if (TextUtils.isEmpty(item_id)) {
                Log.e(TAG, "handleRostersUpdated, invalid RosterId");
                continue;
            }

            String operation = roster.stringValueWithKey("operation");
            Log.d(TAG, "handleRostersUpdated rosterId=" + item_id + " operation=" + operation);

            switch (operation) {
                case "ADD": {
                    onRosterEnter(item_id);
                    break;
                }
                case "DELETE": {
                    onRosterLeft(item_id);
                    break;
                }
                case "UPDATE": {
                    onRosterUpdated(item_id);
                    break;
                }
            }
        }
    }

    /**
     * Counts the participants in JOINED state and passes the count minus one to the log policy;
     * for example 3 joined gives 2. With none joined, no count is passed. Because the policy keeps
     * only the first count, the first roster load sets it; host and presenter are refreshed each
     * time.
     */
    private void refreshSessionState() {
        int rosterCount = 0;
        for (Participant entry : participants.values()) {
            if (((SessionRoster)entry).getInvitedState() == SessionRoster.InviteState.JOINED) {
                ++rosterCount;
            }
        }
        if (rosterCount > 0) {
            --rosterCount;
            serverLogPolicy.setRosterCount(rosterCount);
        }
        serverLogPolicy.setHost(isHost());
        serverLogPolicy.setPresenter(isPresenter());
    }

    /**
     * Reads the raw desktop-share cobrowsing flag; the start-event handler and the sharing queries
     * depend on it to tell cobrowse from screen share.
     */
    private boolean isDesktopCoBrowsing() {
        return sdk.getPropertyBoolValue(this.binderId, null, "desktop_share__is_cobrowsing");
    }

    /**
     * EventBus subscriber registered in init; with the default thread mode it runs on the posting
     * thread. Only event id 506 is handled, and only while this user is presenter: the source
     * becomes the capture time, arg1 the status, and both are sent for the current sharing page.
     */
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        switch (event.getId()) {
            case 506: {
                if (isPresenter()) {
                    long captureTime = (Long) event.getSource();
                    int status = event.arg1;
                    BinderPage page = getSharingPage();
                    if (page != null) {
                        setVideoStatus(page.getId(), status, captureTime, null);
                    }
                }
                break;
            }
        }
    }

    /**
     * Synchronized entry point for server logs. It drops the entry when there is no sdk or board
     * id, or when the policy has turned logging off. On the main thread it sends at once; on any
     * other thread it posts the send to the handler.
     */
    @Override
    public synchronized void postServerLog(final String TAG, final String log) {
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            Log.e(LiveSessionInteractorImpl.TAG, "postServerLog isdk is invalid!");
            return;
        }

        if (!serverLogPolicy.isServerLogEnabled()) {
            return;
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(TAG, log);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(TAG, log);
                }
            });
        }
    }

    /**
     * Each file is stored again under its id (a no-op for a file taken from the cache) and then
     * passed to every listener.
     */
    private void onFilesUpdated(List<BinderFile> files) {
        for (BinderFile file : files) {
            this.files.put(file.getId(), file);
            for (OnFilePageEventListener listener : filePageEventListeners) {
                listener.onFileUpdated(file);
            }
        }
    }

    /**
     * Goes only to the server log through postServerLog, not to the local log.
     */
    private void logDebug(String log) {
        postServerLog(TAG, log);
    }

    /**
     * A roster not in the map gets a temporary SessionRoster that is passed to the listener but
     * not stored. getMyRoster is called for the log line and can add the local roster to
     * participants. Audio and video state is checked before the listener is told.
     */
    private void onRosterUpdated(String roster_id) {
        Log.d(TAG, "onRosterUpdated rosterId= " + roster_id);
        String participant_id = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, roster_id);
        Participant roster = participants.get(participant_id);
        if (roster != null) {
            Log.d(TAG, "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(TAG, "onRosterUpdated can't find participant with Id=" + roster_id);
            roster = new SessionRoster(this.sdk, this.binderId, roster_id);
        }

        Log.d(TAG, "onRosterUpdated myRosterId=" + getMyRoster().getParticipantId());
        checkVideoAudioStatus();

        if (rosterEventsListener != null) {
            rosterEventsListener.onRosterUpdate(roster);
        }

        postServerLog(TAG, "onRosterUpdated participant=" + roster + " participant count=" + participants.size());
    }

    /**
     * Shared by the public joinMeet: on success it stores the key and board id, answers the
     * callback, then subscribes; a finished failure calls the callback without a null check; a
     * pending answer only logs.
     */
    public void joinMeet(JsonRequest joinReq, final Callback<String> callback) {
        Log.d(TAG, "request==" + joinReq);
        // Send the request
        sdk.sendRequest(joinReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.isRequestSuccess()) {
                    parseSession(resp.getDatas());
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    subscribeAll();
                } else if (resp.isRequestDone()) {
                    int errorCode = resp.getErrorCode();
                    String errorDesc = resp.getErrorDescription();
                    Log.e(TAG, "joinMeet OnResponse = " + errorCode + " desc=" + errorDesc);
                    callback.onError(errorCode, errorDesc);
                } else {
                    Log.e(TAG, "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    /**
     * Looks at every participant except the local user: camera on means other video, and a VoIP or
     * call-in status other than None means other audio. Started events fire only on a
     * false-to-true change. The flags are stored on every run, so after they drop back to false a
     * later rise fires again; no stopped event is sent.
     */
    private void checkVideoAudioStatus() {
        postServerLog(TAG, "checkVideoAudioStatus");
        boolean hasOtherVideo = false;
        boolean hasAnotherAudio = false;
        for (Participant roster : participants.values()) {
            if (roster.isMyself()) {
                continue;
            }
            if (roster.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                hasOtherVideo = true;
            }
            if (roster.getVoipStatus() != Participant.VoipStatus.None || roster.getCallInStatus() != Participant.CallInStatus.None) {
                hasAnotherAudio = true;
            }
        }

        if (!videoComponentStarted && hasOtherVideo) {
            postServerLog(TAG, "checkVideoAudioStatus video component started");
            if (componentStatusListener != null) {
                componentStatusListener.onComponentStarted(MxSession.ComponentType.Video);
            }
        }
        videoComponentStarted = hasOtherVideo;

        if (!audioComponentStarted && hasAnotherAudio) {
            postServerLog(TAG, "checkVideoAudioStatus audio component started");
            if (componentStatusListener != null) {
                componentStatusListener.onComponentStarted(MxSession.ComponentType.Audio);
            }
        }
        audioComponentStarted = hasAnotherAudio;
    }

    /**
     * Adds each roster item whose participant is not yet cached, checking audio and video after
     * each addition, then refreshes the session state. Items with an empty id are skipped.
     * Participants missing from the list are not removed here.
     */
    private void handleRostersResponse(JsonResponseData datas) {
        List<JsonResponseData> rosters = datas.datasWithKey("rosters");
        for (JsonResponseData roster : rosters) {

            String item_id = roster.stringValueWithKey("id");
            if (TextUtils.isEmpty(item_id)) {
                Log.e(TAG, "handleRostersResponse, invalid RosterId");
                continue;
            }

            String participant_id = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, item_id);
            Participant sg = participants.get(participant_id);
            if (sg == null) {
                sg = new SessionRoster(this.sdk, this.binderId, item_id);
                participants.put(sg.getParticipantId(), sg);
                checkVideoAudioStatus();
            }
        }
        refreshSessionState();
    }

    /**
     * Stores each new file, then notifies every listener of that file.
     */
    private void onFilesCreated(List<BinderFile> files) {
        for (BinderFile file : files) {
            this.files.put(file.getId(), file);
            for (OnFilePageEventListener listener : filePageEventListeners) {
                listener.onFileCreated(file);
            }
        }
    }

    /**
     * Sorts the pushed changes into lists per operation, then dispatches them in a fixed order:
     * file added, file updated, file deleted, page created, page deleted. A null response or a
     * non-success code changes nothing.
     */
    private void handlePagesUpdate(JsonResponse resp) {
        Log.d(TAG, "handlePagesUpdate response=" + resp);
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> updatedFiles = new ArrayList<>();
            List<BinderFile> addedFiles = new ArrayList<>();
            List<BinderFile> deletedFiles = new ArrayList<>();
            List<BinderPage> updatedPages = new ArrayList<>();
            List<BinderPage> createdPages = new ArrayList<>();
            List<BinderPage> deletedPages = new ArrayList<>();

            JsonResponseData respData = resp.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataFiles = respData.datasWithKey("files");
                if (dataFiles != null) {
                    for (JsonResponseData dataFile : dataFiles) {
                        String fileId = dataFile.stringValueWithKey("id");
                        String operation = dataFile.stringValueWithKey("operation");

                        JsonResponseData eventData = dataFile.dataWithKey("event");
                        // An added file reuses a cached object when one exists; a new one enters
                        // the cache only in onFilesCreated.
                        if ("ADD".equals(operation)) {
                            BinderFile file  = files.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderId);
                            }

                            addedFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // Updates apply only to cached files; an update for an unknown id is
                            // dropped.
                            BinderFile file  = files.get(fileId);
                            if (file != null) {
                                if (eventData != null) {
                                    String eventName = eventData.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        String uploadStatus = eventData.stringValueWithKey("upload_status");
                                        // Upload events set the convert status: 10 with the given
                                        // progress while uploading, 30 with progress 100 when
                                        // done, 40 on error. Other upload states leave the file
                                        // unchanged but still list it as updated.
                                        if ("UPLOADING".equals(uploadStatus)) {
                                            double progress = eventData.doubleValueWithKey("progress");
                                            file.setConvertStatus(10);
                                            file.setFileUploadProgress((float)progress);
                                        } else if ("DONE".equals(uploadStatus)) {
                                            file.setConvertStatus(30);
                                            file.setFileUploadProgress(100.0f);
                                        } else if ("ERROR".equals(uploadStatus)) {
                                            file.setConvertStatus(40);
                                        }
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                        int status = eventData.intValueWithKey("file_convert_status");
                                        // A convert status of 40 or more fires onFileConvertFailed
                                        // right away, before the batched update callbacks run.
                                        if (status >= 40) {
                                            notifyFileConvertFailed(file);
                                        }
                                    }

                                }
                                updatedFiles.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // The file leaves the cache here; onFilesDeleted removes it again and
                            // notifies the listeners.
                            BinderFile file = files.remove(fileId);
                            if (file != null) {
                                deletedFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Create page
                            String pageId = dataFile.stringValueWithKey("page_id");
                            // Only unknown page ids are collected, so a repeated create push does
                            // not add a page twice.
                            BinderPage page  = pageMap.get(pageId);
                            if (page == null) {
                                page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderId);
                                createdPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            // Page update
                            String pageId = dataFile.stringValueWithKey("page_id");
                            BinderPage page  = pageMap.get(pageId);
                            if (page != null) {
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            // Page delete
                            String pageId = dataFile.stringValueWithKey("page_id");
                            // Only cached pages can be deleted; unknown ids are dropped.
                            BinderPage page  = pageMap.get(pageId);
                            if (page != null) {
                                deletedPages.add(page);
                            }
                        }
                    }
                }
            }
            if (!addedFiles.isEmpty()) {
                onFilesCreated(addedFiles);
            }

            if (!updatedFiles.isEmpty()) {
                onFilesUpdated(updatedFiles);
            }

            if (!deletedFiles.isEmpty()) {
                onFilesDeleted(deletedFiles);
            }

            if (!createdPages.isEmpty()) {
                onBinderPagesCreated(createdPages);
            }

            if (!deletedPages.isEmpty()) {
                onBinderPagesDeleted(deletedPages);
            }
        }
    }

    /**
     * Sets convert status 40 on the file and notifies every listener, even when the file is null.
     */
    private void notifyFileConvertFailed(BinderFile file) {
        Log.d(TAG, "notifyFileConvertFailed, file={}", file);
        if (file != null) {
            file.setConvertStatus(40);
        }
        for (OnFilePageEventListener listener : filePageEventListeners) {
            listener.onFileConvertFailed(file);
        }
    }

    /**
     * Removes each file from the cache by id, then notifies every listener of that file.
     */
    private void onFilesDeleted(List<BinderFile> files) {
        for (BinderFile file : files) {
            this.files.remove(file.getId());
            for (OnFilePageEventListener listener : filePageEventListeners) {
                listener.onFileDeleted(file);
            }
        }
    }

    /**
     * A roster already present is ignored, so repeated ADD pushes do not raise duplicate enter
     * events. A new one is stored, audio and video are checked, and then the listener is told.
     */
    private void onRosterEnter(String rosterId) {
        Log.d(TAG, "onRosterEnter rosterId= " + rosterId);
        String participant_id = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId);
        Participant roster = participants.get(participant_id);
        if (roster != null) {
            return;
        }

        roster = new SessionRoster(this.sdk, this.binderId, rosterId);
        this.participants.put(roster.getParticipantId(), roster);
        checkVideoAudioStatus();

        if (rosterEventsListener != null) {
            rosterEventsListener.onRosterEnter(roster);
        }

        postServerLog(TAG, "onRosterEnter participant=" + roster + " rosterId=" + rosterId
                + " participant count=" + participants.size());
    }

    /**
     * A roster not in the map is only logged. A known one is removed and reported, without
     * checking audio and video again.
     */
    private void onRosterLeft(String rosterId) {
        String participant_id = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId);
        Participant roster = participants.get(participant_id);
        postServerLog(TAG, "onRosterLeft participant=" + roster + " rosterItemId=" + rosterId
                + " participant count=" + this.participants.size() + " participantId=" + participant_id);

        if (roster != null) {
            this.participants.remove(roster.getParticipantId());
            if (rosterEventsListener != null) {
                rosterEventsListener.onRosterLeft(roster);
            }
        }
    }

    /**
     * Full reload from the first page-subscription answer. The caches are cleared before the
     * response code is checked, so a failed answer leaves them empty and the callback gets the
     * error. A null response returns before clearing anything.
     */
    private void handlePagesResponse(JsonResponse resp, Callback<List<EntityBase>> callback) {
        Log.w(TAG, "handlePagesResponse response=" + resp);
        logDebug("handlePagesResponse response=" + resp);
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }
        // Clear all cached pages & files
        allPages.clear();
        pageMap.clear();
        files.clear();
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> listStuff = new ArrayList<>();
            JsonResponseData respData = resp.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataFiles = respData.datasWithKey("files");
                if (dataFiles != null) {
                    for (JsonResponseData dataFile : dataFiles) {
                        String fileId = dataFile.stringValueWithKey("id");
                        BinderFile file = files.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binderId);
                            files.put(fileId, file);
                        }

                        // Get related pages
                        List<JsonResponseData> dataPages = dataFile.datasWithKey("pages");
                        // A file without pages is listed as itself; otherwise each of its pages is
                        // listed. Example: F1 with pages P1 and P2, plus F2 with none, gives [P1,
                        // P2, F2] to the callback, while allPages holds [P1, P2] and files holds
                        // F1 and F2.
                        if (dataPages == null || dataPages.isEmpty()) {
                            listStuff.add(file);
                        } else {
                            for (JsonResponseData dataPage : dataPages) {
                                String pageId = dataPage.stringValueWithKey("id");
                                BinderPage page = pageMap.get(pageId);
                                if (page == null) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderId);
                                    // A page seen under more than one file enters pageMap and
                                    // allPages once, but is listed once for each occurrence.
                                    pageMap.put(pageId, page);
                                    allPages.add(page);
                                }
                                listStuff.add(page);
                            }
                        }
                    }
                    // The overdue screen-share pages are pruned only when a "files" list was
                    // present; the callback, which may be null, gets the pruned list.
                    removeOverduePages(listStuff);
                }
            }
            if (callback != null) {
                callback.onCompleted(listStuff);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Adds the pages to the caches, then prunes the older screen-share pages, which can shrink the
     * given list. Listeners receive the pruned list and are not called if pruning empties it.
     */
    private void onBinderPagesCreated(List<BinderPage> pages) {
        int size = pages.size();
        Log.i(TAG, "onBinderPagesCreated pages="+size);
        postServerLog(TAG, "onBinderPagesCreated pages=" + size);
        for (BinderPage page : pages) {
            Log.d(TAG, "onBinderPagesCreated page=" + page);
            pageMap.put(page.getId(), page);
            allPages.add(page);
        }
        removeOverduePages(pages);
        if (!pages.isEmpty()) {
            for (OnFilePageEventListener listener : filePageEventListeners) {
                listener.onPageCreated(pages);
            }
        }
    }

    private void onBinderPagesDeleted(List<BinderPage> pages) {
        int size = pages.size();
        Log.i(TAG, "onBinderPagesDeleted pages="+size);
        postServerLog(TAG, "onBinderPagesDeleted pages="+size);
        // A copy of the listeners is iterated so a listener can remove itself from its callback
        // without breaking the loop over the original list.
        List<OnFilePageEventListener> copyOnPageEventListeners = new ArrayList<>(size);
        copyOnPageEventListeners.addAll(filePageEventListeners);
        // Removing from allPages relies on equality with the cached page, so the page objects
        // passed in should be the cached instances, as handlePagesUpdate supplies.
        for (EntityBase page : pages) {
            Log.d(TAG, "onBinderPagesDeleted page=" + page);
            pageMap.remove(page.getId());
            allPages.remove(page);
        }
        for (OnFilePageEventListener listener : copyOnPageEventListeners) {
            listener.onPageDeleted(pages);
        }
    }
}
