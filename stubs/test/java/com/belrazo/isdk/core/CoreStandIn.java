package com.belrazo.isdk.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the native core (libmxisdkcore) and the server behind it, which cannot be had.
 * ShadowMxBinderSdkCoreWrapper routes the wrapper's native calls here.
 *
 * It keeps an in-memory store: each item is a property map keyed by (object id, item id), as the
 * nativeGetProperty*Value getters address it. Users and the org are objects of their own; a binder
 * (conversation) is an object whose items are its members, feeds, comments, files, pages,
 * resources, todos and flows; a user's user boards (the timeline) are items of the user. Named id
 * lists (a binder's "feeds", "todos", "files", "users", a user's "boards") answer RETRIEVE_LIST
 * and the subscriptions, and each change to one is pushed to the subscriptions that watch it.
 *
 * Requests answer "[code]body" at once; those that go to the server in the real core answer
 * pending and their result arrives later through onResponse on the main looper. Requests no job
 * sends answer an error. Sign-in accepts only the user set with setUser (or, if none was set, the
 * first email and password given), or setAccessToken's token for that user, or a unique id given with setUniqueId. The org stays on a trial subscription (unpaid); only a test's
 * own setOrgValue call changes it.
 */
public final class CoreStandIn {
    private static final String TAG = "CoreStandIn";
    private static final String CODE_SUCCESS = "RESPONSE_SUCCESS";
    private static final String CODE_PENDING = "RESPONSE_PENDING";
    private static final String CODE_FAILED = "RESPONSE_FAILED";

    /** Feed types, as binder.model.Constants.BinderFeedType names them. */
    private static final int FEED_BOARD_CREATE = 100;
    private static final int FEED_BOARD_COMMENT = 102;
    private static final int FEED_BOARD_LEAVE = 501;
    private static final int FEED_BOARD_INVITE = 502;
    private static final int FEED_BOARD_EXPEL = 505;
    private static final int FEED_BOARD_INVITE_PENDING = 1100;
    private static final int FEED_PAGES_CREATE = 200;
    private static final int FEED_TODO_CREATE = 600;
    private static final int FEED_TODO_DELETE = 603;
    private static final int FEED_TODO_COMMENT = 605;
    private static final int FEED_TRANSACTION_CREATE = 1220;
    private static final int FEED_TRANSACTION_ASSIGNEE_SUBMIT = 1225;
    private static final int FEED_TRANSACTION_DELETE = 1221;
    private static final int FEED_TRANSACTION_STEP_REOPEN = 1229;
    private static final int ACCESS_READ_WRITE = 200;
    private static final int ACCESS_OWNER = 300;
    /** binder.model.Constants.GroupSubscriptionStatus.GROUP_TRIAL_SUBSCRIPTION: not paid. */
    private static final int GROUP_TRIAL_SUBSCRIPTION = 0;
    /** binder.model.entity.SessionRoster.InviteState.JOINED: a roster in the meet. */
    private static final int ROSTER_JOINED = 2;
    /** The server's codes for a meet that ended and a wrong meet password. */
    private static final int MEET_ENDED = 60020;
    private static final int MEET_WRONG_PASSWORD = 60030;
    /** binder.model.Constants.BinderRoutingStatus.ROUTING_STATUS_OPEN: waiting for an agent. */
    private static final int ROUTING_STATUS_OPEN = 10;
    /** The org's password rule: the fewest characters a new password has. */
    private static final int PASSWORD_MIN_CHARACTERS = 8;
    /** The object the device's own lists (its accounts) hang on. */
    private static final String DEVICE = "device";

    /** What the org's plan allows a user: meets with VoIP, telephony and recording; no other limits set. */
    private static final JSONObject USER_CAP = obj("allow_meet_voip", true);

    static {
        putQuietly(USER_CAP, "allow_meet_telephony", true);
        putQuietly(USER_CAP, "allow_meet_recording", true);
    }

    /** The page types (binder.model.Constants.BinderPageType) of the kinds of file CREATE_FILE names. */
    private static final JSONObject PAGE_TYPES = obj("whiteboard", 0);

    static {
        String[] kinds = {"image", "web", "video", "audio", "pdf", "url", "note", "geo_location"};
        int[] types = {10, 20, 30, 40, 50, 60, 70, 90};
        for (int i = 0; i < kinds.length; i++) {
            putQuietly(PAGE_TYPES, kinds[i], types[i]);
        }
    }

    private static CoreStandIn instance = new CoreStandIn();
    private static String setupEmail;
    private static String setupPassword;
    private static String setupToken;
    private static int setupUserType;
    /** Whether the server finds this client's version outdated (setClientOutdated). */
    private static boolean clientOutdated;
    /** Users of other servers (domain, then email and password), whom ADD_ACCOUNT signs in. */
    private static final Map<String, String[]> serverUsers = new HashMap<>();

    private final Map<String, JSONObject> items = new HashMap<>();
    private final Map<String, List<String>> lists = new HashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** The limits a test's own call set on the org's plan (setUserCap), over those of USER_CAP. */
    private final JSONObject userCap = new JSONObject();
    private final List<Runnable> pending = new ArrayList<>();
    private MxBinderSdkCoreWrapper wrapper;
    private Handler handler;
    private String userId;
    private String orgId;
    private int lastId;
    /** The server (domain) the core was started for, and the signed-in user of each server: the accounts. */
    private String domain;
    private final Map<String, String> sessions = new HashMap<>();

    private static class Sub {
        String type;
        String objectId;
        String itemId;
        String list;
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public static CoreStandIn get() {
        return instance;
    }

    /**
     * The store for one call of the wrapper's native seam (a request, a property read), under the store's one lock, which
     * each setup call takes too: the SDK calls from its workers and the main thread at once, and one call runs at a time.
     * Nothing run under it waits on another thread: answers reach onResponse later, on the main looper.
     */
    static synchronized <T> T locked(java.util.function.Function<CoreStandIn, T> call) {
        return call.apply(instance);
    }

    /** Drops the whole store and the user set up; the next core starts empty. */
    public static void reset() {
        dropped().endSession();   // outside the lock: the SDK's handlers of the ended session may wait on its workers
    }

    private static synchronized CoreStandIn dropped() {
        CoreStandIn dropped = instance;
        instance = new CoreStandIn();
        // Ids go on from the dropped store's: what the SDK kept of it (the users it cached) never
        // stands for an object of the new one.
        instance.lastId = dropped.lastId;
        setupEmail = null;
        setupPassword = null;
        setupToken = null;
        setupUserType = 0;
        serverUsers.clear();
        resetTokens.clear();
        verifyMails.clear();
        supportMails.clear();
        clientOutdated = false;
        return dropped;
    }

    /** The one user sign-in accepts. */
    public static synchronized void setUser(String email, String password) {
        setupEmail = email;
        setupPassword = password;
    }

    /** The access token that signs the set-up user in (LOGIN of type "token"). */
    public static synchronized void setAccessToken(String token) {
        setupToken = token;
    }

    /** The set-up user's type from the next sign-in on: 0 a user of the org (the default), 120 a client (external). */
    public static synchronized void setUserType(int type) {
        setupUserType = type;
    }

    /** A user of another server (domain), whom adding an account there signs in. */
    public static synchronized void addServerUser(String domain, String email, String password) {
        addServerUser(domain, email, password, "", "");
    }

    /** The verification code last mailed or texted to this address (an e-mail or a phone number): its inbox. */
    public static synchronized String sentCode(String email) {
        return instance.codes.get(email.toLowerCase());
    }

    /** A test's own change of an org value (e.g. "subscription_status"); pushed as GROUP_UPDATED. */
    public static synchronized void setOrgValue(String name, Object value) {
        CoreStandIn core = instance;
        core.put(core.org(), "", name, value);
        for (Map.Entry<String, Sub> e : core.subs.entrySet()) {
            if ("SUBSCRIBE_GROUP".equals(e.getValue().type)) {
                core.push(e.getKey(), obj("event", new JSONArray().put(obj("name", "GROUP_UPDATED"))));
            }
        }
        core.flush();
    }

    /** The server moves the signed-in user into a new org of this name, a member of it, and tells them (SUBCRIBE_ORG_CHANGED). */
    public static synchronized void moveToOrg(String name) {
        CoreStandIn core = instance;
        try {
            core.orgId = null;
            core.put(core.org(), "", "name", name);
            core.orgMember(core.orgId, core.userId, 40);
            JSONObject me = core.items.get(key(core.userId, ""));
            me.put("user_group_id", core.orgId);
            me.put("user_group_name", name);
            me.put("org_id", core.orgId);
            me.put("org_name", name);
            for (Map.Entry<String, Sub> e : core.subs.entrySet()) {
                if ("SUBSCRIBE_USER".equals(e.getValue().type)) {
                    JSONObject changed = obj("name", "SUBCRIBE_ORG_CHANGED").put("is_successed", true);
                    core.push(e.getKey(), obj("event", new JSONArray().put(changed)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** A test's own limit of the org's plan (e.g. "board_users_max"), answered by GET_USER_CAP from now on. */
    public static synchronized void setUserCap(String name, long value) {
        putQuietly(instance.userCap, name, value);
    }

    // ---- the JNI seam ----

    /** Started for a server: a switch to another server's account takes that account's session. */
    long init(MxBinderSdkCoreWrapper coreWrapper, String domainUrl) {
        String started = domainUrl == null ? null : domainUrl.replaceFirst("^https?://", "");
        if (domain != null && started != null && !domain.equals(started)) {
            sessions.put(domain, userId);
            userId = sessions.get(started);
        }
        if (started != null) {
            domain = started;
        }
        return init(coreWrapper);
    }

    long init(MxBinderSdkCoreWrapper coreWrapper) {
        wrapper = coreWrapper;
        handler = new Handler(Looper.getMainLooper());
        return 1;
    }

    void uninit() {
        subs.clear();
        wrapper = null;
    }

    String send(String request, String requestId) {
        try {
            JSONObject req = new JSONObject(request);
            String type = req.optString("type");
            String objectId = req.optString("object_id");
            String itemId = req.optString("item_id");
            JSONObject data = req.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            JSONObject options = req.optJSONObject("options");
            boolean subscribe = options != null && options.optBoolean("is_subscribe");
            if (type.startsWith("UNSUBSCRIBE_") || type.startsWith("UNSUBSCIBE_")) {
                subs.remove(requestId);
                return reply(10000, CODE_SUCCESS, requestId, null);
            }
            if (subscribe) {
                Object initial = subscribe(type, objectId, data, req, requestId);
                flush();
                return reply(10001, CODE_SUCCESS, requestId, initial);
            }
            boolean local = false;
            Object out = null;
            switch (type) {
                case "UPDATE_LANGUAGE":
                case "SAVE_CACHE":
                case "app_background":
                case "enter_foreground":
                case "UPDATE_DEVICE_TOKEN":
                case "UPDATE_DEVICE_TOKEN_BY_ACCOUNT":
                case "UPLOAD_CRASH_REPORT_FILE":
                case "SET_FILE_DESCRIPTOR":
                    local = true;
                    break;
                case "LOGIN":
                    login(data);
                    break;
                case "LOGOUT_WITH_NOFITICATION":   // the local unlink: the same sign-out, the device kept
                case "LOGOUT":
                    requireUser();
                    userId = null;
                    pushUserState("USER_STATE_NONE");
                    break;
                case "VERIFY_PASSWORD":
                    requireUser();
                    checkPassword(data.optString("password"));
                    break;
                case "CHANGE_PASSWORD":
                    requireUser();
                    checkPassword(data.optString("old_password"));
                    setupPassword = data.optString("new_password");
                    break;
                case "GET_PASSWORD_RULE":
                    out = obj("rule", obj("character", PASSWORD_MIN_CHARACTERS));
                    break;
                case "RESEND_LOCAL_VERIFICATION_CODE_EMAIL":
                    sendCode(data.optString("email"));
                    break;
                case "VERIFY_LOCAL_EMAIL_CODE":
                    checkCode(data.optString("email"), data.optString("verification_code"));
                    break;
                case "RESEND_LOCAL_VERIFICATION_CODE_SMS":   // a code texted to a phone
                    textCode(data.optString("phone_number"));
                    break;
                case "VERIFY_LOCAL_SMS_CODE":
                    checkCode(data.optString("phone_number"), data.optString("verification_code"));
                    break;
                case "RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS":   // the portal lookup's code, to any user's address
                    globalCode(data.optString("email", data.optString("phone_number")));
                    break;
                case "LOOKUP_ORG_BY_EMAIL_SMS":
                    out = orgsOf(data.optString("email", data.optString("phone_number")), data.optString("verification_code"));
                    break;
                case "RESET_PASSWORD":
                    if (data.has("token")) {   // the mailed link's token instead of a code
                        useResetToken(data.optString("token"));
                    } else if (data.has("phone_number")) {   // the code texted to the user's phone
                        resetByPhone(data.optString("phone_number"), data.optString("verification_code"));
                    } else if (!data.optString("email").equalsIgnoreCase(setupEmail)) {   // a code mailed to a new address (edit e-mail) resets nothing
                        throw new Fail(404, "no user with email " + data.optString("email"));
                    } else {
                        checkCode(data.optString("email"), data.optString("verification_code"));
                        codes.remove(data.optString("email").toLowerCase());
                    }
                    setupPassword = data.optString("password");
                    break;
                case "LIST_ACCOUNT":
                    out = obj("accounts", idObjects(ids(DEVICE, "accounts")));
                    local = true;   // the core's own list, read at once
                    break;
                case "ADD_ACCOUNT":
                    out = addAccount(data);
                    break;
                case "READ_ORG_BY_ACCOUNT":
                case "QUERY_ACCOUNT_STATUS":
                    requireItem(data.optString("account_id"), "");
                    break;
                case "UPDATE_ME":
                    updateMe(data);
                    break;
                case "GET_USER_ROLE":
                    requireUser();
                    out = new JSONObject();   // the org gives no role of its own: the defaults
                    local = true;             // loaded with the user
                    break;
                case "RETRIEVE_TIMELINE_V1":
                    out = timeline(req);
                    local = true;
                    break;
                case "CREATE_BOARD":
                    out = obj("id", userBoard(keepFlags(createBinder(data.optString("name"), new ArrayList<String>(), false), data), userId));
                    break;
                case "CREATE_CONVERSATION":
                    out = createConversation(data);
                    break;
                case "USER_QUERY_USERBOARD_BY_BOARD_ID":
                    out = myUserBoard(data.optString("id"));   // none: success without data
                    local = true;
                    break;
                case "UPDATE_COMMENT":
                    updateComment(binder(objectId), data);
                    break;
                case "DELETE_COMMENT":
                    deleteComment(binder(objectId), data.optString("comment_id"));
                    break;
                case "USER_CLEAR_USERBOARD_UNREAD_BADGE":
                    clearUnread(data.optString("userboard_id"), data.optBoolean("keep_unread_feed_timestamp"));
                    break;
                case "ACCEPT_BOARD":
                case "DECLINE_BOARD":
                    answerInvitation(binder(data.optString("id")), "ACCEPT_BOARD".equals(type));
                    break;
                case "FAVORITE_BOARD":
                case "UNFAVORITE_BOARD":
                    myItem(objectId, itemId, "boards").put("is_favorite", "FAVORITE_BOARD".equals(type));
                    listOp(userId, "boards", itemId, "UPDATE");
                    break;
                case "UPDATE_ORG_PUBLIC_BOARD":
                    updateOrgPublicBoard(objectId, itemId, data);
                    break;
                case "SET_FEED_UNREAD":
                    setFeedUnread(binder(objectId), data.optLong("feed_sequence"));
                    break;
                case "BOARD_SEND_TYPING_INDICATION":   // no other member is signed in to see it
                    binder(objectId);
                    break;
                case "FEED_GET_READ_STATUS":
                    out = readStatus(binder(objectId), itemId);
                    break;
                case "BOARD_INVITE":
                    invite(binder(objectId), data);
                    break;
                case "BOARD_EXPEL_USER":
                    expel(binder(objectId), data);
                    break;
                case "BOARD_SET_OWNER":
                    setOwner(binder(objectId), data.optString("boarduser_id"));
                    break;
                case "BOARD_UPDATE_USER":
                    changeRole(binder(objectId), itemId, data.optInt("access_type"));
                    break;
                case "UPLOAD_BOARD_COVER":
                    updateCover(binder(objectId), data);
                    break;
                case "DELETE_BOARD":
                    deleteOrLeave(binder(data.optString("object_id")));
                    break;
                case "FEED_SET_STATUS":
                    decideRequest(binder(objectId), itemId, data.optInt("status"));
                    break;
                case "UPDATE_BOARD":
                    updateBinder(binder(objectId), data);
                    break;
                case "UPDATE_NOTIFICATION_LEVEL":
                    requireItem(userId, itemId).put("push_notification_level", data.optInt("push_notification_level"));
                    break;
                case "RETRIEVE_LIST":
                    out = list(folderScope(binderOrUser(objectId), data.optString("property"), itemId),
                            data.optString("property"), req);
                    local = true;
                    break;
                case "GET_FEEDS_BY_PAGINATION":
                    out = obj("feeds", idObjects(ids(binder(objectId), "feeds")));
                    local = true;
                    break;
                case "CREATE_COMMENT":
                    out = commentOrReply(binder(objectId), data);
                    break;
                case "UPLOAD_COMMENT":   // a voice message; one sent on a message, file, meet or action a reply in its thread
                    out = commentOrReply(binder(objectId), data);
                    break;
                case "CREATE_TODO":
                    out = createTodo(binder(objectId), data);
                    break;
                case "UPDATE_TODO":
                    updateTodo(binder(objectId), itemId, data);
                    break;
                case "ASSIGN_TODO":
                    assignTodo(binder(objectId), itemId, data);
                    break;
                case "CREATE_TODO_COMMENT":
                case "UPLOAD_TODO_COMMENT":   // a voice comment: its recording's path and length
                    out = commentOnTodo(binder(objectId), itemId, data);
                    break;
                case "UPDATE_TODO_COMMENT":   // the comment is the request's item
                    updateTodoComment(binder(objectId), itemId, data);
                    break;
                case "DELETE_TODO_COMMENT":
                    deleteTodoComment(binder(objectId), itemId, data.optString("comment_id"));
                    break;
                case "DELETE_TODO":
                    deleteTodo(binder(objectId), data.optString("todo_id"), false);
                    break;
                case "BOARD_REORDER_TODO":
                    reorderTodo(binder(objectId), data.optString("src_todo"), data.optString("before_todo"));
                    break;
                case "BOARD_COPY_TODO":
                    out = copyTodo(binder(objectId), data.optString("todo_id"), binder(data.optString("to_board_id")));
                    break;
                case "TODO_CREATE_REFERENCE":
                    attachToTodo(binder(objectId), itemId, data);
                    break;
                case "TODO_DELETE_REFERENCE":
                    detachFromTodo(binder(objectId), itemId, jsonStrings(data.optJSONArray("todo_references")));
                    break;
                case "BOARD_GET_BOTS":   // the bots a test added with addBot
                    JSONArray bots = items.get(key(binder(objectId), "")).optJSONArray("bots");
                    out = obj("bots", bots == null ? new JSONArray() : bots);
                    local = true;
                    break;
                case "CREATE_TRANSACTION":
                    out = createTransaction(binder(objectId), data);
                    break;
                case "COPY_TRANSACTION":
                    out = copyTransaction(binder(objectId), data);
                    break;
                case "SUBMIT_TRANSCATION_STEP":
                    submitStep(binder(objectId), itemId, data);
                    break;
                // actions deleted, a step reopened, the due date changed, a file request's attachment removed
                case "DELETE_TRANSACTION":
                    deleteTransaction(binder(objectId), data.optString("transaction_id"));
                    break;
                case "REOPEN_TRANSCATION_STEP":
                    reopenStep(binder(objectId), itemId, data.optString("step_id"));
                    break;
                case "UPDATE_TRANSACTION":   // its due date
                    setExpiration(binder(objectId), itemId, data.optLong("expiration_date"));
                    break;
                case "DELETE_TRANSACTION_REFERENCE":
                    deleteTransactionReferences(binder(objectId), itemId, data.optJSONArray("references"));
                    break;
                case "GET_DEFAULT_AVATAR":   // the picture of a user who has none: their initials, drawn as the core draws them
                    requireUser();
                    out = obj("default_avatar", initialsAvatar(data.optString("initials")));
                    local = true;
                    break;
                case "POST_USER_ACTIVITY":   // the user's activity log (e.g. a transaction button tapped), kept with the user
                    requireUser();
                    String activityId = newId("UA");
                    props(userId, activityId).put("activity", data);
                    listOp(userId, "user_activities", activityId, "ADD");
                    break;
                case "GET_FLOW_FROM_ITEMOBJECT":
                    out = flowOf(binder(objectId), data.optString("item_id"));
                    local = true;
                    break;
                case "GET_UPLOAD_FEED_ID":
                    binder(objectId);
                    out = obj("upload_feed_id", newId("F"));
                    ((JSONObject) out).put("upload_file_id", newId("FILE"));
                    local = true;
                    break;
                case "UPLOAD_ORIGINAL_FILE":
                case "CREATE_FILE":
                    out = createFile(binder(objectId), itemId, data, options);
                    break;
                case "CREATE_FOLDER":
                    out = createFolder(binder(objectId), itemId, data.optString("name"));
                    break;
                case "FILE_PAGE":   // a file's rename
                    renameFile(binder(objectId), itemId, data.optString("new_name"));
                    break;
                case "DELETE_FILE":
                    deleteFiles(binder(objectId), data.optJSONArray("files"));
                    break;
                case "DELETE_FOLDER":
                    deleteFolder(binder(objectId), data.optString("folder_id"));
                    break;
                case "UPDATE_FOLDER":   // a folder renamed
                    renameFolder(binder(objectId), itemId, data.optString("name"));
                    break;
                case "UPDATE_PAGE":   // a page renamed or turned
                    updatePage(binder(objectId), itemId, data);
                    break;
                case "UPDATE_PAGE_ELEMENT":   // an annotation moved or edited
                    out = updateElement(binder(objectId), itemId, data);
                    break;
                case "CREATE_PAGE_ELEMENT":
                    out = createElement(binder(objectId), itemId, data);
                    break;
                case "CREATE_BOARD_SIGNATURE":
                    out = createSignature(binder(objectId), data);
                    break;
                case "CREATE_SIGNATURE_SIGNEES":
                    createSignees(binder(objectId), itemId, data.optJSONArray("signees"));
                    break;
                case "CREATE_SIGNATURE_SIGNEE":
                    out = obj("signee_id", addSignee(binder(objectId), itemId, signer(data)));
                    signatureChanged(objectId, itemId);
                    break;
                case "GET_SIGNEE":
                    out = obj("signee_id", signee(binder(objectId), itemId, signer(data)));
                    local = true;
                    break;
                case "CREATE_PAGE_SIGNATURE_ELEMENT":
                    out = obj("element_id", ((JSONObject) createElement(binder(objectId), itemId, data)).get("item_id"));
                    break;
                case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
                    assignField(binder(objectId), itemId, data.optString("signee_id"));
                    break;
                case "START_SIGNATURE":
                    startSignature(binder(objectId), itemId);
                    break;
                case "DECLINE_SIGNATURE_ELEMENTS":
                    declineSignature(binder(objectId), itemId, data.optString("message"));
                    break;
                case "DELETE_BOARD_SIGNATURE":
                    requireItem(binder(objectId), data.optString("signature_id")).put("is_deleted", true);
                    listOp(objectId, "signatures", data.optString("signature_id"), "DELETE");
                    break;
                case "DELETE_PAGE_ELEMENT":
                    deleteElements(binder(objectId), itemId, data.optJSONArray("elements"));
                    break;
                case "SCHEDULE_MEET":
                    out = obj("id", userBoard(scheduleMeet(data), userId));
                    break;
                case "USER_LOAD_DURATION_MEETINGS":
                    out = meets(data.optLong("from_timestamp"), data.optLong("to_timestamp"));
                    local = true;   // the core's own meets (a series expanded with its iCal parser), read at once
                    break;
                case "START_MEET":
                    out = startMeet(data);
                    break;
                case "JOIN_MEET":
                    out = joinMeetOrAsGuest(meetByKey(data.optString("meet_key")), data);
                    break;
                case "LEAVE_MEET":
                    leaveMeet(meetByKey(data.optString("meet_key")));
                    break;
                case "END_MEET":
                    endMeet(meetByKey(data.optString("meet_key")));
                    break;
                case "USER_QUERY_USERBOARD_BY_MEET_KEY":
                    out = obj("id", userBoard(binder(meetByKey(data.optString("meet_key"))), userId));
                    local = true;
                    break;
                case "MEET_INVITE_IN_MEET":
                case "MEET_INVITE":
                    inviteToMeet(binder(objectId), data);
                    break;
                // the host's controls in a meet, and the presenter's while sharing
                case "MUTE_V2":
                case "UNMUTE_V2":
                    muteRosters(binder(objectId), jsonStrings(data.optJSONArray("roster_ids")), "MUTE_V2".equals(type));
                    break;
                case "MUTE_ALL_V2":
                    muteAll(binder(objectId));
                    break;
                case "SET_HOST":
                    requireHost(binder(objectId), false);
                    setHost(objectId, rosterUser(objectId, data.optString("roster_id")));
                    break;
                case "RECLAIM_HOST":
                    reclaimHost(binder(objectId));
                    break;
                case "REMOVE_ROSTER":
                    removeRoster(binder(objectId), data.optString("roster_id"));
                    break;
                case "MEET_LOCK":
                case "MEET_UNLOCK":
                    requireHost(binder(objectId), false);
                    items.get(key(objectId, "")).put("is_locked", "MEET_LOCK".equals(type));
                    boardChanged(objectId, "MEET_LOCK_STATUS_CHANGED");
                    break;
                case "MATCH_ROSTER":   // whether two rosters of the meet are one user's
                    if (!rosterRef(binder(objectId), itemId).equals(rosterRef(objectId, data.optString("roster_id")))) {
                        throw new Fail(400, "not the same user: " + itemId + " " + data.optString("roster_id"));
                    }
                    break;
                case "MOVE_LASER_POINTER":
                case "VIDEO_UPDATE_STATUS":
                case "SET_DESKTOP_SHARING_STATE":
                    presenterEvent(binder(objectId), type, data);
                    break;
                case "BOARD_DELETE_PAEG":
                    deletePages(binder(objectId), jsonStrings(data.optJSONArray("pages")));
                    break;
                // a recurring meet's series, tagged with its first meet's key when edited from an occurrence on
                case "BOARD_CREATE_OR_UPDATE_TAG":
                    if (myAccess(binder(objectId)) < ACCESS_READ_WRITE) {
                        throw new Fail(403, "a viewer cannot tag the binder");
                    }
                    meetOptions(objectId, obj("tags", data.optJSONArray("tags")));
                    break;
                case "QUERY_MEET_BY_ORIGINAL_SESSION_KEY":
                    out = obj("meets", seriesMeets(data.optString("original_session_key")));
                    break;
                // the user's own reminder of a meet, and a meet dismissed from their lists
                case "CREATE_MEET_REMINDER":
                    myMeetBoard(data.optString("board_id")).put("has_user_reminder_interval", true)
                            .put("user_reminder_interval", data.optLong("reminder_interval"));
                    meetBoardChanged(data.optString("board_id"));
                    break;
                // a meet's status, the org's dial-in numbers, another account's ring, a personal room, a file's
                // roster in a meet, a guest's user
                case "READ_MEET_INFO":
                    out = meetInfo(meetByKey(data.optString("session_key")));
                    break;
                case "READ_ORG_TELEPHONY_DOMAIN":   // the org's dial-in numbers (none set: none)
                    requireUser();
                    out = obj("telephone_conf", items.get(key(org(), "")).opt("telephone_conf"));
                    break;
                case "QUERY_MEET_STATUS_BY_ACCOUNT":
                    out = accountMeetStatus(data.optString("account_id"), meetByKey(data.optString("meet_key")));
                    break;
                case "UPDATE_RSVP_STATUS_BY_ACCOUNT":
                    answerAsAccount(data.optString("account_id"), data);
                    break;
                case "SUBSCRIBE_PERSONAL_MEET_ROOM": {   // a user's personal room, by its key
                    String room = meetByKey(data.optString("meet_key"));
                    if (!items.get(key(room, "")).optBoolean("is_personal_room")) {
                        throw new Fail(404, "not a personal room: " + data.optString("meet_key"));
                    }
                    out = obj("board_id", room);
                    break;
                }
                case "GET_FILE_ROSTER":   // the roster in the meet of a file's sender, as the core knows it
                    out = obj("roster_id", fileRoster(binder(objectId), data.optString("file_id")));
                    local = true;
                    break;
                case "GET_ANOYMOUS_USER":   // the guest user of a session no user signed in to (made on first ask)
                    if (userId != null && ids(org(), "members").contains(userId)) {
                        throw new Fail(404, "a signed-in user is not anonymous");
                    }
                    if (userId == null) {
                        userId = newId("G");
                        props(userId, "").put("is_myself", true);
                    }
                    out = obj("user_id", userId);
                    break;
                case "DISMISS_MEET": {   // at the given time, or (0) now
                    long dismissed = data.optLong("dismissed_time");
                    myMeetBoard(data.optString("board_id")).put("has_dismissed_time", true)
                            .put("dismissed_time", dismissed > 0 ? dismissed : now());
                    meetBoardChanged(data.optString("board_id"));
                    break;
                }
                case "GET_USER_CAP": {
                    requireUser();
                    JSONObject cap = new JSONObject(USER_CAP.toString());
                    for (Iterator<String> it = userCap.keys(); it.hasNext(); ) {
                        String name = it.next();
                        cap.put(name, userCap.get(name));
                    }
                    out = obj("user_cap", cap);
                    break;
                }
                case "POST_LOG":   // the meet's log lines: the server keeps them, no one reads them back
                    requireUser();
                    local = true;
                    break;
                case "RESET_MEET_LOG_SEND_STATUS":
                    items.get(key(binder(meetByKey(data.optString("meet_key"))), "")).put("is_meet_log_stopped",
                            data.optBoolean("is_stop"));
                    break;
                case "QUERY_RSVP_STATUS":   // the answers the meet's user boards hold: read at once
                    out = rsvps(binder(objectId), data);
                    local = true;
                    break;
                case "UPDATE_RSVP_STATUS":
                    updateRsvp(binder(objectId), data);
                    break;
                case "DELETE_USERBOARD":   // the user drops a binder (a meet) from their timeline and calendar
                    requireItem(userId, data.optString("userboard_id"));
                    listOp(userId, "boards", data.optString("userboard_id"), "DELETE");
                    meetBoardGone(userId, data.optString("userboard_id"));
                    break;
                case "RETRIEVE_PROPERTY":
                    out = properties(objectId, itemId, data.optJSONArray("properties"));
                    break;
                case "PURE_FLOW_REQUEST_CREATE":
                    out = createFlow(binder(objectId), data);
                    break;
                case "PURE_FLOW_REQUEST_DELETE":
                    deleteTodo(binder(objectId), data.optString("item_id"), true);
                    break;
                // contacts, teams and invitations; presence; search, mentions and favorites
                case "SEARCH_ORG_MEMBER":
                    out = searchMembers(objectId, data);
                    break;
                case "UPDATE_GROUP_MEMBER":   // people, device contacts, the owner's caps, the org by domain
                    renameMember(objectId, data);
                    break;
                case "UPDATE_MEMBER_EMAIL_PHONE":
                    updateMemberContact(objectId, data);
                    break;
                case "ADD_CONTACT":
                    out = obj("item_id", addContact(objectId, data));
                    break;
                case "INVITE_EXTERNAL_USER":
                    inviteExternal(objectId, data);
                    break;
                case "GET_ORG_GROUP_CAP":
                    out = obj("group_cap", orgCap(data.optString("group_id")));
                    break;
                case "READ_ORG_BY_DOMAIN":
                    out = obj("org_id", orgByDomain(data.optString("domain")));
                    break;
                case "READ_SSO_OPTIONS":   // the org's identity providers (setOrgValue "idps"), none by default
                    out = obj("idps", new JSONArray(items.get(key(org(), "")).optString("idps", "[]")));
                    break;
                case "SEND_HTTP_REQUEST":
                    out = obj("content", httpFetch(data.optString("url")));
                    break;
                case "add_integration":
                case "remove_integration":
                    integrate(objectId, data.optLong("integration_sequence"), "add_integration".equals(type));
                    break;
                case "INVITE_INTERNAL_USER":
                    out = inviteInternalUser(objectId, data);
                    break;
                case "CREATE_UPDATE_INVITATION_TOKEN":
                    out = invitationToken(objectId);
                    break;
                case "RETRIEVE_SHARED_BOARDS":   // with a team's members, or with one user
                    out = sharedBoards(data.optString("team_id"), data.optString("user_id"));
                    break;
                case "UPDATE_USER_PRESENCE":
                    updatePresence(objectId, data);
                    break;
                case "QUERY_USER_PRESENCE":
                    out = presences(jsonStrings(data.optJSONArray("user_ids")), false);
                    local = data.optBoolean("only_query_local");
                    break;
                case "QUERY_ALL_CONTACTS_PRESENCE":
                    out = presences(ids(org(), "members"), data.optBoolean("filter_online"));
                    break;
                case "GLOBAL_SEARCH":
                    out = globalSearch(data);
                    break;
                case "GLOBAL_SEARCH_CLEAR_CACHE":
                    local = true;
                    break;
                case "GET_MENTIONMES_BY_PAGINATION":
                    out = mentions(objectId, data);
                    break;
                // categories, a mention removed, relation and social channels, resources, local boards, agents
                case "USER_REMOVE_MENTIONME":
                    removeMention(objectId, data.optString("mention_board_id"));
                    break;
                case "CREATE_CATEGORY":
                    out = obj("id", createCategory(objectId, data.optString("category_name")));
                    break;
                case "UPDATE_CATEGORY":
                    renameCategory(objectId, data.optString("category_id"), data.optString("category_name"));
                    break;
                case "DELETE_CATEGORY":
                    deleteCategory(objectId, data.optString("category_id"));
                    break;
                case "ASSIGN_BOARD_TO_CATEGORY":
                    assignCategory(objectId, data.optString("userboard_id"), data.optString("category_id"));
                    break;
                case "UPDATE_ACTION_ITEM":   // from when the user board counts as an action item
                    myItem(objectId, itemId, "boards").put("enabled_time", data.optLong("enabled_time"));
                    listOp(userId, "boards", itemId, "UPDATE");
                    break;
                case "GET_RELATION_BINDER":   // the relations' conversations among the boards the core holds: read at once
                    out = obj("users", relationBinders(objectId, jsonStrings(data.optJSONArray("user_ids"))));
                    local = true;
                    break;
                case "CREATE_RELATION_VIA_QR_TOKEN":
                    out = relationByQrToken(objectId, data.optString("qr_token"));
                    break;
                case "CREATE_SOCIAL_CONNECTION":
                    out = obj("board_id", socialChannel(objectId, data));
                    break;
                case "REACTIVATE_SOCIAL_CONNECTION":
                    reactivateChannel(binder(data.optString("board_id")), data.optInt("type"));
                    break;
                case "BOARD_CREATE_WEBAPP_TOKEN":
                    out = obj("account_link_token", accountLink(binder(objectId), itemId));
                    break;
                case "DOWNLOAD_RESOURCE":   // of the org or a binder, by its sequence
                    out = obj("properties", obj("resource", resource(objectId.equals(org()) ? objectId : binder(objectId),
                            data.optLong("sequence")).optString("content_path")));
                    break;
                case "READ_APP_RESOURCE":
                    out = obj("properties", obj("file_path", appResource(objectId, data.optString("url"))));
                    break;
                case "SYNC_LOCAL_BOARD":
                    out = obj("board_id", syncLocal(binder(objectId), data.optString("board_id")));
                    break;
                case "DELETE_LOCAL_BOARD":
                    dropBinder(localBinder(data.optString("board_id")));
                    break;
                case "BOARD_IMPORT_AGENT_RESOURCE":
                    out = importAgentEntry(binder(objectId), data.optString("agent_id"), data.optString("entry_id"));
                    break;
                case "USER_CREATE_TAG":
                case "USER_UPDATE_TAG":
                case "USER_DELETE_TAG":
                    userTags(type, objectId, itemId, data);
                    break;
                case "FEED_SET_FAVORITE":
                case "FEED_REMOVE_FAVORITE":
                    setFavorite(binder(viewedBinder(objectId)), itemId, "FEED_SET_FAVORITE".equals(type));
                    break;
                // notifications, service requests and live chat
                case "USER_REMOVE_NOTIFICATIONS":
                    removeNotifications(objectId, data);
                    break;
                case "ACD_SR_CREATE_REQUEST":
                    out = obj("id", userBoard(createRouted(data), userId));
                    break;
                case "ACD_SR_UPDATE_REQUEST":   // closed or reopened by its client
                    updateRouted(binder(data.optString("board_id")), data);
                    break;
                case "CREATE_LOCAL_BOARD":
                    if (!data.optBoolean("is_acd")) {
                        throw new Fail(400, "request not served by the core stand-in: " + type + " of a chat");
                    }
                    out = obj("board_id", createRouted(data));
                    local = true;
                    break;
                case "QUERY_OBJECT_BY_SEQUENCE":
                    out = bySequence(binder(objectId), data.optString("type"), data.optLong("sequence"));
                    local = true;
                    break;
                case "CREATE_QR_TOKEN":
                    out = obj("qr_token", qrToken(objectId));
                    break;
                case "QUERY_QR_TOKEN":
                    out = qrTokenOwner(data.optString("token"));
                    break;
                case "READ_OFFICE_HOUR":
                    out = obj("status", officeStatus(requireItem(objectId, "")));
                    break;
                // a message left for a live-chat channel outside office hours; files attached to a
                // transaction; approved transactions read
                case "ACD_SR_LEAVE_MESSAGE":
                    out = leaveMessage(data);
                    break;
                case "CREATE_TRANSACTION_ATTACHMENT_FROM_FILE":
                    out = attachFiles(binder(objectId), data);
                    break;
                case "USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE":
                    for (String ub : jsonStrings(data.optJSONArray("userboard_ids"))) {
                        clearUnread(ub, false);
                    }
                    break;
                // files moved and copied to a folder, rearranged pages, the content library, public links
                case "BOARD_MOVE_FILE":
                    moveFiles(binder(objectId), data);
                    break;
                case "BOARD_COPY_FILE":
                    out = copyFiles(binder(objectId), data, options);
                    break;
                case "IS_FILE_EXIST":   // a live file of this name in the folder (none: the root)
                    out = obj("is_exist", fileNamed(binder(objectId), data.optString("parent_folder_id"), data.optString("name")));
                    break;
                case "BOARD_CREATE_FILE_WITH_PAGES":   // rearranged pages
                    out = fileOfPages(binder(objectId), data);
                    break;
                // a web note edited, an upload cancelled, a resource copied, the library's use count, local mode
                case "REQUEST_PAGE_EDITOR_LOCK":
                case "REMOVE_PAGE_EDITOR_LOCK":
                    lockEditor(binder(objectId), itemId, "REQUEST_PAGE_EDITOR_LOCK".equals(type));
                    break;
                case "UPDATE_PAGE_VECTOR":
                    updateVector(binder(objectId), itemId, data);
                    break;
                case "UPDATE_PAGE_EDITOR_TYPE":   // who may edit the note: 0 anyone, 10 the org's own users
                    requireItem(binder(objectId), itemId).put("editor_type", data.optInt("editor_type"));
                    pageEvent(objectId, itemId, "PAGE_UPDATED");
                    break;
                case "CANCEL_UPLOAD_FILE":
                    cancelUploads(binder(objectId), data.optJSONArray("files"));
                    break;
                case "BOARD_COPY_RESOURCE":
                    out = copyResource(binder(objectId), data);
                    break;
                case "INCREASE_CONTENT_LIBRARY_USED_COUNT":
                    countUse(binder(objectId), data.optString("type"), data.optLong("sequence"));
                    break;
                case "SET_LOCAL_MODE":   // the pager's own mode while it records a clip: kept by the core
                    items.get(key(binder(objectId), "")).put("is_local_mode", data.optBoolean("is_local_mode"));
                    local = true;
                    break;
                // meetings, guests, schedule and edit, client invites, comment rosters, call logs
                case "SET_RECORDING_STATE":
                    setRecordingState(binder(objectId), data.optInt("state", -1));
                    break;
                case "GET_MEET_RECORDING_PUBLIC_URL":
                    out = obj("url", recordingUrl(binder(objectId)));
                    break;
                case "UPDATE_MEET":
                    updateMeet(binder(objectId), data);
                    break;
                case "CREATE_RELATION":
                    out = obj("relation_id", createRelation(objectId, data));
                    relationDetails(((JSONObject) out).getString("relation_id"), data);
                    break;
                case "CONFIRM_RELATION":
                    out = obj("board_id", confirmRelation(objectId, data));   // its invitation sent
                    break;
                case "GET_COMMENT_ROSTER":   // the core knows the meet's rosters: read at once
                    out = obj("roster_id", commentRoster(binder(objectId), data.optString("comment_id")));
                    local = true;
                    break;
                case "GET_CONVERSATION":
                    out = obj("boards", idObjects(conversationsWith(objectId, data)));
                    break;
                case "USER_CREATE_CALL_LOG":
                    out = obj("call_log_id", createCallLog(objectId, data));
                    break;
                case "USER_UPDATE_CALL_LOG":
                    updateCallLog(objectId, itemId, data);
                    break;
                case "USER_DELETE_CALL_LOG":
                    deleteCallLog(objectId, data.optString("call_log_id"));
                    break;
                case "GET_MEET_OWNER_USER_CAP":   // what the meet's host may do, asked by a guest too
                    meetByKey(data.optString("session_key"));
                    out = obj("user_cap", USER_CAP);
                    break;
                case "READ_APP_CONFIG":   // the org's web app (the QR card's and the invitation link's)
                    out = appConfig(data.optString("webapp_id"));
                    break;
                // sign-in, accounts, password and profile
                case "RESEND_VERIFY_EMAIL":
                    mailVerification(data.optString("client_user_id"));
                    break;
                case "UPDATE_ME_EMAIL":   // with the code mailed to the new address
                    updateMyEmail(data.optString("email"), data.optString("verification_code"));
                    break;
                case "USER_SEND_FEEDBACK":
                    mailSupport(data);
                    break;
                case "LOGOUT_ACCOUNT":   // the account stays on the device, logged out
                    endAccountSession(data.optString("account_id")).put("status", "LOGGED_OUT");
                    break;
                case "DELETE_ACCOUNT":   // the account leaves the device
                    endAccountSession(data.optString("account_id"));
                    listOp(DEVICE, "accounts", data.optString("account_id"), "DELETE");
                    break;
                // pins, a message copied to another conversation, a conversation duplicated
                case "CREATE_PIN":
                    out = createPin(binder(objectId), data.optString("base_object_type"), data.optString("base_object"));
                    break;
                case "CREATE_INSTANT_COMMENT":   // into the binder named, not the request's object
                    out = createComment(binder(data.optString("to_board_id")), data);
                    break;
                case "DUPLICATE_BOARD":
                    out = duplicateBinder(binder(data.optString("id")), data.optString("name"));
                    break;
                // flow threads, e-sign's signing, usage and force upgrade
                case "CREATE_FLOW_COMMENT":
                    out = replyInThread(binder(objectId), itemId, data);
                    break;
                case "CREATE_PAGE_COMMENT":   // a comment in the page's thread, or pinned at a spot of the page
                case "UPLOAD_PAGE_COMMENT":   // a voice comment
                    out = pageComment(binder(objectId), itemId, data);
                    break;
                case "UPDATE_PAGE_COMMENT":   // a page comment edited, or a pin moved
                    updatePageComment(binder(objectId), itemId, data);
                    break;
                case "DELETE_PAGE_COMMENT":
                    deletePageComment(binder(objectId), itemId, data.optString("comment_id"));
                    break;
                // a thread made a to-do and worked on, its attachments; a thread's reply edited or deleted
                case "BASIC_FLOW_REQUEST_SET_TODO":
                    setFlowTodo(binder(objectId), itemId, data);
                    break;
                case "FLOW_REQUEST_SET_COMPLETE":
                case "FLOW_REQUEST_UPDATE_FLOW_INFO":
                case "FLOW_SET_DUE_DATE":
                    updateFlowTodo(binder(objectId), itemId, data);
                    break;
                case "FLOW_REQUEST_SET_REMINDER":
                    flowTodo(binder(objectId), itemId);
                    setReminder(objectId, itemId, data.optLong("reminder_time"));
                    flowChanged(objectId, itemId, "FLOW_UPDATED");
                    break;
                case "BOARD_REQUEST_ASSIGN_FLOW":
                    assignFlow(binder(objectId), itemId, data, options);
                    break;
                case "FLOW_BOOKMARK":
                    bookmarkFlow(binder(objectId), itemId, data.optBoolean("is_bookmarked"));
                    break;
                case "FLOW_CREATE_REFERENCE":
                    attachToFlow(binder(objectId), itemId, data);
                    break;
                case "FLOW_UPLOAD_ATTACHMENT":   // a file of the binder, attached
                    requireItem(binder(objectId), itemId);
                    out = obj("item_id", flowReference(objectId, itemId, ((JSONObject) createFile(objectId, "", data, options)).getString("file_id")));
                    break;
                case "FLOW_DELETE_REFERENCE":
                    deleteFlowReferences(binder(objectId), itemId, data.optJSONArray("references"));
                    break;
                case "UPDATE_FLOW_COMMENT":   // the comment is the item
                    updateComment(binder(objectId), data.put("comment_id", itemId));
                    break;
                case "DELETE_FLOW_COMMENT":
                    if (!itemId.equals(requireItem(binder(objectId), data.optString("comment_id")).optString("flow"))) {
                        throw new Fail(404, "no comment " + data.optString("comment_id") + " in " + itemId);
                    }
                    deleteComment(objectId, data.optString("comment_id"));
                    break;
                // a meet's waiting room, its presenter and shared page
                case "UPDATE_WAITING_USER":   // the host lets a waiting guest in (approved) or not (denied)
                    letIn(binder(objectId), itemId, data.optString("waiting_user_status"));
                    break;
                case "READ_CONTENT_LIBRARY_BOARDS":
                    out = contentLibraries();
                    break;
                case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
                    out = publicLink(binder(objectId), data.optJSONArray("files"), data.optJSONArray("pages"), data.optJSONArray("folders"));
                    break;
                case "GET_RESOURCE_PUBLIC_URL":
                    out = publicLink(binder(objectId), null, null, new JSONArray().put(data.optString("resource_id")));
                    break;
                case "EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL":   // a public link mailed
                    mailPublicLink(binder(objectId), data, data.optJSONArray("files"), data.optJSONArray("pages"), data.optJSONArray("folders"));
                    break;
                case "EMAIL_RESOURCE_PUBLIC_URL":
                    mailPublicLink(binder(objectId), data, null, null, new JSONArray().put(data.optString("resource_id")));
                    break;
                case "UPDATE_ME_UPDATE_SIGNATURE":   // the user's own signature: a picture kept with the user
                    requireFile(data.optString("signature"));
                    updateMe(data.put("has_signature", true));
                    break;
                // the profile photo, phone, initials and signature; tokens for quick links
                case "UPDATE_ME_UPDATE_THUMBNAIL":
                    updatePicture(data);
                    break;
                case "UPDATE_ME_PHONE_NUMBER":   // with the code texted to the new number
                    updateMyPhone(data.optString("phone_number"), data.optString("verification_code"));
                    break;
                case "UPDATE_ME_UPDATE_INITIALS":
                    updateInitials(data);
                    break;
                case "UPDATE_ME_CLEAR_INITIALS":
                    clearMine(false, "initials", "has_initials");
                    break;
                case "UPDATE_ME_CLEAR_SIGNATURE":
                    clearMine(false, "signature", "has_signature");
                    break;
                case "USER_DELETE_SINGATURE":
                    clearMine(true, "signature", "has_signature");
                    break;
                case "CREATE_JWT":
                    out = obj("token", jwt(data.optString("payload"), data.optLong("expire")));
                    break;
                case "GET_ACCESS_TOKEN":
                    out = obj("access_token", accessToken());
                    break;
                case "BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE":
                    signeeSignature(binder(objectId), itemId, data);
                    break;
                case "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE":   // a signed field's picture, kept with its page by name
                    requireFile(data.optString("resource_path"));
                    requireItem(binder(objectId), itemId).put("resource_" + data.optString("resource_name"), data.getString("resource_path"));
                    break;
                case "GET_RESOURCE_PATH": {   // an element's picture, by the name its page keeps it under
                    JSONObject page = requireItem(binder(objectId), requireItem(objectId, itemId).optString("page"));
                    String path = page.optString("resource_" + data.optString("resource_name"));
                    if (path.isEmpty()) {
                        throw new Fail(404, "no resource " + data.optString("resource_name"));
                    }
                    out = obj("properties", obj("resource_path", path));
                    local = true;
                    break;
                }
                case "LOCAL_UPDATE_SIGNATURE_ELEMENT":   // a field filled in on the device, kept until submitted
                    fillField(binder(objectId), itemId, data);
                    local = true;
                    break;
                case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
                    submitSigned(binder(objectId), itemId);
                    break;
                case "SIGNATURE_SET_SIGNING":
                    setSigning(binder(objectId), itemId, data.optBoolean("is_signing"));
                    break;
                case "REORDER_SIGNATURE_SIGNEE":
                    reorderSignees(binder(objectId), itemId, data.optJSONArray("signees"));
                    break;
                // an e-sign file prepared (its order, name, fields, signees), one copied from the content library
                case "UPDATE_BOARD_SIGNATURE":
                    updateSignatureFile(binder(objectId), itemId, data);
                    break;
                case "UPDATE_PAGE_SIGNATURE_ELEMENT":
                    updateField(binder(objectId), itemId, data);
                    break;
                case "UNASSIGN_PAGE_SIGNATURE_ELEMENT":
                    preparedFile(binder(objectId), itemId);
                    if (!unassign(objectId, itemId)) {
                        throw new Fail(400, "not assigned: " + itemId);
                    }
                    break;
                case "DELETE_PAGE_SIGNATURE_ELEMENT":
                    deleteFields(binder(objectId), data.optJSONArray("elements"));
                    break;
                case "COPY_BOARD_SIGNATURE":
                    out = obj("signature_id", copySignature(binder(objectId), data.optString("signature_id"),
                            binder(data.optString("to_board_id"))));
                    break;
                case "UPDATE_SIGNATURE_SIGNEE":
                    setSigners(binder(objectId), itemId, jsonStrings(data.optJSONArray("signees")), jsonStrings(data.optJSONArray("user_ids")));
                    break;
                case "DELETE_SIGNATURE_SIGNEE":
                    deleteSignees(binder(objectId), itemId, jsonStrings(data.optJSONArray("signees")));
                    break;
                case "SUBMIT_SIGNEE_VIEW_TIME":   // the signee opened the file to sign: when, kept with the signee
                    mySignee(binder(objectId), itemId).put("view_time", now());
                    break;
                case "UPDATE_APP_STATISTICS":
                    addAppStatistics(data.optString("app_stats"));
                    break;
                case "SET_PRESENTER":   // a roster of the meet presents (shares pages)
                    present(binder(objectId), data.optString("roster_id"));
                    break;
                case "SWITCH_PAGE":   // the presenter shows this page of the meet to everyone
                    sharePage(binder(objectId), data.optString("page_id"));
                    break;
                case "STOP_PAGE_SHARING":
                    sharePage(binder(objectId), null);
                    break;
                case "CLEAR_LASER_POINTER":   // the presenter's laser pointer leaves the page: everyone is told
                    requireItem(binder(objectId), data.optString("page_id"));
                    boardEvent(objectId, obj("name", "MEET_LASER_POINT_CLEARED").put("page_id",
                            data.optString("page_id")));
                    break;
                // an unpin, a todo's reminder
                case "DELETE_PIN":
                    deletePin(binder(objectId), data.optString("base_object_type"), data.optString("base_object"));
                    break;
                case "TODO_SET_REMINDER":
                    setReminder(binder(objectId), itemId, data.optLong("reminder_time"));
                    break;
                default:
                    throw new Fail(400, "request not served by the core stand-in: " + type);
            }
            if (local) {
                flush();
                return reply(10000, CODE_SUCCESS, requestId, out);
            }
            // The server's answer follows the pushes the change caused.
            final String body = body(CODE_SUCCESS, requestId, out).toString();
            final String id = requestId;
            pending.add(() -> deliver(body, id));
            flush();
            return reply(10001, CODE_PENDING, requestId, out);
        } catch (Fail f) {
            pending.clear();
            Log.w(TAG, "answers " + f.code + " to " + request + ": " + f.getMessage());
            JSONObject body = body(CODE_FAILED, requestId, null);
            putQuietly(body, "error", obj("detail_code", f.code));
            putQuietly(body.optJSONObject("error"), "description", f.getMessage());
            return "[10002]" + body;
        } catch (JSONException e) {
            pending.clear();
            return "[10002]" + body(CODE_FAILED, requestId, null);
        }
    }

    // ---- property getters ----

    Object value(String objectId, String itemId, String name) {
        JSONObject props = items.get(key(objectId, itemId));
        // A user board and a member read what they lack from their binder and user.
        for (int depth = 0; props != null && depth < 3; depth++) {
            Object v = viewerValue(objectId, itemId, name);
            if (v == null) {
                v = props.opt(name);
            }
            if (v != null) {
                return v;
            }
            String ref = props.optString("__ref", null);
            if (ref == null) {
                break;
            }
            props = items.get(ref);
            int cut = ref.indexOf('|');
            objectId = ref.substring(0, cut);
            itemId = ref.substring(cut + 1);
        }
        if (props == null || itemId.isEmpty()) {
            List<String> ids = lists.get(key(objectId, name));
            if (ids != null) {
                return new JSONArray(ids);
            }
        }
        return null;
    }

    String stringValue(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    long longValue(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    boolean boolValue(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v instanceof Number ? ((Number) v).longValue() != 0 : "true".equals(v);
    }

    String[] arrayValue(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (!(v instanceof JSONArray)) {
            return new String[0];
        }
        JSONArray a = (JSONArray) v;
        String[] out = new String[a.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.optString(i);
        }
        return out;
    }

    /** Values that depend on who asks: the signed-in user's own member, user board and flags. */
    private Object viewerValue(String objectId, String itemId, String name) {
        if (userId != null && "my_reminder_time".equals(name)) {   // a todo's reminder is the viewer's own
            return reminderOf(objectId, itemId);
        }
        if (userId != null && "has_subscribe".equals(name) && objectId.equals(orgId)) {   // an integration the viewer joined
            return subscribed(itemId);
        }
        JSONObject bookmarks = items.containsKey(key(objectId, itemId)) ? items.get(key(objectId, itemId)).optJSONObject("bookmarked_by") : null;
        if (userId != null && "is_bookmarked".equals(name) && bookmarks != null) {   // a thread's bookmark is the viewer's own
            return bookmarks.opt(userId);
        }
        if (userId != null && "original_recurrent_meet_userboard".equals(name) && items.containsKey(key(objectId, itemId))
                && items.get(key(objectId, itemId)).has("board_id")) {   // a series' user board is its original
            return userBoard(items.get(key(objectId, itemId)).optString("board_id"), objectId);
        }
        JSONObject posted = items.get(key(objectId, itemId));
        if (userId != null && posted != null && posted.has("meet_board_id")) {   // a meet's feed and thread in a conversation
            switch (name) {
                case "meet":
                case "base_object":   // the viewer's user board of the meet
                    return userBoard(posted.optString("meet_board_id"), userId);
                case "meet_last_status":
                    return meetStatus(posted.optString("meet_board_id"));
            }
        }
        if (userId == null || !itemId.isEmpty()) {
            return null;
        }
        if ("appproxy_server_time".equals(name) && objectId.equals(userId)) {
            return now();   // the server's clock, as the signed-in user's Me reads it
        }
        if ("org_tags".equals(name) && objectId.equals(userId)) {
            return items.get(key(org(), "")).opt("org_tags");   // the org's tags (branding), as Me reads them
        }
        JSONObject binder = items.get(key(objectId, ""));
        if (binder == null || !binder.has("members_by_user")) {
            return null;
        }
        switch (name) {
            case "self_board_user":
            case "self_member":
                return binder.optJSONObject("members_by_user").opt(userId);
            case "user_board":
                return binder.optJSONObject("user_boards").opt(userId);
            case "myself_roster":   // a meet's: the viewer's roster, and whether the viewer hosts it
                return binder.has("rosters_by_user") ? binder.optJSONObject("rosters_by_user").opt(userId) : null;
            case "is_host":
                return binder.has("meet_host") ? (Object) userId.equals(binder.optString("meet_host")) : null;
            case "is_host_joined": {   // a meet's host is in it (has a roster; an ended meet has none)
                JSONObject rosters = binder.optJSONObject("rosters_by_user");
                return rosters != null && rosters.has(binder.optString("meet_host"));
            }
            case "is_presenter":   // whether the viewer presents in the meet
                return binder.has("meet_presenter") ? (Object) userId.equals(binder.optString("meet_presenter")) : null;
            case "access_type": {   // the viewer's own access to the binder, as their member has it
                String me = binder.optJSONObject("members_by_user").optString(userId);
                return me.isEmpty() ? null : items.get(key(objectId, me)).opt("access_type");
            }
            case "assign_to_me_todo": {   // the binder's todos assigned to the viewer's member
                String me = binder.optJSONObject("members_by_user").optString(userId);
                JSONArray mine = new JSONArray();
                for (String todoId : ids(objectId, "todos")) {
                    if (me.equals(items.get(key(objectId, todoId)).optString("assignee"))) {
                        mine.put(todoId);
                    }
                }
                return mine;
            }
            default:
                return null;
        }
    }

    // ---- sign-in and the user ----

    private void login(JSONObject data) throws Fail, JSONException {
        String type = data.optString("type");
        String email = data.optString("email", data.optString("phone_number"));
        boolean ok;
        if ("client".equals(type)) {   // by the unique id a setup call gave, within its org
            String found = userByUniqueId(data.optString("unique_id"));
            email = found == null ? null : items.get(key(found, "")).optString("email");
            ok = email != null && org().equals(data.optString("client_id"));
        } else if ("token".equals(type)) {
            ok = setupEmail != null && setupToken != null && setupToken.equals(data.optString("token"));
        } else {
            if (setupEmail == null && !email.isEmpty()) {
                setUser(email, data.optString("password"));
            }
            ok = email.equalsIgnoreCase(setupEmail) && data.optString("password").equals(setupPassword);
        }
        if (!ok) {
            throw new Fail(401, "invalid user or password");
        }
        userId = user("client".equals(type) ? email : setupEmail);
        org();
        JSONObject me = requireItem(userId, "");
        me.put("user_group_id", orgId);
        me.put("user_group_name", items.get(key(orgId, "")).optString("name"));
        me.put("org_id", orgId);   // Me reads its org under these names
        me.put("org_name", items.get(key(orgId, "")).optString("name"));
        me.put("is_myself", true);
        if (!"client".equals(type)) {
            me.put("user_type", setupUserType);
        }
        account(domain, userId);
        pushUserState("USER_STATE_ONLINE");
    }

    private void requireUser() throws Fail {
        if (userId == null) {
            throw new Fail(2085, "not signed in");
        }
    }

    /** The user with this email, made on first mention. */
    private String user(String email) throws JSONException {
        String found = userByEmail(email);
        if (found != null) {
            return found;
        }
        String id = newId("U");
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        JSONObject u = props(id, "");
        u.put("id", id);
        u.put("user_id", id);
        u.put("email", email);
        u.put("display_email", email);
        u.put("first_name", name);
        u.put("last_name", "");
        u.put("name", name);
        u.put("user_type", 0);   // an internal user of the org
        u.put("created_time", now());
        orgMember(org(), id, 40);   // each user is a member of the one org
        return id;
    }

    private String org() {
        if (orgId == null) {
            orgId = newId("O");
            JSONObject o = props(orgId, "");
            putQuietly(o, "id", orgId);
            putQuietly(o, "name", "Org");
            putQuietly(o, "subscription_status", GROUP_TRIAL_SUBSCRIPTION);
        }
        return orgId;
    }

    private void updateMe(JSONObject data) throws Fail, JSONException {
        requireUser();
        JSONObject me = requireItem(userId, "");
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            me.put(k, data.get(k));
        }
        me.put("name", (me.optString("first_name") + " " + me.optString("last_name")).trim());
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_USER".equals(e.getValue().type)) {
                push(e.getKey(), obj("event", new JSONArray().put(obj("name", "USER_LOCAL_UPDATED"))));
            }
        }
    }

    /** The store is dropped: a device signed in to it is told at once that its session ended. */
    private void endSession() {
        if (userId != null && wrapper != null) {
            userId = null;
            pushUserState("USER_STATE_NONE");
            for (Runnable r : pending) {
                r.run();
            }
        }
        pending.clear();
    }

    private void checkPassword(String password) throws Fail {
        if (!password.equals(setupPassword)) {
            throw new Fail(400, "wrong password");
        }
    }

    /** The device's account of this server's user (made on first sign-in there), logged in. */
    private String account(String server, String uid) throws JSONException {
        for (String accountId : ids(DEVICE, "accounts")) {
            JSONObject a = items.get(key(accountId, ""));
            if (a.optString("domain").equals(server) && a.optString("user_id").equals(uid)) {
                a.put("status", "LOGGED_IN");
                return accountId;
            }
        }
        String accountId = newId("A");
        JSONObject a = props(accountId, "");
        a.put("__ref", key(uid, ""));
        a.put("id", accountId);
        a.put("domain", server == null ? "" : server);
        a.put("org_id", org());
        a.put("status", "LOGGED_IN");
        a.put("created_time", now());
        ids(DEVICE, "accounts").add(accountId);
        return accountId;
    }

    /** Signs a user of another server in there, as a further account of the device. */
    private Object addAccount(JSONObject data) throws Fail, JSONException {
        String server = data.optString("domain");
        String[] user = serverUsers.get(server);
        if (user == null || !signsIn(user, data)) {
            throw new Fail(401, "invalid user or password");
        }
        String uid = user(user[0]);
        JSONObject u = items.get(key(uid, ""));
        u.put("user_group_id", org());
        u.put("org_id", org());
        if (user.length > 2 && !user[2].isEmpty()) {   // their phone number
            u.put("phone_number", user[2]);
        }
        sessions.put(server, uid);
        return obj("account_id", account(server, uid));
    }

    /**
     * Mails a verification code to the set-up user's address, or to a new address (one no user has) of the
     * signed-in user's (sentCode reads the mailbox).
     */
    private void sendCode(String email) throws Fail {
        if (!email.equalsIgnoreCase(setupEmail) && (userId == null || email.isEmpty() || userByEmail(email) != null)) {
            throw new Fail(404, "no user with email " + email);
        }
        newCode(email);
    }

    private void checkCode(String email, String code) throws Fail {
        if (code.isEmpty() || !code.equals(codes.get(email.toLowerCase()))) {
            throw new Fail(400, "wrong verification code");
        }
    }

    private void pushUserState(String state) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_USER_STATE".equals(e.getValue().type)) {
                JSONObject d = obj("state", state);
                putQuietly(d, "user_id", userId == null ? "" : userId);
                withDetailCode(d);
                push(e.getKey(), d);
            }
        }
    }

    // ---- binders: conversations, members, feeds, comments, files, todos, flows ----

    private String createBinder(String name, List<String> memberUserIds, boolean conversation) throws JSONException, Fail {
        requireUser();
        String id = newId("B");
        JSONObject b = props(id, "");
        b.put("id", id);
        b.put("name", name);
        b.put("isconversation", conversation);
        b.put("created_time", now());
        b.put("updated_time", now());
        b.put("members_by_user", new JSONObject());
        b.put("user_boards", new JSONObject());
        String owner = addMember(id, userId, ACCESS_OWNER);
        b.put("owner", owner);
        for (String uid : memberUserIds) {
            if (!uid.equals(userId)) {
                addMember(id, uid, ACCESS_READ_WRITE);
            }
        }
        addFeed(id, FEED_BOARD_CREATE, null, null);
        return id;
    }

    private String addMember(String binderId, String uid, int access) throws JSONException {
        String memberId = newId("M");
        JSONObject m = props(binderId, memberId);
        m.put("__ref", key(uid, ""));
        m.put("access_type", access);
        m.put("created_time", now());
        m.put("board_user_group_id", org());   // the member's org (every user is of the one org), whose caps the binder's owner has
        JSONObject b = items.get(key(binderId, ""));
        b.getJSONObject("members_by_user").put(uid, memberId);
        listOp(binderId, "users", memberId, "ADD");
        b.put("total_members", ids(binderId, "users").size());
        b.put("members_count", ids(binderId, "users").size());
        // Each member gets a user board in their own timeline.
        String ubId = newId("UB");
        JSONObject ub = props(uid, ubId);
        ub.put("__ref", key(binderId, ""));
        ub.put("board_id", binderId);
        ub.put("inner_board_id", binderId);
        ub.put("is_owner", access == ACCESS_OWNER);
        ub.put("access_type", access);
        ub.put("created_time", now());
        ub.put("last_feed_timestamp", now());
        b.getJSONObject("user_boards").put(uid, ubId);
        listOp(uid, "boards", ubId, "ADD");
        if (b.optBoolean("is_meet")) {   // an invitee's or a joiner's meet
            listOp(uid, "meets", ubId, "ADD");
        }
        return memberId;
    }

    private Object createConversation(JSONObject data) throws JSONException, Fail {
        requireUser();
        List<String> members = new ArrayList<>();
        JSONArray emails = data.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            members.add(user(emails.getString(i)));
        }
        JSONArray userIds = data.optJSONArray("user_ids");
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            requireItem(userIds.getString(i), "");
            members.add(userIds.getString(i));
        }
        members.addAll(byUniqueIds(data));
        StringBuilder name = new StringBuilder();
        for (String uid : members) {
            if (!uid.equals(userId)) {   // named after the others, whether or not the creator is listed
                name.append(name.length() == 0 ? "" : ", ").append(items.get(key(uid, "")).optString("name"));
            }
        }
        return obj("id", userBoard(createBinder(name.toString(), members, true), userId));
    }

    private String userBoard(String binderId, String uid) {
        return items.get(key(binderId, "")).optJSONObject("user_boards").optString(uid);
    }

    /** The signed-in user's user board of a binder, or null when there is no such binder (or it was deleted) or no membership. */
    private Object myUserBoard(String binderId) throws Fail {
        requireUser();
        JSONObject b = items.get(key(binderId, ""));
        String ub = b == null || !b.has("user_boards") || b.optBoolean("is_deleted") ? "" : b.optJSONObject("user_boards").optString(userId);
        return ub.isEmpty() ? null : obj("id", ub);
    }

    /** The comment's own actor edits its text; its feed is pushed as updated. */
    private void updateComment(String binderId, JSONObject data) throws JSONException, Fail {
        JSONObject c = ownComment(binderId, data.optString("comment_id"));
        if (data.has("text")) {
            c.put("text", data.getString("text"));
        }
        if (data.has("rich_text")) {
            c.put("rich_text", data.getString("rich_text"));
            c.put("has_rich_text", !data.getString("rich_text").isEmpty());
        }
        if (data.optBoolean("is_update_url_preview")) {
            c.put("url_preview", data.optString("url_preview"));
        }
        if (data.optBoolean("is_delete_url_preview")) {   // the preview removed
            c.remove("url_preview");
        }
        c.put("is_modified", data.optBoolean("is_modified"));
        c.put("updated_time", now());
        listOp(binderId, "feeds", feedOf(binderId, data.optString("comment_id")), "UPDATE");
        replyChanged(binderId, data.optString("comment_id"), "UPDATE");   // a reply's thread is told too
    }

    /** The comment's own actor deletes it; its feed leaves the binder's feeds. */
    private void deleteComment(String binderId, String commentId) throws JSONException, Fail {
        ownComment(binderId, commentId).put("is_deleted", true);
        replyChanged(binderId, commentId, "DELETE");   // a reply leaves its thread too
        listOp(binderId, "comments", commentId, "DELETE");
        listOp(binderId, "feeds", feedOf(binderId, commentId), "DELETE");
        List<String> feeds = ids(binderId, "feeds");
        items.get(key(binderId, "")).put("last_feed", feeds.isEmpty() ? "" : feeds.get(feeds.size() - 1));
    }

    private JSONObject ownComment(String binderId, String commentId) throws Fail {
        JSONObject c = requireItem(binderId, commentId);
        if (!ids(binderId, "comments").contains(commentId)) {
            throw new Fail(404, "no such comment: " + commentId);
        }
        if (!self(binderId).equals(c.optString("actor"))) {
            throw new Fail(403, "not the comment's actor");
        }
        return c;
    }

    private String feedOf(String binderId, String commentId) {
        for (String feedId : ids(binderId, "feeds")) {
            if (commentId.equals(items.get(key(binderId, feedId)).optString("board_comment"))) {
                return feedId;
            }
        }
        return "";
    }

    /**
     * The signed-in user read all of one of their user boards; keeping the unread feed timestamp (keepMark), a board they
     * marked unread (its first_unread_feed_timestamp) keeps that mark and its unread count.
     */
    private void clearUnread(String userBoardId, boolean keepMark) throws JSONException, Fail {
        requireUser();
        JSONObject ub = requireItem(userId, userBoardId);
        if (!keepMark || ub.optLong("first_unread_feed_timestamp") == 0) {
            ub.put("feed_unread_count", 0);
            ub.put("first_unread_feed_timestamp", 0);   // none unread
        }
        JSONObject b = items.get(key(ub.getString("board_id"), ""));
        items.get(key(ub.getString("board_id"), b.getJSONObject("members_by_user").getString(userId))).put("last_accessed_time", now());
        listOp(userId, "boards", userBoardId, "UPDATE");
    }

    /** Each member with the time they read the feed, or 0 while they have not. */
    private Object readStatus(String binderId, String feedId) throws JSONException, Fail {
        JSONObject feed = requireItem(binderId, feedId);
        long created = feed.optLong("created_time");
        JSONArray members = new JSONArray();
        for (String memberId : ids(binderId, "users")) {
            // its sender read it as it was sent
            long read = memberId.equals(feed.optString("actor")) ? created
                    : items.get(key(binderId, memberId)).optLong("last_accessed_time");
            members.put(new JSONObject().put("boarduser_id", memberId).put("timestamp", String.valueOf(read >= created ? read : 0))
                    .put("is_exact_time", true));
        }
        return obj("members", members);
    }

    private int myAccess(String binderId) {
        return items.get(key(binderId, self(binderId))).optInt("access_type");
    }

    /** An owner or editor adds the users (by email, user id, unique id or team) not yet members; a feed names them. */
    private void invite(String binderId, JSONObject data) throws JSONException, Fail {
        if (myAccess(binderId) < ACCESS_READ_WRITE) {
            throw new Fail(403, "a viewer cannot invite");
        }
        List<String> uids = new ArrayList<>();
        for (String email : jsonStrings(data.optJSONArray("emails"))) {
            uids.add(user(email));
        }
        for (String uid : jsonStrings(data.optJSONArray("user_ids"))) {
            requireItem(uid, "");
            uids.add(uid);
        }
        uids.addAll(byUniqueIds(data));
        List<String> teamIds = jsonStrings(data.optJSONArray("team_ids"));
        for (String teamId : teamIds) {
            uids.addAll(teamUsers(teamId));
        }
        JSONObject byUser = items.get(key(binderId, "")).getJSONObject("members_by_user");
        if (items.get(key(binderId, "")).optBoolean("is_owner_delegate_enabled") && myAccess(binderId) != ACCESS_OWNER) {
            requestInvite(binderId, uids, data.optInt("access_type", ACCESS_READ_WRITE));
            return;
        }
        JSONArray added = new JSONArray();
        for (String uid : uids) {
            if (!byUser.has(uid)) {
                added.put(addMember(binderId, uid, data.optInt("access_type", ACCESS_READ_WRITE)));
            }
        }
        addTeams(binderId, teamIds, added, data.optInt("access_type", ACCESS_READ_WRITE));
        if (added.length() > 0) {
            addFeed(binderId, FEED_BOARD_INVITE, new JSONObject().put("effected_users", added), null);
        }
    }

    /**
     * With member approval on, another member's invite waits for the owner: a pending request (a delegate feed, status
     * 10) names the users as members-to-be.
     */
    private void requestInvite(String binderId, List<String> uids, int access) throws JSONException {
        JSONArray named = new JSONArray();
        for (String uid : uids) {
            String memberId = newId("M");
            props(binderId, memberId).put("__ref", key(uid, ""));
            named.put(memberId);
        }
        String feedId = newId("F");
        JSONObject fd = props(binderId, feedId);
        fd.put("type", FEED_BOARD_INVITE_PENDING);
        fd.put("status", 10);
        fd.put("actor", self(binderId));
        fd.put("board_id", binderId);
        fd.put("effected_users", named);
        fd.put("requested_user_ids", new JSONArray(uids));
        fd.put("requested_access_type", access);
        fd.put("created_time", now());
        JSONObject b = items.get(key(binderId, ""));
        b.put("pending_delegate_feed_count", b.optInt("pending_delegate_feed_count") + 1);
        listOp(binderId, "delegate_feeds", feedId, "ADD");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /** The owner approves (20: the users become members) or denies (30) a pending request. */
    private void decideRequest(String binderId, String feedId, int status) throws JSONException, Fail {
        JSONObject fd = requireItem(binderId, feedId);
        if (!ids(binderId, "delegate_feeds").contains(feedId) || fd.optInt("status") != 10) {
            throw new Fail(400, "no pending request: " + feedId);
        }
        if (myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the owner decides requests");
        }
        if (status != 20 && status != 30) {
            throw new Fail(400, "not a decision: " + status);
        }
        fd.put("status", status);
        fd.put("owner_delegate", self(binderId));
        JSONObject b = items.get(key(binderId, ""));
        b.put("pending_delegate_feed_count", b.optInt("pending_delegate_feed_count") - 1);
        if (status == 20) {
            JSONObject byUser = b.getJSONObject("members_by_user");
            JSONArray added = new JSONArray();
            for (String uid : jsonStrings(fd.getJSONArray("requested_user_ids"))) {
                if (!byUser.has(uid)) {
                    added.put(addMember(binderId, uid, fd.optInt("requested_access_type")));
                }
            }
            addFeed(binderId, FEED_BOARD_INVITE, new JSONObject().put("effected_users", added), null);
        }
        listOp(binderId, "delegate_feeds", feedId, "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /** A test's own invite by another member of the binder (the user with this email) of the users with these emails. */
    public static synchronized void inviteAs(String email, String binderId, String... emails) {
        as(email, core -> {
            core.invite(core.binder(binderId), obj("emails", new JSONArray(java.util.Arrays.asList(emails))));
            return null;
        });
    }

    /** A test's own change of a binder's setting (e.g. "is_owner_delegate_enabled", member approval). */
    public static synchronized void setBinderValue(String binderId, String name, Object value) {
        instance.put(binderId, "", name, value);
    }

    /** The owner removes members (by member id) other than themselves; a feed names them. */
    private void expel(String binderId, JSONObject data) throws JSONException, Fail {
        if (myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the owner removes members");
        }
        List<String> memberIds = data.has("user_id") ? jsonStrings(new JSONArray().put(data.getString("user_id")))
                : jsonStrings(data.optJSONArray("user_ids"));
        removeTeams(binderId, jsonStrings(data.optJSONArray("team_ids")), memberIds);
        JSONArray removed = new JSONArray();
        for (String memberId : memberIds) {
            if (!ids(binderId, "users").contains(memberId) || memberId.equals(self(binderId))) {
                throw new Fail(400, "not a member to remove: " + memberId);
            }
            removeMember(binderId, memberId);
            removed.put(memberId);
        }
        addFeed(binderId, FEED_BOARD_EXPEL, new JSONObject().put("effected_users", removed), null);
    }

    /** The owner hands the binder to another member and stays on as an editor. */
    private void setOwner(String binderId, String memberId) throws JSONException, Fail {
        if (myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the owner hands on the binder");
        }
        if (!ids(binderId, "users").contains(memberId)) {
            throw new Fail(404, "no such member: " + memberId);
        }
        items.get(key(binderId, self(binderId))).put("access_type", ACCESS_READ_WRITE);
        listOp(binderId, "users", self(binderId), "UPDATE");
        items.get(key(binderId, memberId)).put("access_type", ACCESS_OWNER);
        items.get(key(binderId, "")).put("owner", memberId);
        listOp(binderId, "users", memberId, "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /** The owner deletes the binder for all its members; another member leaves it. */
    private void deleteOrLeave(String binderId) throws JSONException, Fail {
        String me = self(binderId);
        if (myAccess(binderId) == ACCESS_OWNER) {
            deleteBinder(binderId);
        } else {
            addFeed(binderId, FEED_BOARD_LEAVE, null, null);
            removeMember(binderId, me);
        }
    }

    /** The member leaves the binder's members, and its user board leaves the user's timeline. */
    private void removeMember(String binderId, String memberId) throws JSONException {
        JSONObject b = items.get(key(binderId, ""));
        String uid = items.get(key(binderId, memberId)).getString("__ref").replace("|", "");
        listOp(binderId, "users", memberId, "DELETE");
        b.getJSONObject("members_by_user").remove(uid);
        b.put("total_members", ids(binderId, "users").size());
        b.put("members_count", ids(binderId, "users").size());
        Object ub = b.getJSONObject("user_boards").remove(uid);
        if (ub != null) {
            listOp(uid, "boards", (String) ub, "DELETE");
            meetBoardGone(uid, (String) ub);
        }
    }

    /** A test's own message from another member of the binder (the user with this email), as the server pushes it. */
    public static synchronized void postAs(String email, String binderId, String text) {
        as(email, core -> core.createComment(core.binder(binderId), obj("text", text)));
    }

    private void updateBinder(String binderId, JSONObject data) throws JSONException {
        JSONObject b = items.get(key(binderId, ""));
        for (String k : new String[]{"name", "description"}) {   // the description kept too
            if (data.has(k)) {
                b.put(k, data.getString(k));
            }
        }
        b.put("updated_time", now());
        boardChanged(binderId, "BOARD_UPDATED");
    }

    private Object createComment(String binderId, JSONObject data) throws JSONException, Fail {
        String text = data.optString("text");
        String richText = data.optString("rich_text");
        String path = data.optString("path");   // a voice message's recording
        if (text.isEmpty() && richText.isEmpty() && path.isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        String commentId = newComment(binderId, text, path, data.optLong("duration"));
        JSONObject c = items.get(key(binderId, commentId));
        c.put("rich_text", richText);
        c.put("has_rich_text", !richText.isEmpty());
        c.put("url_preview", data.optString("url_preview"));   // the preview the SDK built (none: "")
        listOp(binderId, "comments", commentId, "ADD");
        JSONObject feed = new JSONObject().put("board_comment", commentId).put("flow", thread(binderId, commentId, 10));
        // a voice message's feed under the id of the device's placeholder (upload_id)
        String feedId = addFeed(binderId, FEED_BOARD_COMMENT, feed, data.optString("upload_id", null));
        items.get(key(binderId, feed.getString("flow"))).put("base_object_feed", feedId);   // the thread follows its message
        mentionsOf(binderId, feedId, data.optJSONArray("mentioned_user_ids"));
        return obj("feed_id", feedId);
    }

    private Object createTodo(String binderId, JSONObject data) throws JSONException, Fail {
        String name = data.optString("name");
        if (name.isEmpty()) {
            throw new Fail(400, "empty todo name");
        }
        String todoId = newId("T");
        JSONObject t = props(binderId, todoId);
        t.put("name", name);
        t.put("note", data.optString("note"));
        t.put("creator", self(binderId));
        t.put("binder_id", binderId);
        // binder.model's TodoFactory makes a plain BinderTodo of this type; flows have none.
        t.put("todo_type", "old_todo");
        t.put("is_completed", false);
        t.put("created_time", now());
        t.put("updated_time", now());
        t.put("sequence", ids(binderId, "todos").size() + 1);
        t.put("order_number", String.valueOf(ids(binderId, "todos").size() + 1));   // last in the custom order
        t.put("is_server_todo", true);
        if (data.has("editable_editor_type")) {
            t.put("editable_editor_type", data.getInt("editable_editor_type"));
        }
        if (data.has("completable_editor_type")) {
            t.put("completable_editor_type", data.getInt("completable_editor_type"));
        }
        String feedId = addFeed(binderId, FEED_TODO_CREATE, new JSONObject().put("todo", todoId).put("is_todo_feed", true), null);
        t.put("base_object_feed", feedId);
        listOp(binderId, "todos", todoId, "ADD");
        return obj("todo_id", todoId);
    }

    private void updateTodo(String binderId, String todoId, JSONObject data) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, todoId);
        for (String k : new String[]{"name", "note", "is_completed", "due_date"}) {
            if (data.has(k)) {
                t.put(k, data.get(k));
            }
        }
        // TodoProfileInteractorImpl sends these under the names on the left; BinderTodo reads the right ones.
        String[][] sent = {{"is_complete", "is_completed"}, {"due_time", "due_date"}, {"is_favorite", "is_marked"},
                {"editable_editor_type", "editable_editor_type"}, {"completable_editor_type", "completable_editor_type"}};
        for (String[] k : sent) {
            if (data.has(k[0])) {
                t.put(k[1], data.get(k[0]));
            }
        }
        t.put("updated_time", now());
        listOp(binderId, "todos", todoId, "UPDATE");
        todoChanged(binderId, todoId, "TODO_UPDATED");
    }

    /** The todo's assignee is the binder's member of the user given (or that member item); none clears it. */
    private void assignTodo(String binderId, String todoId, JSONObject data) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, todoId);
        String uid = data.optString("assignee_user_id");
        String member = uid.isEmpty() ? data.optString("assignee_item_id")
                : items.get(key(binderId, "")).getJSONObject("members_by_user").optString(uid);
        if (!data.optString("team_id").isEmpty()) {   // a user of one of the binder's teams
            member = fromTeam(binderId, uid, data.getString("team_id"));
        }
        if (!uid.isEmpty() && member.isEmpty()) {
            throw new Fail(400, "not a member of " + binderId + ": " + uid);
        }
        if (member.isEmpty()) {
            t.remove("assignee");
        } else {
            t.put("assignee", member);
        }
        t.put("updated_time", now());
        listOp(binderId, "todos", todoId, "UPDATE");
        todoChanged(binderId, todoId, "TODO_UPDATED");
    }

    // ---- conversations: teams invited, invitations answered, stars, unread, voice messages, roles, covers ----

    /** The users of a team of the org; an unknown team is refused. */
    private List<String> teamUsers(String teamId) throws Fail {
        if (!ids(org(), "org_public_teams").contains(teamId)) {
            throw new Fail(404, "no such team: " + teamId);
        }
        return ids(teamId, "members");
    }

    /** Each team invited and not yet in is a member of its own (type 1, in "teams"); the members it brought in name it. */
    private void addTeams(String binderId, List<String> teamIds, JSONArray added, int access) throws JSONException, Fail {
        for (String teamId : teamIds) {
            if (!teamMember(binderId, teamId).isEmpty()) {
                continue;
            }
            String teamMember = newId("M");
            JSONObject t = props(binderId, teamMember);
            t.put("__ref", key(teamId, ""));
            t.put("member_type", 1);
            t.put("team_name", items.get(key(teamId, "")).getString("group_name"));   // the name its row (and an assignee) shows
            t.put("access_type", access);
            t.put("created_time", now());
            listOp(binderId, "teams", teamMember, "ADD");
            for (String memberId : jsonStrings(added)) {
                JSONObject m = items.get(key(binderId, memberId));
                if (teamUsers(teamId).contains(m.getString("__ref").replace("|", ""))) {
                    m.put("is_from_team", true);
                    m.put("teams", new JSONArray().put(teamId));
                }
            }
        }
    }

    /** The binder's member that is this team (invited to it), or "". */
    private String teamMember(String binderId, String teamId) {
        for (String teamMember : ids(binderId, "teams")) {
            if (key(teamId, "").equals(items.get(key(binderId, teamMember)).optString("__ref"))) {
                return teamMember;
            }
        }
        return "";
    }

    /** The binder's teams named (by their member ids) leave it, and with them the members they brought in. */
    private void removeTeams(String binderId, List<String> teamMembers, List<String> memberIds) throws Fail {
        for (String teamMember : teamMembers) {
            if (!ids(binderId, "teams").contains(teamMember)) {
                throw new Fail(400, "not a team to remove: " + teamMember);
            }
            String teamId = items.get(key(binderId, teamMember)).optString("__ref").replace("|", "");
            for (String memberId : ids(binderId, "users")) {
                if (jsonStrings(items.get(key(binderId, memberId)).optJSONArray("teams")).contains(teamId) && !memberIds.contains(memberId)) {
                    memberIds.add(memberId);
                }
            }
            listOp(binderId, "teams", teamMember, "DELETE");
        }
    }

    /**
     * A test's own invitation of the signed-in user by the user with this email (made if new) to a new group binder of
     * this name: the signed-in user's membership waits for their answer (status 10). Returns the binder's id.
     */
    public static synchronized String inviteMeAs(String email, String name) {
        String me = instance.userId;
        return as(email, core -> {
            String binderId = core.createBinder(name, new ArrayList<String>(), false);
            String memberId = core.addMember(binderId, me, ACCESS_READ_WRITE);
            core.items.get(key(binderId, memberId)).put("status", 10);
            core.items.get(key(me, core.userBoard(binderId, me))).put("status", 10);
            core.addFeed(binderId, FEED_BOARD_INVITE, new JSONObject().put("effected_users", new JSONArray().put(memberId)), null);
            return binderId;
        });
    }

    /** The signed-in user answers their pending invitation: accepted, they are a member; declined, they leave the binder. */
    private void answerInvitation(String binderId, boolean accept) throws JSONException, Fail {
        String ubId = userBoard(binderId, userId);
        JSONObject ub = items.get(key(userId, ubId));
        if (ub.optInt("status") != 10) {
            throw new Fail(400, "no pending invitation to " + binderId);
        }
        if (!accept) {
            removeMember(binderId, self(binderId));
            boardChanged(binderId, "BOARD_UPDATED");
            return;
        }
        ub.put("status", 0);
        items.get(key(binderId, self(binderId))).put("status", 0);
        listOp(userId, "boards", ubId, "UPDATE");
        listOp(binderId, "users", self(binderId), "UPDATE");
    }

    /** An org public board of the signed-in user starred or not (is_favorite), or read (accessed_time: its unread count cleared). */
    private void updateOrgPublicBoard(String objectId, String userBoardId, JSONObject data) throws JSONException, Fail {
        JSONObject ub = myItem(objectId, userBoardId, "boards");
        if (!boolValue(userId, userBoardId, "is_org_public_board")) {
            throw new Fail(400, "not an org public board: " + userBoardId);
        }
        if (data.has("is_favorite")) {
            ub.put("is_favorite", data.getBoolean("is_favorite"));
        }
        if (data.has("accessed_time")) {
            clearUnread(userBoardId, false);
        }
        listOp(userId, "boards", userBoardId, "UPDATE");
    }

    /** The signed-in user marks the binder unread from the feed of this sequence on: the others' feeds from it count as unread. */
    private void setFeedUnread(String binderId, long sequence) throws JSONException, Fail {
        List<String> feeds = ids(binderId, "feeds");
        int from = 0;
        while (from < feeds.size() && items.get(key(binderId, feeds.get(from))).optLong("feed_sequence") != sequence) {
            from++;
        }
        if (from == feeds.size()) {
            throw new Fail(404, "no feed of sequence " + sequence);
        }
        int unread = 0;
        for (String feedId : feeds.subList(from, feeds.size())) {
            unread += self(binderId).equals(items.get(key(binderId, feedId)).optString("actor")) ? 0 : 1;
        }
        String ubId = userBoard(binderId, userId);
        JSONObject ub = items.get(key(userId, ubId));
        ub.put("feed_unread_count", unread);
        ub.put("first_unread_feed_timestamp", items.get(key(binderId, feeds.get(from))).optLong("created_time"));
        listOp(userId, "boards", ubId, "UPDATE");
    }

    /**
     * A new comment of the signed-in user in the binder: its text and, a voice comment, its recording (the file at path,
     * its duration and size). Its id.
     */
    private String newComment(String binderId, String text, String path, long duration) throws JSONException, Fail {
        String commentId = newId("C");
        JSONObject c = props(binderId, commentId);
        c.put("text", text);
        if (!path.isEmpty()) {
            requireFile(path);
            c.put("has_media", true);
            c.put("media_path", path);
            c.put("media_duration", duration);
            c.put("media_size", new File(path).length());
        }
        c.put("actor", self(binderId));
        c.put("binder_id", binderId);
        c.put("created_time", now());
        c.put("updated_time", now());
        c.put("is_server_comment", true);
        return commentId;
    }

    /** The owner makes another member a viewer (100) or an editor (200); 300 hands the binder on to them. */
    private void changeRole(String binderId, String memberId, int access) throws JSONException, Fail {
        if (access == ACCESS_OWNER) {
            setOwner(binderId, memberId);
            return;
        }
        if (myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the owner changes roles");
        }
        if (!ids(binderId, "users").contains(memberId) || memberId.equals(self(binderId))) {
            throw new Fail(400, "not a member whose role to change: " + memberId);
        }
        if (access != 100 && access != ACCESS_READ_WRITE) {
            throw new Fail(400, "not a role: " + access);
        }
        items.get(key(binderId, memberId)).put("access_type", access);
        String uid = items.get(key(binderId, memberId)).getString("__ref").replace("|", "");
        items.get(key(uid, userBoard(binderId, uid))).put("access_type", access);
        listOp(binderId, "users", memberId, "UPDATE");
        listOp(uid, "boards", userBoard(binderId, uid), "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /** A test's own change, by the binder's owner (the user with this email), of the signed-in user's role (100 a viewer). */
    public static synchronized void changeMyRoleAs(String email, String binderId, int access) {
        String me = instance.userId;
        as(email, core -> {
            core.changeRole(binderId, core.items.get(key(binderId, "")).getJSONObject("members_by_user").getString(me), access);
            return null;
        });
    }

    /** An owner or editor sets the binder's cover: the picture is kept as its cover, under the name given. */
    private void updateCover(String binderId, JSONObject data) throws JSONException, Fail {
        if (myAccess(binderId) < ACCESS_READ_WRITE) {
            throw new Fail(403, "a viewer cannot change the cover");
        }
        requireFile(data.optString("cover_path"));
        JSONObject b = items.get(key(binderId, ""));
        b.put("cover_path", data.getString("cover_path"));
        b.put("cover_name", data.optString("cover_name"));
        b.put("has_cover", true);
        b.put("updated_time", now());
        userBoardsOp(binderId, "boards", "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    // ---- a todo's comments, deletes, order, copies and attachments ----

    /** The binder's listed (not deleted) todo, or with flow its pure flow (a todo of no todo_type). */
    private JSONObject listedTodo(String binderId, String todoId, boolean flow) throws Fail {
        JSONObject t = items.get(key(binderId, todoId));
        if (t == null || !ids(binderId, "todos").contains(todoId) || flow == t.has("todo_type")) {
            throw new Fail(404, "no todo " + todoId + " in " + binderId);
        }
        return t;
    }

    /**
     * The binder's member of a user of one of its teams; one who is in the binder only through the team becomes a member
     * from it (is_from_team, its teams).
     */
    private String fromTeam(String binderId, String uid, String teamId) throws JSONException, Fail {
        if (teamMember(binderId, teamId).isEmpty() || !teamUsers(teamId).contains(uid)) {
            throw new Fail(400, "not a user of a team " + teamId + " of " + binderId + ": " + uid);
        }
        String member = items.get(key(binderId, "")).getJSONObject("members_by_user").optString(uid);
        if (member.isEmpty()) {
            member = addMember(binderId, uid, ACCESS_READ_WRITE);
            items.get(key(binderId, member)).put("is_from_team", true).put("teams", new JSONArray().put(teamId));
        }
        return member;
    }

    /** A text or voice comment on the todo: listed in its comments and, by its feed (605), in its activities and the binder's feeds. */
    private Object commentOnTodo(String binderId, String todoId, JSONObject data) throws JSONException, Fail {
        JSONObject t = listedTodo(binderId, todoId, false);
        String path = data.optString("path");
        if (path.isEmpty() && data.optString("text").trim().isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        String commentId = newComment(binderId, data.optString("text"), path, data.optLong("duration"));
        items.get(key(binderId, commentId)).put("todo", todoId);
        listOp(binderId + "/" + todoId, "todo_comments", commentId, "ADD");
        String feedId = addFeed(binderId, FEED_TODO_COMMENT, new JSONObject().put("todo", todoId).put("is_todo_feed", true).put("todo_comment", commentId), null);
        listOp(binderId + "/" + todoId, "todo_activities", feedId, "ADD");
        mentionsOf(binderId, feedId, data.optJSONArray("mentioned_user_ids"));
        t.put("comment_count", ids(binderId + "/" + todoId, "todo_comments").size());
        todoChanged(binderId, todoId, "TODO_UPDATED");
        return obj("item_id", commentId);
    }

    /** A todo's comment that only its own actor edits or deletes. */
    private JSONObject ownTodoComment(String binderId, String commentId) throws Fail {
        JSONObject c = items.get(key(binderId, commentId));
        if (c == null || !ids(binderId + "/" + c.optString("todo"), "todo_comments").contains(commentId)) {
            throw new Fail(404, "no such todo comment: " + commentId);
        }
        if (!self(binderId).equals(c.optString("actor"))) {
            throw new Fail(403, "not the comment's actor");
        }
        return c;
    }

    /** The feed (in the todo's activities) that tells of the comment. */
    private String todoCommentFeed(String binderId, String todoId, String commentId) {
        for (String feedId : ids(binderId + "/" + todoId, "todo_activities")) {
            if (commentId.equals(items.get(key(binderId, feedId)).optString("todo_comment"))) {
                return feedId;
            }
        }
        return "";
    }

    /** The comment's actor edits its text; its feed is pushed as updated. */
    private void updateTodoComment(String binderId, String commentId, JSONObject data) throws JSONException, Fail {
        JSONObject c = ownTodoComment(binderId, commentId);
        if (data.optString("text").trim().isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        c.put("text", data.getString("text"));
        c.put("is_modified", data.optBoolean("is_modified"));
        c.put("updated_time", now());
        String todoId = c.getString("todo");
        String feedId = todoCommentFeed(binderId, todoId, commentId);
        listOp(binderId + "/" + todoId, "todo_comments", commentId, "UPDATE");
        listOp(binderId + "/" + todoId, "todo_activities", feedId, "UPDATE");
        listOp(binderId, "feeds", feedId, "UPDATE");
    }

    /** The comment's actor deletes it; its feed leaves the todo's activities and the binder's feeds. */
    private void deleteTodoComment(String binderId, String todoId, String commentId) throws JSONException, Fail {
        JSONObject c = ownTodoComment(binderId, commentId);
        if (!todoId.equals(c.optString("todo"))) {
            throw new Fail(404, "not a comment of " + todoId);
        }
        c.put("is_deleted", true);
        String feedId = todoCommentFeed(binderId, todoId, commentId);
        listOp(binderId + "/" + todoId, "todo_comments", commentId, "DELETE");
        listOp(binderId + "/" + todoId, "todo_activities", feedId, "DELETE");
        listOp(binderId, "feeds", feedId, "DELETE");
        List<String> feeds = ids(binderId, "feeds");
        items.get(key(binderId, "")).put("last_feed", feeds.isEmpty() ? "" : feeds.get(feeds.size() - 1));
        items.get(key(binderId, todoId)).put("comment_count", ids(binderId + "/" + todoId, "todo_comments").size());
        todoChanged(binderId, todoId, "TODO_UPDATED");
    }

    /** An editor or the owner deletes a todo (or a pure flow): it leaves the binder's todos, its details are told; a todo's feeds give way to one of its delete. */
    private void deleteTodo(String binderId, String todoId, boolean flow) throws JSONException, Fail {
        JSONObject t = listedTodo(binderId, todoId, flow);
        if (myAccess(binderId) < ACCESS_READ_WRITE) {
            throw new Fail(403, "a viewer cannot delete a todo");
        }
        t.put("is_deleted", true);
        t.put("updated_time", now());
        listOp(binderId, "todos", todoId, "DELETE");
        if (!flow) {   // its feeds leave the chat, which tells of the delete
            for (String feedId : new ArrayList<>(ids(binderId, "feeds"))) {
                if (todoId.equals(items.get(key(binderId, feedId)).optString("todo"))) {
                    listOp(binderId, "feeds", feedId, "DELETE");
                }
            }
            addFeed(binderId, FEED_TODO_DELETE, new JSONObject().put("activity_todo", todoId), null);
        }
        if (flow) {
            flowChanged(binderId, todoId, "FLOW_DELETED");
        } else {
            todoChanged(binderId, todoId, "TODO_DELETED");
        }
    }

    /** The todo moves before another (none: to the end); each todo's order_number follows the new order. */
    private void reorderTodo(String binderId, String todoId, String beforeId) throws Fail {
        if (!ids(binderId, "todos").contains(todoId) || (!beforeId.isEmpty() && !ids(binderId, "todos").contains(beforeId))) {
            throw new Fail(404, "no todo " + todoId + " or " + beforeId + " in " + binderId);
        }
        List<String> order = ids(binderId, "todos");
        order.remove(todoId);
        order.add(beforeId.isEmpty() ? order.size() : order.indexOf(beforeId), todoId);
        for (int i = 0; i < order.size(); i++) {
            put(binderId, order.get(i), "order_number", String.valueOf(i + 1));
            listOp(binderId, "todos", order.get(i), "UPDATE");
        }
    }

    /** A copy of the todo (name, note, due date, flag, editing rules, attachments) in another binder the user edits. */
    private Object copyTodo(String binderId, String todoId, String dest) throws JSONException, Fail {
        JSONObject t = listedTodo(binderId, todoId, false);
        if (myAccess(dest) < ACCESS_READ_WRITE) {
            throw new Fail(403, "a viewer cannot add todos to " + dest);
        }
        String copy = ((JSONObject) createTodo(dest, t)).getString("todo_id");
        for (String k : new String[]{"due_date", "is_marked"}) {
            put(dest, copy, k, t.opt(k));
        }
        for (String refId : ids(binderId + "/" + todoId, "todo_references")) {
            for (String fileId : ids(binderId + "/" + refId, "reference_files")) {
                sameFileIn(binderId, fileId, dest);
                addTodoReference(dest, copy, fileId);
            }
        }
        return obj("todo_id", copy);
    }

    /** The binder's files and pages named become attachments (references) of the todo. */
    private void attachToTodo(String binderId, String todoId, JSONObject data) throws JSONException, Fail {
        listedTodo(binderId, todoId, false);
        List<String> attached = jsonStrings(data.optJSONArray("files"));
        attached.addAll(jsonStrings(data.optJSONArray("pages")));
        if (attached.isEmpty()) {
            throw new Fail(400, "no files or pages to attach");
        }
        for (String id : attached) {
            requireItem(binderId, id);
        }
        for (String id : attached) {
            addTodoReference(binderId, todoId, id);
        }
        listOp(binderId, "todos", todoId, "UPDATE");
        todoChanged(binderId, todoId, "TODO_UPDATED");
    }

    /** A reference of the todo to the file or page (of the same binder); the todo lists it in todo_references. */
    private void addTodoReference(String binderId, String todoId, String fileId) throws JSONException {
        reference(binderId, todoId, "todo_references", fileId);
        items.get(key(binderId, todoId)).put("has_references", true);
    }

    /** The todo's attachments named are removed from it. */
    private void detachFromTodo(String binderId, String todoId, List<String> refIds) throws JSONException, Fail {
        JSONObject t = listedTodo(binderId, todoId, false);
        List<String> refs = ids(binderId + "/" + todoId, "todo_references");
        if (refIds.isEmpty() || !refs.containsAll(refIds)) {
            throw new Fail(404, "no such attachment of " + todoId + ": " + refIds);
        }
        for (String refId : refIds) {
            items.get(key(binderId, refId)).put("is_deleted", true);
            listOp(binderId + "/" + todoId, "todo_references", refId, "DELETE");
        }
        t.put("todo_references", new JSONArray(refs));
        t.put("has_references", !refs.isEmpty());
        listOp(binderId, "todos", todoId, "UPDATE");
        todoChanged(binderId, todoId, "TODO_UPDATED");
    }

    // ---- actions: transactions (approvals, acknowledgements, file requests), their steps and flows ----

    /** Only the owner deletes a binder (e.g. an action's draft binder); it is dropped as dropBinder drops one. */
    private void deleteBinder(String binderId) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (!self(binderId).equals(b.optString("owner"))) {
            throw new Fail(403, "only the owner deletes " + binderId);
        }
        dropBinder(binderId);
    }

    private Object createTransaction(String binderId, JSONObject data) throws JSONException, Fail {
        JSONArray steps = data.optJSONArray("steps");
        if (data.optString("title").trim().isEmpty() || steps == null || steps.length() == 0) {
            throw new Fail(400, "a transaction needs a title and steps");
        }
        return obj("transaction_id", addTransaction(binderId, data, steps));
    }

    /** A copy of a transaction in another binder of the user's; the steps given get the assignees given. */
    private Object copyTransaction(String binderId, JSONObject data) throws JSONException, Fail {
        String txnId = data.optString("transaction_id");
        JSONObject t = requireItem(binderId, txnId);
        String dest = binder(data.optString("to_board_id"));
        JSONObject assignees = new JSONObject();
        JSONArray given = data.optJSONArray("steps");
        for (int i = 0; given != null && i < given.length(); i++) {
            assignees.put(given.getJSONObject(i).getString("step_id"), given.getJSONObject(i).optString("assignee_user_id"));
        }
        JSONArray steps = new JSONArray();
        for (String stepId : ids(binderId + "/" + txnId, "steps")) {
            JSONObject st = items.get(key(binderId, stepId));
            steps.put(new JSONObject().put("assignee_user_id", assignees.optString(stepId, st.optString("assignee_user_id")))
                    .put("actions", st.optString("actions")).put("action_style", st.opt("action_style"))
                    .put("order_number", st.optString("order_number")));
        }
        String copy = addTransaction(dest, t, steps);
        copyReferences(binderId, txnId, dest, copy);
        return obj("transaction_id", copy);
    }

    /** The transaction with its steps (a list of its own), its flow and its feed in the binder. */
    private String addTransaction(String binderId, JSONObject data, JSONArray steps) throws JSONException {
        String txnId = newId("TX");
        JSONObject t = props(binderId, txnId);
        for (String k : new String[]{"title", "sub_title", "type", "expiration_date"}) {
            if (data.has(k)) {
                t.put(k, data.get(k));
            }
        }
        t.put("status", 10);   // open
        t.put("creator", self(binderId));
        t.put("created_time", now());
        t.put("updated_time", now());
        t.put("sequence", ids(binderId, "transactions").size() + 1);
        JSONObject members = items.get(key(binderId, "")).getJSONObject("members_by_user");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String stepId = newId("ST");
            JSONObject st = props(binderId, stepId);
            String uid = step.optString("assignee_user_id");
            st.put("assignee_user_id", uid);
            if (members.has(uid)) {
                st.put("assignee", members.getString(uid));
            }
            st.put("actions", step.optString("actions"));
            Object style = step.opt("action_style");   // sent as 0 (buttons) or 10 (checkbox); read as its name
            st.put("action_style", style instanceof Number ? (((Number) style).intValue() == 10 ? "checkbox" : "button") : style);
            st.put("order_number", step.optString("order_number", String.valueOf(i + 1)));
            st.put("status", 0);
            st.put("sequence", i + 1);
            listOp(binderId + "/" + txnId, "steps", stepId, "ADD");
        }
        String flowId = newId("FL");
        JSONObject fl = props(binderId, flowId);
        fl.put("base_object", txnId);
        fl.put("base_object_type", 80);
        fl.put("board_id", binderId);
        fl.put("creator", self(binderId));
        fl.put("created_time", now());
        fl.put("updated_time", now());
        t.put("flow", flowId);
        listOp(binderId, "transactions", txnId, "ADD");
        addFeed(binderId, FEED_TRANSACTION_CREATE, new JSONObject().put("transaction", txnId).put("flow", flowId), null);
        return txnId;
    }

    /** The step's assignee acts on it (status 20 done/approved, 30 declined); the last one closes the transaction. */
    private void submitStep(String binderId, String txnId, JSONObject data) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, txnId);
        String stepId = data.optString("step_id");
        if (!ids(binderId + "/" + txnId, "steps").contains(stepId)) {
            throw new Fail(404, "no step " + stepId + " in " + txnId);
        }
        JSONObject st = items.get(key(binderId, stepId));
        if (t.optInt("status") != 10 || st.optInt("status") >= 20) {
            throw new Fail(400, "the step is closed");
        }
        if (!self(binderId).equals(st.optString("assignee"))) {
            throw new Fail(403, "the step is not assigned to you");
        }
        st.put("status", data.optInt("status", 20));
        st.put("click_btn_id", data.optString("btn_id"));
        st.put("updated_time", now());
        boolean open = false;
        for (String id : ids(binderId + "/" + txnId, "steps")) {
            open |= items.get(key(binderId, id)).optInt("status") < 20;
        }
        if (!open) {
            t.put("status", 30);
        }
        t.put("updated_time", now());
        listOp(binderId + "/" + txnId, "steps", stepId, "UPDATE");
        listOp(binderId, "transactions", txnId, "UPDATE");
        transactionBoardChanged(binderId);
        flowChanged(binderId, t.optString("flow"), "FLOW_UPDATED");   // the transaction's flow changed
        addFeed(binderId, FEED_TRANSACTION_ASSIGNEE_SUBMIT,
                new JSONObject().put("transaction", txnId).put("flow", t.optString("flow")), null);
    }

    // ---- a transaction deleted, a step reopened, its due date changed, its references removed ----

    /** The creator deletes an open transaction with its thread: its feeds leave the binder and a feed tells of it. */
    private void deleteTransaction(String binderId, String txnId) throws JSONException, Fail {
        JSONObject t = ownOpenTransaction(binderId, txnId);
        t.put("is_deleted", true);
        listOp(binderId, "transactions", txnId, "DELETE");
        for (String feedId : new ArrayList<>(ids(binderId, "feeds"))) {
            if (txnId.equals(items.get(key(binderId, feedId)).optString("transaction"))) {
                listOp(binderId, "feeds", feedId, "DELETE");
            }
        }
        addFeed(binderId, FEED_TRANSACTION_DELETE, new JSONObject().put("title", t.optString("title"))
                .put("transaction_type", t.optInt("type")), null);
        transactionBoardChanged(binderId);
        items.get(key(binderId, t.optString("flow"))).put("is_deleted", true);   // its thread goes with it
        flowChanged(binderId, t.optString("flow"), "FLOW_DELETED");
    }

    /** The creator changes an open transaction's due date (expiration_date; 0: none). */
    private void setExpiration(String binderId, String txnId, long date) throws JSONException, Fail {
        JSONObject t = ownOpenTransaction(binderId, txnId);
        t.put("expiration_date", date);
        t.put("updated_time", now());
        transactionChanged(binderId, txnId);
    }

    /** A transaction of the binder that the signed-in user created and that is still open. */
    private JSONObject ownOpenTransaction(String binderId, String txnId) throws Fail {
        JSONObject t = requireItem(binderId, txnId);
        if (!ids(binderId, "transactions").contains(txnId)) {
            throw new Fail(404, "no transaction " + txnId);
        }
        if (!self(binderId).equals(t.optString("creator"))) {
            throw new Fail(403, "not the creator of " + txnId);
        }
        if (t.optInt("status") >= 30) {
            throw new Fail(400, "the transaction is closed");
        }
        return t;
    }

    /** A member with a step of the transaction (its creator too) reopens a step done: it waits for its assignee again. */
    private void reopenStep(String binderId, String txnId, String stepId) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, txnId);
        if (!ids(binderId + "/" + txnId, "steps").contains(stepId)) {
            throw new Fail(404, "no step " + stepId + " in " + txnId);
        }
        boolean mine = self(binderId).equals(t.optString("creator"));
        for (String id : ids(binderId + "/" + txnId, "steps")) {
            mine |= self(binderId).equals(items.get(key(binderId, id)).optString("assignee"));
        }
        if (!mine) {
            throw new Fail(403, "not a party of " + txnId);
        }
        JSONObject st = items.get(key(binderId, stepId));
        if (st.optInt("status") < 20) {
            throw new Fail(400, "the step is open");
        }
        st.put("status", 0);
        st.remove("click_btn_id");
        st.put("updated_time", now());
        t.put("status", 10);
        t.put("updated_time", now());
        listOp(binderId + "/" + txnId, "steps", stepId, "UPDATE");
        transactionChanged(binderId, txnId);
        addFeed(binderId, FEED_TRANSACTION_STEP_REOPEN, new JSONObject().put("transaction", txnId).put("flow", t.optString("flow")), null);
    }

    /** References of the transaction removed by the member who attached them or by its creator. */
    private void deleteTransactionReferences(String binderId, String txnId, JSONArray refIds) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, txnId);
        for (String refId : jsonStrings(refIds)) {
            if (!ids(binderId + "/" + txnId, "transaction_references").contains(refId)) {
                throw new Fail(404, "no reference " + refId + " of " + txnId);
            }
            if (!self(binderId).equals(items.get(key(binderId, refId)).optString("creator")) && !self(binderId).equals(t.optString("creator"))) {
                throw new Fail(403, "not the reference's creator: " + refId);
            }
        }
        for (String refId : jsonStrings(refIds)) {
            items.get(key(binderId, refId)).put("is_deleted", true);
            listOp(binderId + "/" + txnId, "transaction_references", refId, "DELETE");
        }
        t.put("transaction_references", new JSONArray(ids(binderId + "/" + txnId, "transaction_references")));
        transactionChanged(binderId, txnId);
    }

    /**
     * Another member's act: the user with this email submits their open step of the transaction with this button (null:
     * the step's primary button), as SUBMIT_TRANSCATION_STEP does.
     */
    public static synchronized void submitStepAs(String email, String binderId, String txnId, String buttonId) {
        as(email, core -> {
            for (String stepId : core.ids(binderId + "/" + txnId, "steps")) {
                JSONObject st = core.items.get(key(binderId, stepId));
                String button = buttonId != null ? buttonId : primaryButton(st);
                if (button != null && core.self(binderId).equals(st.optString("assignee")) && st.optInt("status") < 20) {
                    core.submitStep(binderId, txnId, new JSONObject().put("step_id", stepId).put("btn_id", button));
                    return null;
                }
            }
            throw new IllegalStateException("no open step of " + email + " in " + txnId);
        });
    }

    /**
     * The integration of creatorEmail, a member of the binder, posts a transaction of its own (type 0) into it, done
     * (status 30), its state worded by the integration (display_status: text and style); returns its id.
     */
    public static synchronized String postDoneTransactionAs(String creatorEmail, String binderId, String title,
                                                           String statusText, String style) {
        return as(creatorEmail, core -> {
            String txnId = core.addTransaction(binderId, new JSONObject().put("type", 0).put("title", title), new JSONArray());
            JSONObject t = core.items.get(key(binderId, txnId));
            t.put("status", 30);
            t.put("display_status", new JSONObject().put("text", statusText).put("style", style).toString());
            return txnId;
        });
    }

    /** The id of the step's primary button (its first), or null. */
    private static String primaryButton(JSONObject step) throws JSONException {
        JSONArray actions = new JSONArray(step.optString("actions", "[]"));
        for (int i = 0; i < actions.length(); i++) {
            if (actions.getJSONObject(i).optBoolean("primary")) {
                return actions.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    /** The transaction changed: its binder's list, the workflow lists and its flow's watchers are told. */
    private void transactionChanged(String binderId, String txnId) {
        listOp(binderId, "transactions", txnId, "UPDATE");
        transactionBoardChanged(binderId);
        flowChanged(binderId, items.get(key(binderId, txnId)).optString("flow"), "FLOW_UPDATED");
    }

    /**
     * A PNG of the initials, white on grey, kept as a file as the core keeps it (one per test JVM: a file drawn by
     * another run, under another graphics mode, may be blank); its path.
     */
    private static String initialsAvatar(String initials) {
        File png = new File(System.getProperty("java.io.tmpdir"), "core-stand-in-avatar-" + ProcessHandle.current().pid()
                + "-" + Math.abs(initials.hashCode()) + ".png");
        if (!png.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.GRAY);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(initials.toUpperCase(), 48, 62, paint);
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return png.getPath();
    }

    private Object flowOf(String binderId, String itemId) throws Fail {
        String flowId = requireItem(binderId, itemId).optString("flow");
        if (flowId.isEmpty()) {
            throw new Fail(404, "no flow of " + itemId);
        }
        return obj("flow_id", flowId);
    }

    /**
     * A test's own workflow transaction, as an integration of creatorEmail's posts one: a binder of its own
     * (is_transaction) with the signed-in user in it, the transaction shown by its card list view (custom_data's
     * listview) and one step for assigneeEmail, or for the signed-in user when null; it joins the members'
     * transaction_boards. Returns the binder id. filter (JSON, or null) holds the values the transaction list filters
     * by (custom_data's filter: sub_category, beneficiary, currency, due_date, amount).
     */
    public static synchronized String addWorkflowTransaction(String creatorEmail, String assigneeEmail, String cardListView, String filter) {
        String me = instance.userId;
        return as(creatorEmail, core -> {
            String assignee = assigneeEmail == null ? me : core.user(assigneeEmail);
            List<String> members = new ArrayList<>();
            members.add(me);
            if (!assignee.equals(me)) {
                members.add(assignee);
            }
            String binderId = core.createBinder("", members, false);
            core.items.get(key(binderId, "")).put("is_transaction", true);
            JSONArray actions = new JSONArray().put(new JSONObject().put("id", "Button1").put("style", "branding")
                    .put("text", "Approve").put("feed_msg", "Approved").put("primary", true));
            JSONArray steps = new JSONArray().put(new JSONObject().put("assignee_user_id", assignee)
                    .put("actions", actions.toString()).put("action_style", 0).put("order_number", "1"));
            String txnId = core.addTransaction(binderId, new JSONObject().put("type", 0), steps);
            core.items.get(key(binderId, txnId)).put("custom_data", new JSONObject().put("listview", cardListView)
                    .putOpt("filter", filter == null ? null : new JSONObject(filter)).toString());
            core.userBoardsOp(binderId, "transaction_boards", "ADD");
            return binderId;
        });
    }

    /** Tells the subscriptions to this todo (SUBSCRIBE_BOARD_TODO) of a change. */
    private void todoChanged(String binderId, String todoId, String event) {
        itemEvent("SUBSCRIBE_BOARD_TODO", binderId, todoId, event);
    }

    /** Each member's user board of the binder, in that member's list given (their timeline's "boards", ...), is told of the operation. */
    private void userBoardsOp(String binderId, String list, String operation) {
        JSONObject ubs = items.get(key(binderId, "")).optJSONObject("user_boards");
        for (Iterator<String> it = ubs.keys(); it.hasNext(); ) {
            String uid = it.next();
            listOp(uid, list, ubs.optString(uid), operation);
        }
    }

    /** Tells the subscriptions of this type to the binder's item (a todo, a thread, a page) of the event. */
    private void itemEvent(String type, String binderId, String itemId, String event) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            Sub sub = e.getValue();
            if (type.equals(sub.type) && binderId.equals(sub.objectId) && itemId.equals(sub.itemId)) {
                push(e.getKey(), obj("event", new JSONArray().put(obj("name", event))));
            }
        }
    }

    private Object createFile(String binderId, String folderId, JSONObject data, JSONObject options) throws JSONException, Fail {
        String path = data.optString("path");
        boolean whiteboard = "whiteboard".equals(data.optString("type"));   // a blank page of the size given
        if (path.isEmpty() && data.optString("url").isEmpty() && !whiteboard) {
            throw new Fail(400, "no file to upload");
        }
        String fileId = data.optString("upload_file_id", newId("FILE"));
        String name = data.optString("name");
        if (name.isEmpty()) {
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        if (path.startsWith("content://")) {   // a picked document: the core reads it through the descriptor the wrapper opens
            path = localCopy(path, fileId);
        }
        String resourceId = whiteboard ? "" : newId("R");
        if (!whiteboard) {
            JSONObject r = props(binderId, resourceId);
            r.put("name", name);
            r.put("content_path", path);
            r.put("content_length", new java.io.File(path).length());
            r.put("content_type", java.net.URLConnection.guessContentTypeFromName(name));   // as the server types an upload (none: unknown)
            r.put("resource_file", fileId);
            r.put("is_sync_to_server", true);
        }
        // the converted pages and their sizes: a whiteboard's, a PDF's own pages, else one page of an image's own
        // size or a letter page
        int[][] sizes = whiteboard ? new int[][]{{data.optInt("width"), data.optInt("height")}} : pdfPageSizes(name, path);
        // their type (binder.model Constants.BinderPageType): the kind the request names, else a PDF's, an image's or
        // (a document the stand-in does not convert) not supported; what the device draws: a PDF page's own PDF, a picture
        int pageType = PAGE_TYPES.optInt(data.optString("type"), sizes != null ? 50 : 1);
        List<String> vectors = sizes != null && !whiteboard ? pdfPageVectors(path, fileId) : new ArrayList<String>();
        if (sizes == null) {
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, bounds);
            sizes = new int[][]{{bounds.outWidth > 0 ? bounds.outWidth : 612, bounds.outHeight > 0 ? bounds.outHeight : 792}};
            pageType = bounds.outWidth > 0 && pageType == 1 ? 10 : pageType;
        }
        List<String> pageIds = new ArrayList<>();
        for (int[] size : sizes) {
            String pageId = newId("P");
            JSONObject p = props(binderId, pageId);
            p.put("file", fileId);
            p.put("name", name);
            p.put("page_number", pageIds.size() + 1);
            p.put("page_type", pageType);
            p.put("url", data.optString("url"));   // a web clip's address (none: "")
            p.put("has_thumbnail", pageType == 50 || pageType == 10);   // a converted page has its thumbnail
            if (pageIds.size() < vectors.size()) {
                p.put("vector_path", vectors.get(pageIds.size()));
            } else if (pageType == 10) {
                p.put("background_path", path);
            }
            p.put("created_time", now());
            p.put("width", size[0]);
            p.put("height", size[1]);
            pageIds.add(pageId);
        }
        String pageId = pageIds.get(0);
        JSONObject f = props(binderId, fileId);
        f.put("name", name);
        f.put("board_id", binderId);
        f.put("creator", self(binderId));
        f.put("first_page", pageId);
        f.put("original_resource", resourceId);
        f.put("page_count", pageIds.size());
        f.put("total_page_count", pageIds.size());
        f.put("converted_page_count", pageIds.size());
        f.put("sequence", ids(binderId, "files").size() + 1);
        f.put("created_time", now());
        f.put("updated_time", now());
        f.put("parent", folderId);
        for (String id : pageIds) {
            listOp(binderId, "pages", id, "ADD");
            listOp(folderScope(binderId, "pages", fileId), "pages", id, "ADD");
        }
        listOp(folderScope(binderId, "files", folderId), "files", fileId, "ADD");
        String flowId = fileThreads(binderId, fileId);
        // the file is told of while it uploads, then as the server's (as the core reports an upload)
        pending.add(() -> putQuietly(f, "is_server_file", true));
        listOp(folderScope(binderId, "files", folderId), "files", fileId, "UPDATE");
        if (options == null || !options.optBoolean("supress_feed")) {
            JSONObject feed = new JSONObject().put("file", fileId).put("file_name", name).put("flow", flowId)
                    .put("files", new JSONArray().put(fileId)).put("files_count", 1).put("first_page", pageId);
            addFeed(binderId, FEED_PAGES_CREATE, feed, data.optString("upload_id", null));
        }
        pageExtras(binderId, fileId, data);
        return obj("file_id", fileId);
    }

    // ---- folders, and files renamed and deleted ----

    /** A folder's files and sub-folders are listed under "binder/folder"; the root's under the binder itself. */
    private static String folderScope(String objectId, String property, String folderId) {
        boolean inFolder = ("files".equals(property) || "folders".equals(property)) && !folderId.isEmpty();
        // a transaction's steps and references are lists of the transaction
        inFolder |= ("steps".equals(property) || "transaction_references".equals(property)) && !folderId.isEmpty();
        // a transaction reference's files
        inFolder |= "reference_files".equals(property) && !folderId.isEmpty();
        // a page's annotations are a list of the page
        inFolder |= "elements".equals(property) && !folderId.isEmpty();
        // a file's pages, a signature file's signees, a signee's fields
        inFolder |= ("pages".equals(property) || "signee".equals(property)) && !folderId.isEmpty();
        // a flow's activities: its replies
        inFolder |= "activities".equals(property) && !folderId.isEmpty();
        // a thread's references (its attached files)
        inFolder |= "references".equals(property) && !folderId.isEmpty();
        // a page's comments and the comments pinned on it
        inFolder |= ("page_comments".equals(property) || "page_position_comments".equals(property)) && !folderId.isEmpty();
        // a todo's activities (its comments' feeds), comments and attachments
        inFolder |= property.startsWith("todo_") && !folderId.isEmpty();
        return inFolder ? objectId + "/" + folderId : objectId;
    }

    private void deleteElements(String binderId, String pageId, JSONArray elementIds) throws JSONException, Fail {
        for (int i = 0; elementIds != null && i < elementIds.length(); i++) {
            requireItem(binderId, elementIds.getString(i)).put("is_deleted", true);
            listOp(folderScope(binderId, "elements", pageId), "elements", elementIds.getString(i), "DELETE");
        }
    }

    // ---- e-sign: a signature file is a copy of a file's pages, with signees and the fields each one fills ----

    private static final int SIGN_PREPARING = 10;
    private static final int SIGN_IN_PROGRESS = 20;
    private static final int SIGN_DECLINED = 40;

    private Object createSignature(String binderId, JSONObject data) throws JSONException, Fail {
        JSONObject original = requireItem(binderId, data.optString("original_file"));
        String name = data.optString("new_file_name", original.optString("name"));
        String signatureId = newId("S");
        JSONObject sf = props(binderId, signatureId);
        sf.put("name", name);
        sf.put("file_name", name);
        sf.put("creator", self(binderId));
        sf.put("board_id", binderId);
        sf.put("status", SIGN_PREPARING);
        sf.put("created_time", now());
        sf.put("updated_time", now());
        sf.put("sequence", ids(binderId, "signatures").size() + 1);   // as the library counts its use
        for (String fromId : ids(folderScope(binderId, "pages", data.optString("original_file")), "pages")) {   // each of its pages
            JSONObject from = items.get(key(binderId, fromId));
            String pageId = newId("P");
            JSONObject p = props(binderId, pageId);
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, from.get(k));
            }
            p.put("file", signatureId);
            listOp(folderScope(binderId, "pages", signatureId), "pages", pageId, "ADD");
        }
        listOp(binderId, "signatures", signatureId, "ADD");
        return obj("signature_id", signatureId);
    }

    /** Signees by user id or e-mail; the signed-in user's own is the file's my_signee. */
    private void createSignees(String binderId, String signatureId, JSONArray signees) throws JSONException, Fail {
        for (int i = 0; signees != null && i < signees.length(); i++) {
            addSignee(binderId, signatureId, signer(signees.getJSONObject(i)));
        }
        signatureChanged(binderId, signatureId);
    }

    private String signer(JSONObject who) throws JSONException, Fail {
        String uid = who.has("user_id") ? who.getString("user_id") : user(who.optString("email"));
        requireItem(uid, "");
        return uid;
    }

    private String addSignee(String binderId, String signatureId, String uid) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        String signeeId = newId("SG");
        JSONObject sg = props(binderId, signeeId);
        sg.put("actor", items.get(key(binderId, "")).getJSONObject("members_by_user").optString(uid));
        sg.put("current_signature", signatureId);
        sg.put("is_submitted", false);
        sg.put("elements_count", 0);
        sg.put("created_time", now());
        if (uid.equals(userId)) {
            sf.put("my_signee", signeeId);
        }
        listOp(folderScope(binderId, "signee", signatureId), "signee", signeeId, "ADD");
        return signeeId;
    }

    /** The user's signee of the signature file. */
    private String signee(String binderId, String signatureId, String uid) throws Fail {
        requireItem(binderId, signatureId);
        String member = items.get(key(binderId, "")).optJSONObject("members_by_user").optString(uid);
        for (String signeeId : ids(folderScope(binderId, "signee", signatureId), "signee")) {
            if (!member.isEmpty() && member.equals(items.get(key(binderId, signeeId)).optString("actor"))) {
                return signeeId;
            }
        }
        throw new Fail(404, "no signee " + uid + " of " + signatureId);
    }

    private void assignField(String binderId, String elementId, String signeeId) throws JSONException, Fail {
        JSONObject e = requireItem(binderId, elementId);
        JSONObject sg = requireItem(binderId, signeeId);
        e.put("element_signature_signee", signeeId);
        e.put("is_assigned_to_me", signeeId.equals(items.get(key(binderId, sg.getString("current_signature")))
                .optString("my_signee")));
        sg.put("elements_count", sg.optInt("elements_count") + 1);
        listOp(folderScope(binderId, "elements", signeeId), "elements", elementId, "ADD");
    }

    /** Sends the file for signing. */
    private void startSignature(String binderId, String signatureId) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        if (ids(folderScope(binderId, "signee", signatureId), "signee").isEmpty()) {
            throw new Fail(400, "no signees");
        }
        sf.put("status", SIGN_IN_PROGRESS);
        signatureChanged(binderId, signatureId);
    }

    /** The signed-in signee declines: the file is void for everyone, with their reason kept. */
    private void declineSignature(String binderId, String signatureId, String message) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        if (sf.optBoolean("is_deleted")) {
            throw new Fail(400, "item object not found");   // the message the apps tell a deleted file by
        }
        String mine = sf.optString("my_signee");
        if (mine.isEmpty() || sf.optInt("status") != SIGN_IN_PROGRESS) {
            throw new Fail(403, "not a signee of " + signatureId + " in progress");
        }
        items.get(key(binderId, mine)).put("msg", message);
        sf.put("status", SIGN_DECLINED);
        signatureChanged(binderId, signatureId);
    }

    private void signatureChanged(String binderId, String signatureId) throws JSONException {
        items.get(key(binderId, signatureId)).put("updated_time", now());
        listOp(binderId, "signatures", signatureId, "UPDATE");
    }

    /** An annotation (a shape, a text, ...) drawn on a page, kept as the SVG tag the page view made. */
    private Object createElement(String binderId, String pageId, JSONObject data) throws JSONException, Fail {
        JSONObject page = requireItem(binderId, pageId);
        if (data.optString("svg_tag").isEmpty()) {
            throw new Fail(400, "empty svg tag");
        }
        keepResources(page, data);   // an image, stamp or audio annotation's picture or sound
        String elementId = newId("E");
        JSONObject e = props(binderId, elementId);
        e.put("svg_tag", data.getString("svg_tag"));
        e.put("svg_tag_type", data.optInt("type"));
        e.put("creator", self(binderId));
        e.put("page", pageId);
        e.put("created_time", now());
        e.put("updated_time", now());
        page.put("elements_count", ids(folderScope(binderId, "elements", pageId), "elements").size() + 1);
        listOp(folderScope(binderId, "elements", pageId), "elements", elementId, "ADD");
        return obj("item_id", elementId);
    }

    private Object createFolder(String binderId, String parentId, String name) throws JSONException, Fail {
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty folder name");
        }
        if (!parentId.isEmpty()) {
            requireItem(binderId, parentId);
        }
        String folderId = newId("FO");
        JSONObject fo = props(binderId, folderId);
        fo.put("name", name);
        fo.put("parent", parentId);
        fo.put("folder_type", 0);
        fo.put("sequence", lastId);
        fo.put("created_time", now());
        fo.put("updated_time", now());
        listOp(folderScope(binderId, "folders", parentId), "folders", folderId, "ADD");
        return obj("folder_id", folderId);
    }

    private void renameFile(String binderId, String fileId, String name) throws JSONException, Fail {
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty file name");
        }
        JSONObject f = requireItem(binderId, fileId);
        f.put("name", name);
        f.put("updated_time", now());
        listOp(folderScope(binderId, "files", f.optString("parent")), "files", fileId, "UPDATE");
    }

    private void deleteFolder(String binderId, String folderId) throws JSONException, Fail {
        JSONObject fo = requireItem(binderId, folderId);
        fo.put("is_deleted", true);
        listOp(folderScope(binderId, "folders", fo.optString("parent")), "folders", folderId, "DELETE");
    }

    private void deleteFiles(String binderId, JSONArray fileIds) throws JSONException, Fail {
        for (int i = 0; fileIds != null && i < fileIds.length(); i++) {
            JSONObject f = requireItem(binderId, fileIds.getString(i));
            if (f.optBoolean("is_deleted")) {
                throw new Fail(404, "file deleted: " + fileIds.getString(i));
            }
        }
        for (int i = 0; fileIds != null && i < fileIds.length(); i++) {
            JSONObject f = items.get(key(binderId, fileIds.getString(i)));
            f.put("is_deleted", true);
            listOp(folderScope(binderId, "files", f.optString("parent")), "files", fileIds.getString(i), "DELETE");
        }
    }

    // ---- pages renamed and turned, folders renamed, page comments and pins, annotations edited ----

    /** binder.model.Constants.BinderFeedType.FEED_PAGES_COMMENT: a comment on a page. */
    private static final int FEED_PAGES_COMMENT = 260;

    /** A page of the binder; another item is not found. */
    private JSONObject page(String binderId, String pageId) throws Fail {
        JSONObject p = requireItem(binderId, pageId);
        if (!p.has("page_type")) {
            throw new Fail(404, "no page " + pageId);
        }
        return p;
    }

    /** The server renames a folder; a blank name is refused. */
    private void renameFolder(String binderId, String folderId, String name) throws JSONException, Fail {
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty folder name");
        }
        JSONObject fo = requireItem(binderId, folderId);
        if (!fo.has("folder_type") || fo.optBoolean("is_deleted")) {
            throw new Fail(404, "no folder " + folderId);
        }
        fo.put("name", name);
        fo.put("updated_time", now());
        listOp(folderScope(binderId, "folders", fo.optString("parent")), "folders", folderId, "UPDATE");
    }

    /**
     * The server renames a page (new_name; a blank one is refused) or turns it by the degrees given (rotate: the pager
     * and the files tab send 90 a turn); its file's and the binder's page lists and the page's own watchers are told.
     */
    private void updatePage(String binderId, String pageId, JSONObject data) throws JSONException, Fail {
        JSONObject p = page(binderId, pageId);
        if (data.has("new_name")) {
            if (data.optString("new_name").trim().isEmpty()) {
                throw new Fail(400, "empty page name");
            }
            p.put("name", data.getString("new_name"));
        }
        if (data.has("rotate")) {
            p.put("rotate", ((p.optLong("rotate") + data.optLong("rotate")) % 360 + 360) % 360);
        }
        p.put("updated_time", now());
        listOp(binderId, "pages", pageId, "UPDATE");
        listOp(folderScope(binderId, "pages", p.optString("file")), "pages", pageId, "UPDATE");
        pageEvent(binderId, pageId, "PAGE_UPDATED");
    }

    /**
     * The server keeps a comment on a page: a reply in the page's thread (or, with original_comment, in a pinned
     * comment's), told by a feed that reads it as page_comment; or, with index_x and index_y, pinned at that spot of
     * the page, numbered on it and with a thread of its own. A voice comment carries its recording (path, duration).
     * One with neither text nor recording is refused.
     */
    private Object pageComment(String binderId, String pageId, JSONObject data) throws JSONException, Fail {
        JSONObject page = page(binderId, pageId);
        String text = data.optString("text");
        String path = data.optString("path");
        if (text.isEmpty() && path.isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        if (!path.isEmpty()) {
            path = keptCopy(path);
        }
        boolean pinned = data.has("index_x");
        String commentId = newComment(binderId, text, path, data.optLong("duration"));
        JSONObject c = items.get(key(binderId, commentId));
        c.put("page", pageId);
        JSONObject feed = obj("first_page", pageId);
        if (pinned) {
            c.put("index_x", data.optInt("index_x"));
            c.put("index_y", data.optInt("index_y"));
            page.put("position_comments_numbered", page.optInt("position_comments_numbered") + 1);
            c.put("position_comment_index", page.getInt("position_comments_numbered"));
            page.put("position_comments_count", page.optInt("position_comments_count") + 1);
            feed.put("flow", thread(binderId, commentId, 30)).put("page_position_comment", commentId).put("is_position_comment", true);
        } else {
            String flowId = requireItem(binderId, data.optString("original_comment", pageId)).optString("flow");
            requireItem(binderId, flowId);
            c.put("flow", flowId);
            if (!data.has("original_comment")) {   // the page counts the comments of its own thread
                page.put("comments_count", page.optInt("comments_count") + 1);
            }
            feed.put("flow", flowId).put("page_comment", commentId).put("is_flow_reply", true);
        }
        String list = pinned ? "page_position_comments" : "page_comments";
        listOp(folderScope(binderId, list, pageId), list, commentId, "ADD");
        String feedId = addFeed(binderId, FEED_PAGES_COMMENT, feed, null);
        c.put("feed", feedId);
        if (!pinned) {
            threadChanged(binderId, c.getString("flow"), feedId, "ADD", 1);
        }
        JSONObject out = obj("feed_id", feedId);
        out.put("item_id", commentId);
        out.put("comment_id", commentId);
        return out;
    }

    /** The comment's own actor edits its text, or moves it on the page (index_x, index_y). */
    private void updatePageComment(String binderId, String commentId, JSONObject data) throws JSONException, Fail {
        JSONObject c = ownPageComment(binderId, commentId);
        for (String k : new String[]{"text", "index_x", "index_y"}) {
            if (data.has(k)) {
                c.put(k, data.get(k));
            }
        }
        c.put("is_modified", c.optBoolean("is_modified") || data.optBoolean("is_modified"));
        c.put("updated_time", now());
        pageCommentChanged(binderId, c, commentId, "UPDATE");
    }

    /** The comment's own actor deletes it from the page; its feed leaves the binder's feeds and its thread. */
    private void deletePageComment(String binderId, String pageId, String commentId) throws JSONException, Fail {
        JSONObject c = ownPageComment(binderId, commentId);
        if (!pageId.equals(c.optString("page"))) {
            throw new Fail(404, "no comment " + commentId + " on page " + pageId);
        }
        c.put("is_deleted", true);
        JSONObject page = items.get(key(binderId, pageId));
        if (c.has("index_x") || c.getString("flow").equals(page.optString("flow"))) {
            String count = c.has("index_x") ? "position_comments_count" : "comments_count";
            page.put(count, page.optInt(count) - 1);
        }
        pageCommentChanged(binderId, c, commentId, "DELETE");
        List<String> feeds = ids(binderId, "feeds");
        items.get(key(binderId, "")).put("last_feed", feeds.isEmpty() ? "" : feeds.get(feeds.size() - 1));
    }

    /** A comment on a page (or pinned on it) that the signed-in user made; another's is not theirs to change. */
    private JSONObject ownPageComment(String binderId, String commentId) throws Fail {
        JSONObject c = requireItem(binderId, commentId);
        String list = c.has("index_x") ? "page_position_comments" : "page_comments";
        if (!ids(folderScope(binderId, list, c.optString("page")), list).contains(commentId)) {
            throw new Fail(404, "no such page comment: " + commentId);
        }
        if (!self(binderId).equals(c.optString("actor"))) {
            throw new Fail(403, "not the comment's actor");
        }
        return c;
    }

    /** Tells the page's comment list, the binder's feeds and (a comment in a thread) its thread of the change. */
    private void pageCommentChanged(String binderId, JSONObject c, String commentId, String operation) throws JSONException, Fail {
        boolean pinned = c.has("index_x");
        String list = pinned ? "page_position_comments" : "page_comments";
        listOp(folderScope(binderId, list, c.getString("page")), list, commentId, operation);
        listOp(binderId, "feeds", c.getString("feed"), operation);
        if (!pinned) {
            threadChanged(binderId, c.getString("flow"), c.getString("feed"), operation, "DELETE".equals(operation) ? -1 : 0);
        }
    }

    /** A reply added to, edited in or taken from a thread: its count, its activities and its watchers (FLOW_UPDATED). */
    private void threadChanged(String binderId, String flowId, String feedId, String operation, int added) throws JSONException, Fail {
        JSONObject fl = requireItem(binderId, flowId);
        fl.put("total_comments", fl.optInt("total_comments") + added);
        fl.put("updated_time", now());
        listOp(folderScope(binderId, "activities", flowId), "activities", feedId, operation);
        flowChanged(binderId, flowId, "FLOW_UPDATED");
    }

    /** The server keeps an annotation's new SVG tag (moved, resized or edited) and the pictures or sounds it names. */
    private Object updateElement(String binderId, String elementId, JSONObject data) throws JSONException, Fail {
        JSONObject e = requireItem(binderId, elementId);
        if (!e.has("svg_tag") || e.optBoolean("is_deleted")) {
            throw new Fail(404, "no annotation " + elementId);
        }
        if (data.optString("svg_tag").isEmpty()) {
            throw new Fail(400, "empty svg tag");
        }
        keepResources(requireItem(binderId, e.getString("page")), data);
        e.put("svg_tag", data.getString("svg_tag"));
        e.put("updated_time", now());
        listOp(folderScope(binderId, "elements", e.getString("page")), "elements", elementId, "UPDATE");
        return obj("item_id", elementId);
    }

    /**
     * An annotation's pictures or sounds: a copy of each file (resource_paths) kept with its page under the name its
     * SVG tag links it by (resource_names), as GET_RESOURCE_PATH reads them back.
     */
    private static void keepResources(JSONObject page, JSONObject data) throws JSONException, Fail {
        JSONArray names = data.optJSONArray("resource_names");
        JSONArray paths = data.optJSONArray("resource_paths");
        int count = names == null ? 0 : names.length();
        if (count != (paths == null ? 0 : paths.length())) {
            throw new Fail(400, "not one resource name for each path");
        }
        String[] kept = new String[count];
        for (int i = 0; i < count; i++) {
            kept[i] = keptCopy(paths.getString(i));
        }
        for (int i = 0; i < count; i++) {
            page.put("resource_" + names.getString(i), kept[i]);
        }
    }

    /** The server's own copy of a file uploaded with a request, where the SDK finds what it stores (binder.data). */
    private static String keptCopy(String path) throws Fail {
        requireFile(path);
        try {
            File store = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "binder.data/core-stand-in");
            store.mkdirs();
            File copy = File.createTempFile("res", "-" + new File(path).getName(), store);
            java.nio.file.Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (IOException e) {
            throw new Fail(400, "cannot read " + path + ": " + e);
        }
    }

    private Object createFlow(String binderId, JSONObject data) throws JSONException, Fail {
        String flowId = newId("FL");
        JSONObject fl = props(binderId, flowId);
        fl.put("name", data.optString("name"));
        fl.put("note", data.optString("note"));
        fl.put("board_id", binderId);   // the binder BinderFlow.getBinderId reads
        fl.put("creator", self(binderId));
        fl.put("is_completed", false);
        fl.put("created_time", now());
        fl.put("updated_time", now());
        // Flows are listed with the todos.
        listOp(binderId, "todos", flowId, "ADD");
        return obj("flow_id", flowId);
    }

    private String scheduleMeet(JSONObject data) throws JSONException, Fail {
        String binderId = createBinder(data.optString("topic"), new ArrayList<String>(), false);
        JSONObject b = items.get(key(binderId, ""));
        b.put("is_meet", true);
        listOp(userId, "meets", userBoard(binderId, userId), "ADD");   // the scheduler's meets list
        b.put("meet_topic", data.optString("topic"));
        b.put("rrule", data.optString("rrule"));   // its repeat (RFC 5545), empty for a single meet
        b.put("is_recurring_meet", !data.optString("rrule").isEmpty());
        b.put("meet_agenda", data.optString("agenda"));
        b.put("meet_timezone", data.optString("timezone"));
        b.put("scheduled_start_time", data.optLong("scheduled_start_time"));
        b.put("scheduled_end_time", data.optLong("scheduled_end_time"));
        b.put("meet_session_key", String.valueOf(100000000L + lastId));
        setReminder(b, data);
        meetOptions(binderId, data);
        postMeet(binderId, FEED_SESSION_SCHEDULE);
        return binderId;
    }

    /** The user's meets, or those starting within [from, to] when both are given, and those in progress. */
    private Object meets(long from, long to) throws JSONException, Fail {
        requireUser();
        List<String> chosen = new ArrayList<>();
        for (String ubId : ids(userId, "boards")) {
            long start = longValue(userId, ubId, "scheduled_start_time");
            boolean inProgress = boolValue(userId, ubId, "is_meet_started") && !boolValue(userId, ubId, "is_meet_ended");
            if (boolValue(userId, ubId, "is_recurring_meet") && from > 0 && to > 0 && !inProgress) {
                chosen.addAll(occurrences(ubId, from, to));   // a series, by its occurrences
                continue;
            }
            if (boolValue(userId, ubId, "is_meet") && (from <= 0 || to <= 0 || (start >= from && start <= to) || inProgress)) {
                chosen.add(ubId);
            }
        }
        return obj("meets", idObjects(chosen));
    }

    // ---- meet sessions: a meet is a binder with is_meet; who is in it are its rosters ----

    /** Starts the meet binder given (a scheduled meet of the user's), or a new one; the starter is its host. */
    private Object startMeet(JSONObject data) throws JSONException, Fail {
        String binderId = data.optString("board_id");
        if (binderId.isEmpty()) {
            binderId = createBinder(data.optString("topic"), new ArrayList<String>(), false);
            JSONObject b = items.get(key(binderId, ""));
            b.put("is_meet", true);
            listOp(userId, "meets", userBoard(binderId, userId), "ADD");   // the starter's meets list
            b.put("meet_topic", data.optString("topic"));
            b.put("meet_session_key", String.valueOf(100000000L + lastId));
        } else if (!items.get(key(binder(binderId), "")).optBoolean("is_meet")) {
            throw new Fail(400, "not a meet: " + binderId);
        }
        JSONObject b = items.get(key(binderId, ""));
        if (b.optBoolean("is_meet_ended")) {
            throw new Fail(MEET_ENDED, "meet ended");
        }
        b.put("is_meet_started", true);
        b.put("meet_start_time", now());
        b.put("meet_host", userId);
        b.put("topic", b.optString("meet_topic"));   // the names a MeetBinderObject (a ring of another account's) reads
        b.put("meet_key", b.getString("meet_session_key"));
        for (String conf : new String[]{"audio", "video"}) {   // the media servers of the meet's conferences
            b.put(conf + "_conf_id", b.getString("meet_session_key"));
            b.put(conf + "_conf_token", newId("TOKEN"));
            b.put(conf + "_conf_server_url", "https://" + conf + ".core-stand-in.local");
        }
        desktopShareConf(b);
        meetOptions(binderId, data);
        if (b.optBoolean("auto_recording")) {   // recorded from its start
            b.put("recording_status", 10);
            b.put("recording_url", "https://" + domain + "/recording/" + b.getString("meet_session_key"));
        }
        postMeet(binderId, FEED_SESSION_START);
        return joinMeet(binderId, b.optString("meet_password"));
    }

    /** The signed-in user enters a started meet (becoming a member of it) as a roster. */
    private Object joinMeet(String binderId, String password) throws JSONException, Fail {
        requireUser();
        JSONObject b = items.get(key(binderId, ""));
        if (b.optBoolean("is_meet_ended")) {
            throw new Fail(MEET_ENDED, "meet ended");
        }
        if (!b.optBoolean("is_meet_started")) {
            throw new Fail(412, "meet not started");
        }
        if (!b.optString("meet_password").equals(password)) {
            throw new Fail(MEET_WRONG_PASSWORD, "wrong meet password");
        }
        JSONObject joined = b.optJSONObject("rosters_by_user");
        if (b.optBoolean("is_locked") && !userId.equals(b.optString("meet_host")) && (joined == null || !joined.has(userId))) {
            throw new Fail(403, "the meet is locked");   // a locked meet takes no new joiner
        }
        if (!b.getJSONObject("members_by_user").has(userId)) {
            addMember(binderId, userId, ACCESS_READ_WRITE);
        }
        JSONObject rosters = b.optJSONObject("rosters_by_user");
        if (rosters == null) {
            rosters = new JSONObject();
            b.put("rosters_by_user", rosters);
        }
        if (!rosters.has(userId)) {
            String rosterId = newId("RO");
            JSONObject r = props(binderId, rosterId);
            r.put("__ref", key(userId, ""));
            r.put("id", rosterId);
            r.put("is_host", userId.equals(b.optString("meet_host")));
            r.put("isonline", true);
            r.put("invite_response", ROSTER_JOINED);
            if (userId.equals(b.optString("meet_host"))) {
                b.put("host_roster", rosterId);
                meetBoardsChanged(binderId);   // the host is in it
            }
            rosters.put(userId, rosterId);
            listOp(binderId, "rosters", rosterId, "ADD");
        }
        JSONObject out = obj("board_id", binderId);
        out.put("meet_key", b.getString("meet_session_key"));
        return out;
    }

    private void leaveMeet(String binderId) throws Fail {
        requireUser();
        JSONObject rosters = items.get(key(binderId, "")).optJSONObject("rosters_by_user");
        if (rosters == null || !rosters.has(userId)) {
            throw new Fail(404, "not in the meet");
        }
        listOp(binderId, "rosters", (String) rosters.remove(userId), "DELETE");
        if (userId.equals(items.get(key(binderId, "")).optString("meet_host"))) {
            meetBoardsChanged(binderId);   // the host left it
        }
    }

    /** Only the host ends a meet; everyone in it is told. */
    private void endMeet(String binderId) throws JSONException, Fail {
        requireUser();
        JSONObject b = items.get(key(binderId, ""));
        if (!userId.equals(b.optString("meet_host"))) {
            throw new Fail(403, "only the host ends the meet");
        }
        b.put("is_meet_ended", true);
        b.put("meet_end_time", now());
        b.remove("rosters_by_user");   // its roster list stays as the record of who was in it
        boardChanged(binderId, "MEET_ENDED");
        meetJoinStatus(binderId, obj("name", "MEET_ENDED"));
        meetBoardsChanged(binderId);   // its host is no longer in it
    }

    /** Each member's user board of the meet changed (its host came or left, it ended); their lists are told. */
    private void meetBoardsChanged(String binderId) {
        JSONObject userBoards = items.get(key(binderId, "")).optJSONObject("user_boards");
        for (Iterator<String> uids = userBoards.keys(); uids.hasNext(); ) {
            String uid = uids.next();
            for (String list : new String[]{"meets", "boards"}) {
                if (ids(uid, list).contains(userBoards.optString(uid))) {
                    listOp(uid, list, userBoards.optString(uid), "UPDATE");
                }
            }
        }
    }

    /** Invitees by email or user id become members of the meet; each gets it in their timeline. */
    private void inviteToMeet(String binderId, JSONObject data) throws JSONException, Fail {
        List<String> invitees = new ArrayList<>();
        JSONArray emails = data.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            invitees.add(user(emails.getString(i)));
        }
        JSONArray userIds = data.optJSONArray("user_ids");
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            requireItem(userIds.getString(i), "");
            invitees.add(userIds.getString(i));
        }
        invitees.addAll(meetInvitees(binderId, data));   // by unique id, team or phone number
        JSONObject members = items.get(key(binderId, "")).getJSONObject("members_by_user");
        for (String uid : invitees) {
            if (!members.has(uid)) {
                addMember(binderId, uid, ACCESS_READ_WRITE);
            }
        }
    }

    /**
     * A test's own meet of another user (hostEmail) in progress, to which the signed-in user (if any) is invited;
     * returns its meet key.
     */
    public static synchronized String startMeetOf(String hostEmail, String topic) {
        String me = instance.userId;
        return as(hostEmail, core -> {
            JSONObject started = (JSONObject) core.startMeet(obj("topic", topic));
            if (me != null) {
                core.inviteToMeet(started.getString("board_id"), obj("user_ids", new JSONArray().put(me)));
            }
            return started.getString("meet_key");
        });
    }

    /** A test's own end, by its host (hostEmail), of a meet startMeetOf started. */
    public static synchronized void endMeetOf(String hostEmail, String meetKey) {
        as(hostEmail, core -> {
            core.endMeet(core.meetByKey(meetKey));
            return null;
        });
    }

    /**
     * The invitees' answers to a meet, as their user boards hold them (none yet: 0): to the occurrence of a recurring
     * meet that the asker's user board (userboard_id) is, where one was answered alone; with ignore_dismiss, the
     * answer a dismissal (30) covers.
     */
    private Object rsvps(String binderId, JSONObject data) throws JSONException {
        JSONArray userIds = data.optJSONArray("user_ids");
        JSONObject userBoards = items.get(key(binderId, "")).getJSONObject("user_boards");
        String asked = data.optString("userboard_id");
        String occurrence = items.containsKey(key(userId, asked)) && boolValue(binderId, "", "is_recurring_meet")
                ? String.valueOf(longValue(userId, asked, "scheduled_start_time")) : "";
        JSONArray out = new JSONArray();
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            String uid = userIds.getString(i);
            if (userBoards.has(uid)) {
                JSONObject ub = items.get(key(uid, userBoards.getString(uid)));
                JSONObject answers = ub.optJSONObject("rsvp_occurrences");
                int status = answers != null && answers.has(occurrence) ? answers.getInt(occurrence) : ub.optInt("rsvp_status");
                if (data.optBoolean("ignore_dismiss") && status == 30) {
                    status = ub.optInt("rsvp_status_ignore_dismiss");
                }
                out.put(obj("user_id", uid).put("rsvp_status", status));
            }
        }
        return obj("rsvps", out);
    }

    /** The signed-in user's answer to a meet's invitation (rsvp) or to its ring (aosm); the ringers watching hear it. */
    private void updateRsvp(String binderId, JSONObject data) throws JSONException {
        String ubId = userBoard(binderId, userId);
        int status = data.optInt("rsvp_status");
        if (!data.optBoolean("is_aosm") && boolValue(binderId, "", "is_recurring_meet")) {   // a series' answer
            JSONObject answers = items.get(key(userId, ubId)).optJSONObject("rsvp_occurrences");
            if (!data.has("rrule") && data.has("dtstart")) {   // one occurrence (its start) answered alone
                answers = answers == null ? new JSONObject() : answers;
                items.get(key(userId, ubId)).put("rsvp_occurrences", answers.put(data.getString("dtstart"), status));
                String occurrence = ubId + "_" + data.getString("dtstart");
                if (items.containsKey(key(userId, occurrence))) {
                    items.get(key(userId, occurrence)).put("rsvp_status", status);
                    listOp(userId, "meets", occurrence, "UPDATE");
                }
                meetJoinStatus(binderId, obj("name", "MEET_RSVP_STATUS_UPDATED").put("rsvp_status", status));
                return;
            }
            items.get(key(userId, ubId)).remove("rsvp_occurrences");   // the whole series answered
        }
        items.get(key(userId, ubId)).put(data.optBoolean("is_aosm") ? "aosm_status" : "rsvp_status", status);
        if (!data.optBoolean("is_aosm") && status != 30) {   // the answer itself, a dismissal (30) aside
            items.get(key(userId, ubId)).put("rsvp_status_ignore_dismiss", status);
        }
        listOp(userId, "meets", ubId, "UPDATE");   // the user's meets list (RETRIEVE_LIST "meets"): their meet boards
        listOp(userId, "boards", ubId, "UPDATE");
        meetJoinStatus(binderId, obj("name", "MEET_RSVP_STATUS_UPDATED").put("rsvp_status", status));
    }

    private void meetJoinStatus(String binderId, JSONObject event) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_MEET_JOIN_STATUS".equals(e.getValue().type) && binderId.equals(e.getValue().objectId)) {
                push(e.getKey(), obj("event", new JSONArray().put(event)));
            }
        }
    }

    private String meetByKey(String meetKey) throws Fail {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (!meetKey.isEmpty() && e.getKey().endsWith("|")
                    && meetKey.equals(e.getValue().optString("meet_session_key"))) {
                return e.getKey().substring(0, e.getKey().length() - 1);
            }
        }
        throw new Fail(404, "no meet " + meetKey);
    }

    /**
     * Property values by name, as the downloads ask for them (a resource's content_path is its file); one the item
     * does not have (e.g. an org's logo never set) has nothing to download.
     */
    private Object properties(String objectId, String itemId, JSONArray names) throws Fail, JSONException {
        requireItem(objectId, itemId);
        JSONObject out = new JSONObject();
        for (int i = 0; names != null && i < names.length(); i++) {
            out.put(names.getString(i), stringValue(objectId, itemId, names.getString(i)));
            if (out.getString(names.getString(i)).isEmpty()) {
                throw new Fail(404, "nothing to download: " + names.getString(i));
            }
        }
        return out;
    }

    /** Adds a feed to the binder, then tells the binder's timeline entries it changed. */
    private String addFeed(String binderId, int type, JSONObject extra, String feedId) throws JSONException {
        if (feedId == null || feedId.isEmpty()) {
            feedId = newId("F");
        }
        JSONObject fd = props(binderId, feedId);
        if (extra != null) {
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String k = it.next();
                fd.put(k, extra.get(k));
            }
        }
        long now = now();
        JSONObject b = items.get(key(binderId, ""));
        fd.put("type", type);
        fd.put("actor", self(binderId));
        fd.put("has_actor", true);
        fd.put("board_id", binderId);
        fd.put("board_name", b.optString("name"));
        fd.put("created_time", now);
        fd.put("updated_time", now);
        fd.put("timestamp", now);
        fd.put("feed_sequence", ids(binderId, "feeds").size() + 1);
        fd.put("is_server_feed", true);
        b.put("last_feed", feedId);
        b.put("updated_time", now);
        listOp(binderId, "feeds", feedId, "ADD");
        JSONObject ubs = b.getJSONObject("user_boards");
        for (Iterator<String> it = ubs.keys(); it.hasNext(); ) {
            String uid = it.next();
            JSONObject ub = items.get(key(uid, ubs.getString(uid)));
            ub.put("last_feed_timestamp", now);
            if (!uid.equals(userId)) {   // unread for the members who did not post it
                ub.put("feed_unread_count", ub.optInt("feed_unread_count") + 1);
            }
            listOp(uid, "boards", ubs.getString(uid), "UPDATE");
        }
        return feedId;
    }

    private String self(String binderId) {
        JSONObject b = items.get(key(binderId, ""));
        return b == null || userId == null ? "" : b.optJSONObject("members_by_user").optString(userId);
    }

    // ---- the org's members and teams, invitations, presence, search, mentions and favorites ----

    /** Makes the user a member of a group (the org or a team): an item of the group that reads the user. */
    private void orgMember(String groupId, String uid, int status) throws JSONException {
        JSONObject m = props(groupId, uid);
        m.put("__ref", key(uid, ""));
        m.put("status", status);   // GroupMemberStatus: 30 invited, 40 member
        m.put("sequence", ids(groupId, "members").size() + 1);
        listOp(groupId, "members", uid, "ADD");
    }

    /**
     * The members of a group (the org or a team) with the keyword in their name or email, or with the email, phone
     * number or user ids asked for; from the sequence start on, at most limit.
     */
    private Object searchMembers(String groupId, JSONObject data) throws Fail, JSONException {
        requireUser();
        requireItem(groupId, "");
        String keyword = data.optString("keyword").toLowerCase(Locale.ROOT);
        String email = data.optString("email");
        String phone = data.optString("phone_number");
        List<String> userIds = data.has("user_ids") ? jsonStrings(data.optJSONArray("user_ids")) : null;
        long start = data.optLong("start");
        long limit = data.optLong("limit", Integer.MAX_VALUE);
        JSONArray found = new JSONArray();
        for (String uid : ids(groupId, "members")) {
            JSONObject u = items.get(key(uid, ""));
            boolean match = (u.optString("name") + " " + u.optString("email")).toLowerCase(Locale.ROOT).contains(keyword)
                    && (email.isEmpty() || email.equalsIgnoreCase(u.optString("email")))
                    && (phone.isEmpty() || phone.equals(u.optString("phone_number")))
                    && (userIds == null || userIds.contains(uid)) && listed(uid, data);
            if (match && items.get(key(groupId, uid)).optLong("sequence") > start && found.length() < limit) {
                found.put(obj("id", uid));
            }
        }
        return obj("group_users", found);
    }

    /** An admin of the org invites a new user by email or phone number: a member of the org, invited until they sign up. */
    private Object inviteInternalUser(String groupId, JSONObject data) throws Fail, JSONException {
        requireUser();
        if (!groupId.equals(orgId) || !items.get(key(userId, "")).optBoolean("is_org_admin")) {
            throw new Fail(403, "only an admin of the org invites to it");
        }
        String email = data.optString("email");
        String phone = data.optString("phone_number");
        if (email.isEmpty() && phone.isEmpty()) {
            throw new Fail(400, "no email or phone number");
        }
        for (String uid : ids(orgId, "members")) {
            JSONObject u = items.get(key(uid, ""));
            if ((!email.isEmpty() && email.equalsIgnoreCase(u.optString("email")))
                    || (!phone.isEmpty() && phone.equals(u.optString("phone_number")))) {
                throw new Fail(409, "already a user of the org: " + (email.isEmpty() ? phone : email));
            }
        }
        String uid = user(email.isEmpty() ? phone : email);
        JSONObject u = items.get(key(uid, ""));
        u.put("first_name", data.optString("first_name"));
        u.put("last_name", data.optString("last_name"));
        u.put("name", (data.optString("first_name") + " " + data.optString("last_name")).trim());
        if (!phone.isEmpty()) {
            u.put("phone_number", phone);
        }
        if (data.has("display_id")) {
            u.put("display_id", data.getString("display_id"));
        }
        items.get(key(orgId, uid)).put("status", 30);
        return null;
    }

    /** A new invitation token of the org (the link invitees join by), replacing the last one. */
    private Object invitationToken(String groupId) throws Fail, JSONException {
        requireUser();
        JSONObject org = requireItem(groupId, "");
        org.put("invitation_token", newId("INVITE"));
        org.put("invitation_token_creator", userId);
        return obj("invitation_token", org.getString("invitation_token"));
    }

    /** The user's boards of the binders that a member of the team (or the user given) is in too. */
    private Object sharedBoards(String teamId, String withUserId) throws Fail, JSONException {
        requireUser();
        List<String> team = withUserId.isEmpty() ? teamUsers(teamId)
                : java.util.Collections.singletonList(aUser(withUserId));
        List<String> shared = new ArrayList<>();
        for (String ubId : ids(userId, "boards")) {
            JSONObject members = items.get(key(items.get(key(userId, ubId)).getString("board_id"), "")).getJSONObject("members_by_user");
            for (String uid : team) {
                if (!uid.equals(userId) && members.has(uid) && !shared.contains(ubId)) {
                    shared.add(ubId);
                }
            }
        }
        return obj("boards", idObjects(shared));
    }

    /** A test's own team of the org, of the users with these emails (made if new); returns its id. */
    public static synchronized String addTeam(String name, String... emails) {
        CoreStandIn core = instance;
        try {
            String teamId = core.newId("T");
            JSONObject t = core.props(teamId, "");
            t.put("group_id", teamId);
            t.put("group_name", name);
            t.put("is_public_team", true);
            t.put("group_created_time", core.now());
            for (String email : emails) {
                core.orgMember(teamId, core.user(email), 40);
                core.put(teamId, core.user(email), "team_id", teamId);   // as its users (TeamMember) read it
            }
            t.put("group_members_count", emails.length);
            core.put(core.org(), teamId, "__ref", key(teamId, ""));
            core.listOp(core.org(), "org_public_teams", teamId, "ADD");
            return teamId;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** A test's own change of a value of the signed-in user (e.g. "is_org_admin"). */
    public static synchronized void setUserValue(String name, Object value) {
        instance.put(instance.userId, "", name, value);
    }

    /**
     * The signed-in user sets their status or out-of-office (kept under the names Me reads); whoever watches presence
     * is told.
     */
    private void updatePresence(String objectId, JSONObject data) throws Fail, JSONException {
        requireMe(objectId);
        if (data.optLong("ooo_end_time") > 0 && data.optLong("ooo_end_time") < data.optLong("ooo_start_time")) {
            throw new Fail(400, "the out-of-office ends before it starts");
        }
        JSONObject me = items.get(key(userId, ""));
        if (data.has("presence_status")) {
            me.put("presence_chosen_status", data.getInt("presence_status"));
            me.put("presence_message", data.optString("presence_message"));
        }
        if (data.has("ooo_start_time")) {
            me.put("out_of_office_start_time", data.optLong("ooo_start_time"));
            me.put("out_of_office_end_time", data.optLong("ooo_end_time"));
            me.put("out_of_office_message", data.optString("ooo_message"));
            me.put("out_of_office_backup_user_id", data.optString("ooo_backup_user_id"));
        }
        me.put("presence_status", presenceStatus(userId));
        me.put("presence_updated_time", now());
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_USER_PRESENCE".equals(e.getValue().type)) {
                push(e.getKey(), presences(java.util.Collections.singletonList(userId), false));
            }
        }
    }

    /**
     * Out of office (400) within the user's out-of-office time (with no end set, from its start on), else the status
     * they chose; until they choose one the signed-in user is available (100) and the others offline (0).
     */
    private int presenceStatus(String uid) {
        JSONObject u = items.get(key(uid, ""));
        long now = System.currentTimeMillis();
        long oooStart = u.optLong("out_of_office_start_time");
        long oooEnd = u.optLong("out_of_office_end_time");
        if (oooStart > 0 && oooStart <= now && (oooEnd <= 0 || now <= oooEnd)) {   // no end: until turned off
            return 400;
        }
        return u.optInt("presence_chosen_status", uid.equals(userId) ? 100 : 0);
    }

    /** The presence of these users, as QUERY_USER_PRESENCE answers it; only those available when onlineOnly. */
    private JSONObject presences(List<String> uids, boolean onlineOnly) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (String uid : uids) {
            JSONObject u = items.get(key(uid, ""));
            if (u == null || (onlineOnly && (uid.equals(userId) || presenceStatus(uid) != 100))) {
                continue;
            }
            JSONObject c = obj("user_id", uid);
            c.put("presence_status", presenceStatus(uid));
            c.put("presence_message", u.optString("presence_message"));
            c.put("ooo_start_time", u.optLong("out_of_office_start_time"));
            c.put("ooo_end_time", u.optLong("out_of_office_end_time"));
            c.put("ooo_message", u.optString("out_of_office_message"));
            c.put("ooo_backup_user", u.optString("out_of_office_backup_user_id"));
            c.put("updated_time", u.optLong("presence_updated_time"));
            contacts.put(c);
        }
        return obj("contacts", contacts);
    }

    /** Whether the server's search is down (setSearchDown): each search then fails. */
    private boolean searchDown;

    /** The server's search goes down (or up again): while down, each GLOBAL_SEARCH answers 503. */
    public static synchronized void setSearchDown(boolean down) {
        instance.searchDown = down;
    }

    /**
     * The messages ("message": comments), files and folders ("file"), meets or actions (searchMeetsAndActions) of the user's binders
     * (or of those in the board_id filter) whose text or name has the keyword, newest first, from start_index on, at
     * most page_size.
     */
    private Object globalSearch(JSONObject data) throws Fail, JSONException {
        requireUser();
        if (searchDown) {
            throw new Fail(503, "search unavailable");
        }
        String keyword = data.optString("keyword").toLowerCase(Locale.ROOT);
        String category = data.optString("category", "message");
        String boards = "," + data.optString("board_id");
        JSONArray found = new JSONArray();
        for (String ubId : ids(userId, "boards")) {
            String binderId = items.get(key(userId, ubId)).getString("board_id");
            if (boards.length() > 1 && !boards.contains("," + binderId + ",")) {
                continue;
            }
            if (data.has("aggregate_filter_category")) {   // the Overview's lists
                aggregated(data, binderId, ubId, found);
                continue;
            }
            for (String feedId : ids(binderId, "feeds")) {
                JSONObject fd = items.get(key(binderId, feedId));
                String itemId = "message".equals(category) ? fd.optString("board_comment") : "file".equals(category) ? fd.optString("file") : "";
                JSONObject item = itemId.isEmpty() ? null : items.get(key(binderId, itemId));
                String text = item == null ? "" : "message".equals(category) ? item.optString("text") : item.optString("name");
                if (!text.isEmpty() && text.toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.put(searchResult(binderId, ubId, binderId, itemId, "message".equals(category) ? "comment" : category,
                            fd.optLong("feed_sequence"), fd.optLong("created_time")));
                }
            }
            for (String folderId : "file".equals(category) ? ids(binderId, "folders") : new ArrayList<String>()) {
                JSONObject fo = items.get(key(binderId, folderId));   // its folders (at the top) by name
                if (fo.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.put(searchResult(binderId, ubId, binderId, folderId, "folder", 0, fo.optLong("created_time")));
                }
            }
            searchMeetsAndActions(category, keyword, binderId, ubId, found);
        }
        List<JSONObject> newestFirst = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            if (sharedWithin(found.getJSONObject(i), data)) {   // the "Shared by" and date filters
                newestFirst.add(found.getJSONObject(i));
            }
        }
        java.util.Collections.sort(newestFirst, (a, b) -> Long.compare(b.optLong("created_time"), a.optLong("created_time")));
        int from = Math.min(data.optInt("start_index"), newestFirst.size());
        int to = Math.min(from + data.optInt("page_size", 40), newestFirst.size());
        JSONObject out = obj("result", new JSONArray(newestFirst.subList(from, to)));
        out.put("count", to - from);
        out.put("sequence", data.optString("sequence"));
        return out;
    }

    /** Each user mentioned in a comment (other than its writer) gets the comment in their mentions. */
    private void mentionsOf(String binderId, String feedId, JSONArray mentionedUserIds) throws JSONException {
        for (String uid : jsonStrings(mentionedUserIds)) {
            if (!uid.equals(userId) && items.containsKey(key(uid, ""))) {
                listOp(uid, "mentionmes", feedView(binderId, feedId, "MM"), "ADD");
            }
        }
    }

    /**
     * A feed as the user's mentions and favorites list it: an object of its own that reads the binder, with the feed
     * as its last feed (the feed, its comment and its actor read from the binder).
     */
    private String feedView(String binderId, String feedId, String prefix) throws JSONException {
        String id = newId(prefix);
        JSONObject o = props(id, "");
        o.put("__ref", key(binderId, ""));
        o.put("last_feed", feedId);
        JSONObject fd = items.get(key(binderId, feedId));
        for (String itemId : new String[]{feedId, fd.optString("board_comment"), fd.optString("actor")}) {
            if (!itemId.isEmpty()) {
                put(id, itemId, "__ref", key(binderId, itemId));
            }
        }
        return id;
    }

    /** The binder that a mention's or favorite's own object (feedView) reads, else the id itself. */
    private String viewedBinder(String objectId) {
        JSONObject o = items.get(key(objectId, ""));
        String ref = o == null || !o.has("last_feed") ? "" : o.optString("__ref");
        return ref.isEmpty() ? objectId : ref.substring(0, ref.indexOf('|'));
    }

    /** The user's mentions, newest first, from start on (the first when absent), at most count. */
    private Object mentions(String objectId, JSONObject data) throws Fail, JSONException {
        requireMe(objectId);
        List<String> newestFirst = new ArrayList<>(ids(userId, "mentionmes"));
        java.util.Collections.reverse(newestFirst);
        int from = (int) Math.min(Math.max(data.optLong("start", 0), 0), newestFirst.size());
        int to = (int) Math.min(from + data.optLong("count", 200), newestFirst.size());
        JSONObject out = obj("mentionmes", idObjects(newestFirst.subList(from, to)));
        out.put("next_page_start", to);
        return out;
    }

    /** A test's own comment by another member (email) of a binder, mentioning the users given by id; returns its feed id. */
    public static synchronized String commentOf(String email, String binderId, String text, String... mentionedUserIds) {
        return as(email, core -> {
            JSONObject data = obj("text", text);
            data.put("mentioned_user_ids", new JSONArray(java.util.Arrays.asList(mentionedUserIds)));
            return ((JSONObject) core.createComment(core.binder(binderId), data)).getString("feed_id");
        });
    }

    /** A favorite feed is in its binder's favorites and, as an object of its own, in the user's. */
    private void setFavorite(String binderId, String feedId, boolean favorite) throws Fail, JSONException {
        JSONObject fd = requireItem(binderId, feedId);
        if (fd.optBoolean("is_favorite") == favorite) {
            return;
        }
        fd.put("is_favorite", favorite);
        fd.put("favorite_timestamp", favorite ? now() : 0);
        if (favorite) {
            fd.put("favorite_view", feedView(binderId, feedId, "FV"));
        }
        String operation = favorite ? "ADD" : "DELETE";
        listOp(binderId, "favorites", feedId, operation);
        listOp(userId, "favorites", favorite ? fd.getString("favorite_view") : (String) fd.remove("favorite_view"), operation);
        listOp(binderId, "feeds", feedId, "UPDATE");
    }

    /** The signed-in user's tags (key and value, as the profile keeps its settings): made, changed or deleted. */
    private void userTags(String type, String objectId, String itemId, JSONObject data) throws Fail, JSONException {
        requireMe(objectId);
        if ("USER_CREATE_TAG".equals(type)) {
            JSONArray tags = data.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                String tagId = newId("TAG");
                JSONObject tag = props(userId, tagId);
                tag.put("key", tags.getJSONObject(i).optString("key"));
                tag.put("value", tags.getJSONObject(i).optString("value"));
                tag.put("sequence", lastId);
                tag.put("updated_time", now());
                listOp(userId, "tags", tagId, "ADD");
            }
        } else if ("USER_UPDATE_TAG".equals(type)) {
            JSONObject tag = requireItem(userId, itemId);
            tag.put("value", data.optString("value"));
            tag.put("updated_time", now());
            listOp(userId, "tags", itemId, "UPDATE");
        } else {
            String tagId = data.optString("usertag_id");
            requireItem(userId, tagId);
            listOp(userId, "tags", tagId, "DELETE");
        }
    }

    private static List<String> jsonStrings(JSONArray array) {
        List<String> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optString(i));
        }
        return out;
    }

    // ---- conversations: categories, mentions, social and relation channels, resources, local boards ----

    /** The signed-in user, when the request is addressed to them. */
    private void requireMe(String objectId) throws Fail {
        requireUser();
        if (!userId.equals(objectId)) {
            throw new Fail(403, "not the signed-in user: " + objectId);
        }
    }

    /** An item of the signed-in user's list (their categories, boards, mentions). */
    private JSONObject myItem(String objectId, String itemId, String list) throws Fail {
        requireMe(objectId);
        if (!ids(userId, list).contains(itemId)) {
            throw new Fail(404, "no " + list + " item " + itemId);
        }
        return items.get(key(userId, itemId));
    }

    /** The id of a user of the store. */
    private String aUser(String uid) throws Fail {
        JSONObject u = items.get(key(uid, ""));
        if (u == null || u.optString("user_id").isEmpty()) {
            throw new Fail(404, "no such user: " + uid);
        }
        return uid;
    }

    /** The flags CREATE_BOARD carries, kept with the binder. */
    private String keepFlags(String binderId, JSONObject data) throws JSONException {
        for (String k : new String[]{"is_temp", "is_restricted", "is_use_member_avatar_as_cover"}) {
            if (data.has(k)) {
                items.get(key(binderId, "")).put(k, data.getBoolean(k));
            }
        }
        return binderId;
    }

    /**
     * Whether a search result was made within from_time..to_time (when given) by one of the users of creator (user ids,
     * each followed by a comma, when given): a message's or file's sender, an action's creator, a meet's host.
     */
    private boolean sharedWithin(JSONObject result, JSONObject data) {
        long created = result.optLong("created_time");
        if (data.has("from_time") && (created < data.optLong("from_time") || created > data.optLong("to_time"))) {
            return false;
        }
        if (data.optString("creator").isEmpty()) {
            return true;
        }
        String binderId = result.optString("board_id");
        JSONObject item = "session".equals(result.optString("item_type")) ? items.get(key(binderId, ""))
                : items.get(key(binderId, result.optString("item_id")));
        String member = item == null ? "" : item.optString("actor", item.optString("creator", item.optString("owner")));
        String by = items.containsKey(key(binderId, member)) ? items.get(key(binderId, member)).optString("__ref") : "";
        return !by.isEmpty() && ("," + data.optString("creator")).contains("," + by.replace("|", "") + ",");
    }

    /** A test's own message sent at an earlier time (its feed and comment dated then), as the server keeps one sent then. */
    public static synchronized void dateFeed(String binderId, String feedId, long time) {
        JSONObject fd = instance.items.get(key(binderId, feedId));
        for (JSONObject dated : new JSONObject[]{fd, instance.items.get(key(binderId, fd.optString("board_comment")))}) {
            putQuietly(dated, "created_time", time);
            putQuietly(dated, "updated_time", time);
        }
        putQuietly(fd, "timestamp", time);
    }

    /** The mention leaves the user's mentions. */
    private void removeMention(String objectId, String mentionId) throws Fail {
        myItem(objectId, mentionId, "mentionmes");
        listOp(userId, "mentionmes", mentionId, "DELETE");
    }

    /** A category of the user's own (type 10, a real one) of this name; its id. */
    private String createCategory(String objectId, String name) throws Fail, JSONException {
        requireMe(objectId);
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty category name");
        }
        String categoryId = newId("CAT");
        JSONObject c = props(userId, categoryId);
        c.put("name", name.trim());
        c.put("category_type", 10);
        c.put("sequence", lastId);
        c.put("created_time", now());
        listOp(userId, "categories", categoryId, "ADD");
        return categoryId;
    }

    private void renameCategory(String objectId, String categoryId, String name) throws Fail, JSONException {
        JSONObject c = myItem(objectId, categoryId, "categories");
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty category name");
        }
        c.put("name", name.trim());
        listOp(userId, "categories", categoryId, "UPDATE");
    }

    /** The category goes; its conversations go back to no category. */
    private void deleteCategory(String objectId, String categoryId) throws Fail {
        myItem(objectId, categoryId, "categories");
        listOp(userId, "categories", categoryId, "DELETE");
        for (String ubId : new ArrayList<>(ids(userId, "boards"))) {
            if (items.get(key(userId, ubId)).remove("category") != null) {
                listOp(userId, "boards", ubId, "UPDATE");
            }
        }
    }

    private void assignCategory(String objectId, String ubId, String categoryId) throws Fail, JSONException {
        JSONObject ub = myItem(objectId, ubId, "boards");
        myItem(objectId, categoryId, "categories");
        ub.put("category", categoryId);
        listOp(userId, "boards", ubId, "UPDATE");
    }

    /** For each user, the signed-in user's relation binders that user is in. */
    private JSONArray relationBinders(String objectId, List<String> uids) throws Fail, JSONException {
        requireMe(objectId);
        JSONArray users = new JSONArray();
        for (String uid : uids) {
            JSONArray boards = new JSONArray();
            for (String ubId : ids(userId, "boards")) {
                JSONObject b = items.get(key(items.get(key(userId, ubId)).getString("board_id"), ""));
                if (b.optBoolean("is_relation") && !b.optBoolean("is_deleted") && b.getJSONObject("members_by_user").has(uid)) {
                    boards.put(obj("id", ubId).put("real_board_id", b.getString("id")));
                }
            }
            users.put(obj("user_id", uid).put("boards", boards));
        }
        return users;
    }

    /** The user of the org whose QR token this is becomes a (confirmed) relation of the signed-in user; no binder yet. */
    private Object relationByQrToken(String objectId, String token) throws Fail, JSONException {
        requireMe(objectId);
        String other = ((JSONObject) qrTokenOwner(token)).getString("group_user_id");
        if (other.equals(userId)) {
            throw new Fail(400, "one's own QR code");
        }
        String relationId = relationWith(other);
        if (relationId == null) {
            relate(userId, other);
            relate(other, userId);
            relationId = relationWith(other);
        }
        JSONObject out = obj("relation_id", relationId);
        out.put("board_id", items.get(key(userId, relationId)).optString("board_id"));
        return out;
    }

    /** The signed-in user's relation to the other user, or null. */
    private String relationWith(String other) {
        for (String relationId : ids(userId, "relations")) {
            if (key(other, "").equals(items.get(key(userId, relationId)).optString("__ref"))) {
                return relationId;
            }
        }
        return null;
    }

    /**
     * A social channel (WhatsApp, WeChat, ...: social_type) with a client, named by user id, email or phone number:
     * the user's relation to them (made as CREATE_RELATION makes one) and a relation binder the client is invited to
     * (member status 10) until they connect through the app; one channel of a type a client, invited again when asked.
     */
    private String socialChannel(String objectId, JSONObject data) throws Fail, JSONException {
        requireMe(objectId);
        if (data.optInt("type") <= 0) {
            throw new Fail(400, "not a social channel type: " + data.opt("type"));
        }
        JSONObject named = new JSONObject().put("email", data.optString("email")).put("phone_number", data.optString("phone_num"))
                .put("first_name", data.optString("first_name")).put("last_name", data.optString("last_name"));
        if (!data.optString("user_id").isEmpty()) {
            JSONObject u = items.get(key(aUser(data.getString("user_id")), ""));
            named.put("email", u.optString("email")).put("phone_number", u.optString("phone_number"));
        }
        String relationId = createRelation(userId, named);
        String client = items.get(key(userId, relationId)).getString("__ref").replace("|", "");
        for (String ubId : ids(userId, "boards")) {
            String binderId = items.get(key(userId, ubId)).getString("board_id");
            JSONObject b = items.get(key(binderId, ""));
            if (b.optInt("social_type") == data.getInt("type") && b.getJSONObject("members_by_user").has(client)
                    && self(binderId).equals(b.optString("owner"))) {
                reactivateChannel(binderId, data.getInt("type"));
                return binderId;
            }
        }
        List<String> members = new ArrayList<>();
        members.add(client);
        String binderId = createBinder(items.get(key(client, "")).optString("name"), members, true);
        JSONObject b = items.get(key(binderId, ""));
        b.put("is_relation", true);
        b.put("social_type", data.getInt("type"));
        JSONObject m = items.get(key(binderId, b.getJSONObject("members_by_user").getString(client)));
        m.put("status", 10);
        m.put("invited_time", now());
        return binderId;
    }

    /** The owner of a social channel invites its client again (member status 10); the channel is active again. */
    private void reactivateChannel(String binderId, int type) throws Fail, JSONException {
        JSONObject b = items.get(key(binderId, ""));
        if (b.optInt("social_type") == 0 || b.optInt("social_type") != type) {
            throw new Fail(400, "not a social channel of type " + type + ": " + binderId);
        }
        if (!self(binderId).equals(b.optString("owner"))) {
            throw new Fail(403, "only the channel's owner invites its client");
        }
        for (String memberId : ids(binderId, "users")) {
            JSONObject m = items.get(key(binderId, memberId));
            if (!memberId.equals(self(binderId)) && m.optInt("status") != 0) {   // the client, not yet connected
                m.put("status", 10);
                m.put("invited_time", now());
                listOp(binderId, "users", memberId, "UPDATE");
            }
        }
        b.put("is_inactive", false);
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /**
     * A bot message's account link ([mxButton=bot_account_link payload=URL]): the link with a token of the user's own
     * that the bot's web app signs them in by.
     */
    private String accountLink(String binderId, String feedId) throws Fail, JSONException {
        if (!ids(binderId, "feeds").contains(feedId)) {
            throw new Fail(404, "no such feed: " + feedId);
        }
        JSONObject c = items.get(key(binderId, items.get(key(binderId, feedId)).optString("board_comment")));
        java.util.regex.Matcher button = java.util.regex.Pattern.compile("\\[mxButton=bot_account_link[^\\]]*payload=\"?([^\"\\] ]+)")
                .matcher(c == null ? "" : c.optString("rich_text"));
        if (!button.find()) {
            throw new Fail(400, "no account link in " + feedId);
        }
        String token = newId("WAT");
        props(userId, token).put("account_link_feed", feedId);
        return button.group(1) + (button.group(1).contains("?") ? "&" : "?") + "token=" + token;
    }

    /** A resource of the org or a binder (its list "resources"), by sequence. */
    private JSONObject resource(String objectId, long sequence) throws Fail {
        for (String id : ids(objectId, "resources")) {
            if (items.get(key(objectId, id)).optLong("sequence") == sequence) {
                return items.get(key(objectId, id));
            }
        }
        throw new Fail(404, "no resource " + sequence + " of " + objectId);
    }

    /** A test's own resource of the org or a binder, as its admin uploads one (a quick link's or a channel's icon); its sequence. */
    public static synchronized long addResource(String objectId, String path) {
        CoreStandIn core = instance;
        String id = core.newId("RS");
        JSONObject r = core.props(objectId, id);
        putQuietly(r, "content_path", path);
        putQuietly(r, "sequence", core.ids(objectId, "resources").size() + 1);
        putQuietly(r, "url", "https://" + core.domain + "/board/" + objectId + "/" + r.optLong("sequence"));
        core.ids(objectId, "resources").add(id);
        return r.optLong("sequence");
    }

    /** A bot added to a binder by its admin, its picture a resource of the org (at this local path). */
    public static synchronized void addBot(String binderId, String name, String picturePath) {
        CoreStandIn core = instance;
        List<String> resources = core.ids(core.org(), "resources");
        addResource(core.orgId, picturePath);
        String url = core.items.get(key(core.orgId, resources.get(resources.size() - 1))).optString("url");
        JSONObject binder = core.props(binderId, "");
        if (!binder.has("bots")) {
            putQuietly(binder, "bots", new JSONArray());
        }
        JSONObject bot = obj("name", name);
        putQuietly(bot, "url", url);
        binder.optJSONArray("bots").put(bot);
    }

    /** The local copy of a resource the server holds at this URL (the org's); an outside page cannot be reached. */
    private String appResource(String objectId, String url) throws Fail {
        requireMe(objectId);
        for (String id : ids(org(), "resources")) {
            if (url.equals(items.get(key(orgId, id)).optString("url"))) {
                return items.get(key(orgId, id)).optString("content_path");
            }
        }
        throw new Fail(404, "cannot be reached: " + url);
    }

    /** A binder of the user that is still the device's own (is_local). */
    private String localBinder(String binderId) throws Fail {
        if (!items.get(key(binder(binderId), "")).optBoolean("is_local")) {
            throw new Fail(400, "not a local binder: " + binderId);
        }
        return binderId;
    }

    /** A local binder goes to the server; when the user already has the chat named, the local one is dropped for it. */
    private String syncLocal(String binderId, String existing) throws Fail, JSONException {
        localBinder(binderId);
        if (!existing.isEmpty()) {
            binder(existing);
            dropBinder(binderId);
            return existing;
        }
        items.get(key(binderId, "")).put("is_local", false);
        listOp(userId, "boards", userBoard(binderId, userId), "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
        return binderId;
    }

    /** The binder leaves the store and its members' timelines. */
    private void dropBinder(String binderId) throws JSONException {
        JSONObject b = items.get(key(binderId, ""));
        b.put("is_deleted", true);
        userBoardsOp(binderId, "boards", "DELETE");
        if (b.optBoolean("is_meet")) {
            userBoardsOp(binderId, "meets", "DELETE");
        }
        boardChanged(binderId, "BOARD_DELETED");
    }

    /** A file of one of the user's desktop agents (their list "agents", its "entries"), copied into the binder. */
    private Object importAgentEntry(String binderId, String agentId, String entryId) throws Fail, JSONException {
        if (!ids(userId, "agents").contains(agentId) || !ids(agentId, "entries").contains(entryId)) {
            throw new Fail(404, "no entry " + entryId + " of agent " + agentId);
        }
        JSONObject entry = items.get(key(agentId, entryId));
        return createFile(binderId, "", obj("path", entry.optString("path")).put("name", entry.optString("name")), null);
    }

    /** binder.model.Constants.BinderFeedType: a meet scheduled, and started. */
    private static final int FEED_SESSION_SCHEDULE = 800;
    private static final int FEED_SESSION_START = 802;

    /**
     * The thread of a meet in the binder: the flow (base type 60) of that meet (meet_board_id), whose base object each
     * viewer reads as their user board of the meet; "" when there is none.
     */
    private String meetThread(String binderId, String meetId) {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().startsWith(binderId + "|") && e.getValue().optInt("base_object_type") == 60
                    && meetId.equals(e.getValue().optString("meet_board_id"))) {
                return e.getKey().substring(binderId.length() + 1);
            }
        }
        return "";
    }

    /**
     * A meet scheduled or started from a conversation (its meet_original_board_id): the meet's feed posted there, in
     * the meet's thread, which its first feed opens.
     */
    private void postMeet(String meetId, int type) throws JSONException, Fail {
        JSONObject b = items.get(key(meetId, ""));
        String binderId = b.optString("meet_original_board_id");
        if (binderId.isEmpty()) {
            return;
        }
        String flowId = meetThread(binderId, meetId);
        if (flowId.isEmpty()) {
            flowId = newId("FL");
            JSONObject fl = props(binderId, flowId);
            fl.put("base_object_type", 60);
            fl.put("meet_board_id", meetId);
            fl.put("board_id", binderId);
            fl.put("creator", self(binderId));
            fl.put("total_comments", 0);
            fl.put("created_time", now());
            fl.put("updated_time", now());
        }
        JSONObject feed = obj("is_meet_feed", true).put("meet_board_id", meetId).put("flow", flowId);
        feed.put("meet_topic", b.optString("meet_topic")).put("meet_key", b.optString("meet_session_key"));
        feed.put("meet_schedule_start_time", b.optLong("scheduled_start_time"))
                .put("meet_schedule_end_time", b.optLong("scheduled_end_time"));
        feed.put("meet_started_time", b.optLong("meet_start_time"));
        threadChanged(binderId, flowId, addFeed(binderId, type, feed, null), "ADD", 0);
    }

    // ---- notifications; service requests and live chat: the org's channels and the binders routed through them ----

    /** A test's own notification of the signed-in user, as the server makes one (aps: {"alert": ...}); returns its id. */
    public static synchronized String addNotification(String locKey, String request, String... locArgs) {
        CoreStandIn core = instance;
        try {
            String id = core.newId("N");
            JSONObject alert = obj("loc_key", locKey);
            alert.put("loc_args", new JSONArray(java.util.Arrays.asList(locArgs)));
            JSONObject n = core.props(core.userId, id);
            n.put("aps", obj("alert", alert).toString());
            n.put("request", request);
            n.put("created_time", core.now());
            core.listOp(core.userId, "user_notifications", id, "ADD");
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** The item id of the binder's todo, feed or file of this sequence (none: no item_id), as a notification names it. */
    private Object bySequence(String binderId, String type, long sequence) {
        String[] where = "todo".equals(type) ? new String[]{"todos", "sequence"} : "feed".equals(type)
                ? new String[]{"feeds", "feed_sequence"} : "file".equals(type) ? new String[]{"files", "sequence"} : null;
        for (String id : where == null ? new ArrayList<String>() : ids(binderId, where[0])) {
            if (items.get(key(binderId, id)).optLong(where[1]) == sequence) {
                return obj("item_id", id);
            }
        }
        return new JSONObject();
    }

    /** The signed-in user's QR token (the same each time): whoever scans it finds the user in the org. */
    private String qrToken(String objectId) throws Fail, JSONException {
        requireMe(objectId);
        JSONObject me = items.get(key(userId, ""));
        if (!me.has("qr_token")) {
            me.put("qr_token", "QR" + userId + "-" + (++lastId));
        }
        return me.getString("qr_token");
    }

    /** The org member whose QR token this is. */
    private Object qrTokenOwner(String token) throws Fail, JSONException {
        requireUser();
        for (String uid : ids(org(), "members")) {
            if (!token.isEmpty() && token.equals(items.get(key(uid, "")).optString("qr_token"))) {
                JSONObject out = obj("group_id", orgId);
                out.put("group_user_id", uid);   // the org's member item of the user
                return out;
            }
        }
        throw new Fail(404, "no such QR token: " + token);
    }

    /** A test's own user of the org (email) makes their QR token, as they would with CREATE_QR_TOKEN; returns it. */
    public static synchronized String qrTokenOf(String email) {
        return as(email, core -> core.qrToken(core.userId));
    }

    /**
     * A test's own channel subscription of the org, followed by the signed-in user: a binder tagged as the kind of
     * channel it is (e.g. "API_Is_Generic_Channel" for announcements) with one post of this rich text (a card);
     * returns the binder id.
     */
    public static synchronized String addSubscription(String name, String tag, String richText) {
        CoreStandIn core = instance;
        try {
            String binderId = core.createBinder(name, new ArrayList<String>(), false);
            core.items.get(key(binderId, "")).put("is_subscription", true);
            String tagId = core.newId("TG");
            core.put(binderId, tagId, "key", tag);
            core.put(binderId, tagId, "value", "1");
            core.listOp(binderId, "tags", tagId, "ADD");
            core.createComment(binderId, obj("rich_text", richText));
            core.listOp(core.userId, "subscription_boards", core.userBoard(binderId, core.userId), "ADD");
            return binderId;
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** Removes the user's notifications given by id, or all made up to before_time. */
    private void removeNotifications(String objectId, JSONObject data) throws Fail {
        requireMe(objectId);
        List<String> chosen = data.has("notifications") ? jsonStrings(data.optJSONArray("notifications")) : new ArrayList<String>();
        for (String id : ids(userId, "user_notifications")) {
            if (data.has("before_time") && items.get(key(userId, id)).optLong("created_time") <= data.optLong("before_time")) {
                chosen.add(id);
            }
        }
        for (String id : chosen) {
            if (ids(userId, "user_notifications").contains(id)) {
                listOp(userId, "user_notifications", id, "DELETE");
            }
        }
    }

    /** A test's own channel of the org (list "routing_channels" for live chat, "sr_channels" for service requests); returns its sequence. */
    public static synchronized long addChannel(String list, String name) {
        CoreStandIn core = instance;
        long sequence = ++core.lastId;
        // An item id ends in its sequence, as the SDK rebuilds a channel's id from a binder's routing_channel.
        String id = String.format(Locale.ROOT, "00000000-0000-0000-0000-%012d", sequence);
        core.put(core.org(), id, "name", name);
        core.put(core.org(), id, "sequence", sequence);
        core.listOp(core.org(), list, id, "ADD");
        core.flush();
        return sequence;
    }

    /**
     * A binder routed through a channel of the org: a live chat (is_acd) or a service request (is_sr) of the
     * signed-in client, open until an agent takes it; service requests are listed in the user's "sr_boards".
     */
    private String createRouted(JSONObject data) throws JSONException, Fail {
        requireUser();
        long channel = data.optLong("routing_channel");
        boolean found = false;
        for (String list : new String[]{"routing_channels", "sr_channels"}) {
            for (String id : ids(org(), list)) {
                found |= items.get(key(orgId, id)).optLong("sequence") == channel;
            }
        }
        if (!found) {
            throw new Fail(404, "no such channel: " + channel);
        }
        String binderId = createBinder(data.optString("name"), new ArrayList<String>(), false);
        JSONObject b = items.get(key(binderId, ""));
        b.put("description", data.optString("description"));
        b.put("routing_channel", channel);
        b.put("is_acd", data.optBoolean("is_acd"));
        b.put("is_sr", data.optBoolean("is_sr"));
        // a live chat asked for outside the org's office hours waits for them (60)
        b.put("acd_sr_status", data.optBoolean("is_acd") ? officeStatus(items.get(key(orgId, ""))) : ROUTING_STATUS_OPEN);
        if (data.optBoolean("is_sr")) {
            listOp(userId, "sr_boards", userBoard(binderId, userId), "ADD");
        }
        return binderId;
    }

    /**
     * Its client closes an open service request or live chat (40), or reopens (10) one its agent completed
     * (30), that timed out (50) or, a live chat, that was closed; a completed service request stays closed. A name or
     * description sent is kept. Its members are told (BOARD_ROUTING_STATUS_UPDATED); a reopened one is tagged API_REOPEN.
     */
    private void updateRouted(String binderId, JSONObject data) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        int from = b.optInt("acd_sr_status");
        int to = data.optInt("status");
        if (!b.optBoolean("is_acd") && !b.optBoolean("is_sr")) {
            throw new Fail(400, "not a service request or live chat: " + binderId);
        }
        boolean allowed = to == 40 ? from == ROUTING_STATUS_OPEN || from == 12 || from == 20 || from == 30
                : to == ROUTING_STATUS_OPEN && (from == 30 || from == 50 || from == 40 && b.optBoolean("is_acd"));
        if (!allowed) {
            throw new Fail(400, "a request in status " + from + " cannot change to " + to);
        }
        for (String k : new String[]{"name", "description"}) {
            if (data.has(k)) {
                b.put(k, data.getString(k));
            }
        }
        b.put("acd_sr_status", to);
        if (to == ROUTING_STATUS_OPEN) {
            String tagId = "";
            for (String id : ids(binderId, "tags")) {
                tagId = "API_REOPEN".equals(items.get(key(binderId, id)).optString("key")) ? id : tagId;
            }
            if (tagId.isEmpty()) {
                tagId = newId("TG");
                put(binderId, tagId, "key", "API_REOPEN");
                listOp(binderId, "tags", tagId, "ADD");
            }
            put(binderId, tagId, "int_value", now());
        }
        routingChanged(binderId);
    }

    /** A routed binder's status changed: its watchers and its members' lists (a service request's sr_boards) are told. */
    private void routingChanged(String binderId) {
        JSONObject b = items.get(key(binderId, ""));
        putQuietly(b, "updated_time", now());
        boardChanged(binderId, "BOARD_ROUTING_STATUS_UPDATED");
        userBoardsOp(binderId, b.optBoolean("is_sr") ? "sr_boards" : "boards", "UPDATE");
    }

    /** A test's own agent completes the service request or live chat (30): it waits for its client to close or reopen it. */
    public static synchronized void agentCompletes(String binderId) {
        CoreStandIn core = instance;
        core.put(binderId, "", "acd_sr_status", 30);
        core.routingChanged(binderId);
        core.flush();
    }

    // ---- lists and subscriptions ----

    private Object timeline(JSONObject req) throws JSONException, Fail {
        requireUser();
        boolean exceptMeet = String.valueOf(req.optJSONArray("filters")).contains("except_meet");
        JSONArray boards = new JSONArray();
        for (String ubId : ids(userId, "boards")) {
            JSONObject ub = items.get(key(userId, ubId));
            boolean meet = boolValue(userId, ubId, "is_meet");
            if (exceptMeet && meet) {
                continue;
            }
            boards.put(new JSONObject().put("id", ubId).put("board_id", ub.getString("board_id"))
                    .put("real_board_id", ub.getString("board_id")).put("is_meet", meet)
                    .put("last_feed_timestamp", ub.optLong("last_feed_timestamp")));
        }
        return obj("boards", boards);
    }

    /** Todos, files and folders come as a bare id array under "data"; the other lists as objects. */
    private Object list(String objectId, String property, JSONObject req) throws Fail {
        if (property.isEmpty()) {
            throw new Fail(400, "no property");
        }
        List<String> ids = ids(objectId, "group_users".equals(property) ? "members" : property);   // a group's users
        if ("todos".equals(property)) {
            String filters = String.valueOf(req.optJSONArray("filters"));
            List<String> chosen = new ArrayList<>();
            for (String id : ids) {
                boolean done = items.get(key(objectId, id)).optBoolean("is_completed");
                if ((!filters.contains("is_open") || !done) && (!filters.contains("is_complete") || done)) {
                    chosen.add(id);
                }
            }
            ids = chosen;
        }
        if ("todos".equals(property) || "files".equals(property) || "folders".equals(property)) {
            return new JSONArray(ids);
        }
        if ("reference_files".equals(property)) {
            return obj(property, referenceFiles(objectId.split("/")[0], ids));
        }
        if ("contacts".equals(property) && objectId.equals(userId)) {   // as the server has them now
            ids = syncContacts(userId);
        }
        return obj(property, idObjects(ids));
    }

    private Object subscribe(String type, String objectId, JSONObject data, JSONObject req, String requestId)
            throws JSONException, Fail {
        Sub s = new Sub();
        s.type = type;
        s.objectId = objectId;
        Object initial = null;
        switch (type) {
            case "SUBSCIBE_NETWORK_STATE":
                push(requestId, obj("state", "NETWORK_STATE_CONNECTED"));
                break;
            case "SUBSCRIBE_USER_STATE":
                if (userId != null) {
                    JSONObject d = obj("state", "USER_STATE_ONLINE");
                    d.put("user_id", userId);
                    withDetailCode(d);
                    push(requestId, d);
                } else {   // nobody signed in on this core: that state is reported too
                    push(requestId, obj("state", "USER_STATE_NONE"));
                }
                break;
            case "SUBSCRIBE_GROUP_STATE":
            case "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS":
            case "SUBSCIBE_GCM_PUSH_NOTIFICATION":
                break;
            case "SUBSCRIBE_USER":
                if (userId != null) {   // the signed-in user's data is loaded, as the core reports after a sign-in
                    push(requestId, obj("event", new JSONArray().put(obj("name", "USER_LOAD_COMPLETE"))));
                }
                break;
            case "SUBSCRIBE_GROUP":
                requireItem(objectId, "");
                initial = obj("event", new JSONArray().put(obj("name", "GROUP_SUBSCRIBED")));
                break;
            case "SUBSCRIBE_BOARD_PAGE":   // a page's own events (pageEvent pushes them)
                requireItem(binder(objectId), req.optString("item_id"));
                s.itemId = req.optString("item_id");
                break;
            case "SUBSCRIBE_BOARD":
                binder(objectId);
                initial = obj("state", "BOARD_STATE_READY");
                push(requestId, obj("state", "BOARD_STATE_UPTODATE"));
                if (items.get(key(objectId, "")).optBoolean("is_meet_started")
                        && !items.get(key(objectId, "")).optBoolean("is_meet_ended")) {   // a meet in progress
                    push(requestId, obj("state", "MEET_STATE_UPTODATE"));
                }
                break;
            case "SUBSCRIBE_MEET_JOIN_STATUS":   // a ringer watches the meet it rings for
                s.objectId = binder(meetByKey(data.optString("meet_key")));
                break;
            case "RETRIEVE_TIMELINE_V1":
                s.list = "boards";
                initial = timeline(req);
                s.objectId = userId;
                break;
            case "SUBSCRIBE_BOARD_TODO":
            case "SUBSCRIBE_BOARD_FLOW":
                requireItem(binder(objectId), req.optString("item_id"));
                s.itemId = req.optString("item_id");
                break;
            case "RETRIEVE_BOARD_FEEDS_V1":
                s.list = "feeds";
                initial = new JSONArray(ids(binder(objectId), "feeds"));
                break;
            case "RETRIEVE_LIST":
                s.list = data.optString("property");
                s.objectId = folderScope(binderOrUser(objectId), s.list, req.optString("item_id"));
                initial = list(s.objectId, s.list, req);
                break;
            case "SUBSCRIBE_USER_PRESENCE":   // told of each change with updatePresence
                break;
            case "SUBSCRIBE_USER_AUDIT_LOG":   // the user's own audit log; no action of the store writes one
                requireMe(objectId);
                break;
            default:
                throw new Fail(400, "subscription not served by the core stand-in: " + type);
        }
        subs.put(requestId, s);
        return initial;
    }

    private void listOp(String objectId, String list, String id, String operation) {
        List<String> ids = ids(objectId, list);
        if ("ADD".equals(operation)) {
            ids.add(id);
        } else if ("DELETE".equals(operation)) {
            ids.remove(id);
        }
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            Sub s = e.getValue();
            if (list.equals(s.list) && objectId.equals(s.objectId)) {
                JSONObject change = obj("id", id);
                putQuietly(change, "operation", operation);
                push(e.getKey(), obj(list, new JSONArray().put(change)));
            }
        }
    }

    private void boardChanged(String binderId, String event) {
        boardEvent(binderId, obj("name", event));
    }

    /** Tells the binder's subscriptions (SUBSCRIBE_BOARD) of the event. */
    private void boardEvent(String binderId, JSONObject event) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && binderId.equals(e.getValue().objectId)) {
                push(e.getKey(), obj("event", new JSONArray().put(event)));
            }
        }
    }

    private void push(String requestId, Object data) {
        final String body = body(CODE_SUCCESS, requestId, data).toString();
        pending.add(() -> deliver(body, requestId));
    }

    /** Posts what was queued to the main looper, in order: later, as the native core would call. */
    private void flush() {
        for (Runnable r : pending) {
            handler.post(r);
        }
        pending.clear();
    }

    private void deliver(String body, String requestId) {
        if (wrapper != null) {
            wrapper.onResponse(body, requestId);
        }
    }

    // ---- store helpers ----

    private static String key(String objectId, String itemId) {
        return objectId + "|" + itemId;
    }

    private JSONObject props(String objectId, String itemId) {
        JSONObject p = items.get(key(objectId, itemId));
        if (p == null) {
            p = new JSONObject();
            items.put(key(objectId, itemId), p);
        }
        return p;
    }

    private void put(String objectId, String itemId, String name, Object value) {
        putQuietly(props(objectId, itemId), name, value);
    }

    private JSONObject requireItem(String objectId, String itemId) throws Fail {
        JSONObject p = items.get(key(objectId, itemId));
        if (p == null) {
            throw new Fail(404, "no such object: " + objectId + " " + itemId);
        }
        return p;
    }

    /** A binder the signed-in user is a member of. */
    private String binder(String binderId) throws Fail {
        requireUser();
        JSONObject b = requireItem(binderId, "");
        if (!b.has("members_by_user")) {
            throw new Fail(404, "not a binder: " + binderId);
        }
        if (b.optBoolean("is_deleted")) {
            throw new Fail(404, "binder deleted: " + binderId);
        }
        if (!b.optJSONObject("members_by_user").has(userId)) {
            throw new Fail(403, "not a member of " + binderId);
        }
        return binderId;
    }

    private String binderOrUser(String objectId) throws Fail {
        requireUser();
        if (ids(org(), "org_public_teams").contains(objectId)) {   // or a team's (its group_users)
            return objectId;
        }
        return userId.equals(objectId) || objectId.equals(orgId) ? objectId : binder(objectId);   // or the org's lists
    }

    private List<String> ids(String objectId, String list) {
        List<String> ids = lists.get(key(objectId, list));
        if (ids == null) {
            ids = new ArrayList<>();
            lists.put(key(objectId, list), ids);
        }
        return ids;
    }

    private static JSONArray idObjects(List<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            a.put(obj("id", id));
        }
        return a;
    }

    private String newId(String prefix) {
        return prefix + (++lastId);
    }

    private long now() {
        // Strictly increasing, so the order of feeds and boards never ties.
        return System.currentTimeMillis() + lastId;
    }

    private static JSONObject obj(String name, Object value) {
        JSONObject o = new JSONObject();
        putQuietly(o, name, value);
        return o;
    }

    private static void putQuietly(JSONObject o, String name, Object value) {
        try {
            o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject body(String code, String requestId, Object data) {
        JSONObject body = obj("code", code);
        putQuietly(body, "request_id", requestId);
        if (data != null) {
            putQuietly(body, "data", data);
        }
        return body;
    }

    private static String reply(int code, String bodyCode, String requestId, Object data) {
        return "[" + code + "]" + body(bodyCode, requestId, data);
    }

    /** What another user does on the server in a test's own setup call: their request, served as theirs. */
    private interface Act<T> {
        T run(CoreStandIn core) throws JSONException, Fail;
    }

    /**
     * Another user's act (the user with this email, made if new): served as theirs, then the signed-in user is back and
     * what it changed is pushed to the subscriptions. Returns what the act gives.
     */
    private static <T> T as(String email, Act<T> act) {
        CoreStandIn core = instance;
        String me = core.userId;
        try {
            core.userId = core.user(email);
            return act.run(core);
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.userId = me;
            core.flush();
        }
    }

    // ---- sign-in by unique id, reset token, e-mail verification, accounts, my e-mail, feedback ----

    /** The reset-password links mailed and not yet used: their token, then the address. */
    private static final Map<String, String> resetTokens = new HashMap<>();

    /** Mails a reset-password link to the set-up user's address; returns the token it carries. */
    public static synchronized String mailResetToken(String email) {
        if (!email.equalsIgnoreCase(setupEmail)) {
            throw new IllegalArgumentException("no user with email " + email);
        }
        String token = "reset-" + (++instance.lastId);
        resetTokens.put(token, email);
        return token;
    }

    /** A reset-password link's token is good once. */
    private void useResetToken(String token) throws Fail {
        if (resetTokens.remove(token) == null) {
            throw new Fail(404, "no such reset link");
        }
    }

    // ---- files moved and copied; a PDF's pages; the content library; public links; rearranged pages; the Overview's lists ----

    /**
     * A public link to the binder's files, pages and folders (or a resource, given as the last): a token kept with
     * what it shows; its view, picture and download addresses on the server.
     */
    private Object publicLink(String binderId, JSONArray files, JSONArray pages, JSONArray others) throws JSONException, Fail {
        JSONArray shown = new JSONArray();
        for (JSONArray ids : new JSONArray[]{files, pages, others}) {
            for (String id : jsonStrings(ids)) {
                if (requireItem(binderId, id).optBoolean("is_deleted")) {
                    throw new Fail(404, "deleted: " + id);
                }
                shown.put(id);
            }
        }
        if (shown.length() == 0) {
            throw new Fail(400, "nothing to share");
        }
        String token = newId("PL");
        props(binderId, token).put("public_link_items", shown).put("creator", self(binderId)).put("created_time", now());
        String server = "https://" + (domain == null ? "" : domain);
        JSONObject out = obj("url", server + "/view/" + token);
        out.put("picture_url", server + "/view/" + token + "/picture");
        String first = shown.getString(0);
        String name = items.get(key(binderId, first)).optString("name");
        out.put("download_url", server + "/board/" + binderId + "/" + first + "?d=" + android.net.Uri.encode(name) + "&t=" + token);
        return out;
    }

    /** A test's own content library binder of the org, with the signed-in user in it (the default one holds the library's files); returns its id. */
    public static synchronized String addContentLibrary(String name, boolean isDefault) {
        CoreStandIn core = instance;
        try {
            String binderId = core.createBinder(name, new ArrayList<String>(), false);
            core.items.get(key(binderId, "")).put("is_content_library", true).put("is_default", isDefault);
            return binderId;
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** The content library binders the signed-in user is in. */
    private Object contentLibraries() throws Fail, JSONException {
        requireUser();
        JSONArray result = new JSONArray();
        for (String ubId : ids(userId, "boards")) {
            String binderId = items.get(key(userId, ubId)).getString("board_id");
            JSONObject b = items.get(key(binderId, ""));
            if (b.optBoolean("is_content_library") && !b.optBoolean("is_deleted")) {
                result.put(obj("board_id", binderId).put("inner_board_id", binderId));
            }
        }
        return obj("result", result);
    }

    /** A copy of a picked document's content (a content:// address), read as the core reads it through its descriptor. */
    private static String localCopy(String uri, String fileId) throws Fail {
        try (java.io.InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(android.net.Uri.parse(uri))) {
            File copy = File.createTempFile("core-stand-in-" + fileId + "-", null);
            copy.deleteOnExit();
            java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            throw new Fail(404, "cannot read " + uri + ": " + e);
        }
    }

    /** Each page of a PDF as a PDF of its own: the page's vector, which the device draws. */
    private static List<String> pdfPageVectors(String path, String fileId) {
        List<String> vectors = new ArrayList<>();
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(new File(path))) {
            for (org.apache.pdfbox.pdmodel.PDPage page : pdf.getPages()) {
                try (org.apache.pdfbox.pdmodel.PDDocument one = new org.apache.pdfbox.pdmodel.PDDocument()) {
                    one.importPage(page);
                    File vector = File.createTempFile("core-stand-in-" + fileId + "-", ".pdf");
                    vector.deleteOnExit();
                    one.save(vector);
                    vectors.add(vector.getPath());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "not a readable PDF: " + path + ": " + e);
        }
        return vectors;
    }

    /** Each page's width and height (points) of a PDF, counted as the device's PdfRenderer counts them; null for another file or a PDF it cannot read. */
    private static int[][] pdfPageSizes(String name, String path) {
        if (!name.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            return null;
        }
        try (android.graphics.pdf.PdfRenderer pdf = new android.graphics.pdf.PdfRenderer(
                android.os.ParcelFileDescriptor.open(new File(path), android.os.ParcelFileDescriptor.MODE_READ_ONLY))) {
            int[][] sizes = new int[pdf.getPageCount()][];
            for (int i = 0; i < sizes.length; i++) {
                try (android.graphics.pdf.PdfRenderer.Page page = pdf.openPage(i)) {
                    sizes[i] = new int[]{page.getWidth(), page.getHeight()};
                }
            }
            return sizes.length == 0 ? null : sizes;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "not a readable PDF: " + path + ": " + e);
            return null;
        }
    }

    /** The files go to the folder given (to_folder_id; none: the root) of to_board_id, under the names given. */
    private void moveFiles(String binderId, JSONObject data) throws JSONException, Fail {
        String dest = binder(data.optString("to_board_id", binderId));
        String folderId = destFolder(dest, data);
        List<String> fileIds = jsonStrings(data.optJSONArray("files"));
        for (int i = 0; i < fileIds.size(); i++) {
            JSONObject f = liveFile(binderId, fileIds.get(i));
            String name = data.has("file_names") ? data.getJSONArray("file_names").optString(i, f.optString("name")) : f.optString("name");
            if (!dest.equals(binderId)) {   // to another binder: a copy there, the file gone here
                copyFile(binderId, fileIds.get(i), dest, folderId, name, true);
                deleteFiles(binderId, new JSONArray().put(fileIds.get(i)));
                continue;
            }
            listOp(folderScope(binderId, "files", f.optString("parent")), "files", fileIds.get(i), "DELETE");
            f.put("parent", folderId);
            f.put("name", name);
            f.put("updated_time", now());
            listOp(folderScope(binderId, "files", folderId), "files", fileIds.get(i), "ADD");
        }
    }

    /** A copy of each file (its pages with their annotations, its resource) in the folder given of to_board_id. */
    private Object copyFiles(String binderId, JSONObject data, JSONObject options) throws JSONException, Fail {
        String dest = binder(data.optString("to_board_id", binderId));
        String folderId = destFolder(dest, data);
        List<String> fileIds = jsonStrings(data.optJSONArray("files"));
        JSONArray copies = new JSONArray();
        for (int i = 0; i < fileIds.size(); i++) {
            JSONObject f = liveFile(binderId, fileIds.get(i));
            String name = data.has("file_names") ? data.getJSONArray("file_names").optString(i, f.optString("name")) : f.optString("name");
            boolean feed = options == null || !options.optBoolean("supress_feed");
            copies.put(obj("id", copyFile(binderId, fileIds.get(i), dest, folderId, name, feed)));
        }
        return obj("files", copies);
    }

    private String destFolder(String binderId, JSONObject data) throws Fail {
        String folderId = data.isNull("to_folder_id") ? "" : data.optString("to_folder_id");
        JSONObject fo = folderId.isEmpty() ? null : requireItem(binderId, folderId);
        if (fo != null && (fo.optBoolean("is_deleted") || !fo.has("folder_type"))) {
            throw new Fail(404, "no folder " + folderId);
        }
        return folderId;
    }

    private JSONObject liveFile(String binderId, String fileId) throws Fail {
        JSONObject f = requireItem(binderId, fileId);
        if (f.optBoolean("is_deleted")) {
            throw new Fail(404, "file deleted: " + fileId);
        }
        return f;
    }

    private String copyFile(String binderId, String fileId, String dest, String folderId, String name, boolean feed) throws JSONException {
        String copyId = newId("FILE");
        JSONObject f = copyItem(binderId, fileId, dest, copyId);
        f.put("name", name);
        f.put("board_id", dest);
        f.put("creator", self(dest));
        f.put("parent", folderId);
        f.put("sequence", ids(dest, "files").size() + 1);
        f.put("created_time", now());
        f.put("updated_time", now());
        if (!f.optString("original_resource").isEmpty()) {   // a whiteboard has none
            String resourceId = newId("R");
            copyItem(binderId, f.optString("original_resource"), dest, resourceId).put("resource_file", copyId);
            f.put("original_resource", resourceId);
        }
        for (String pageId : ids(folderScope(binderId, "pages", fileId), "pages")) {
            String pageCopy = newId("P");
            copyItem(binderId, pageId, dest, pageCopy).put("file", copyId);
            if (pageId.equals(f.optString("first_page"))) {
                f.put("first_page", pageCopy);
            }
            for (String elementId : ids(folderScope(binderId, "elements", pageId), "elements")) {
                String elementCopy = newId("E");
                copyItem(binderId, elementId, dest, elementCopy).put("page", pageCopy);
                listOp(folderScope(dest, "elements", pageCopy), "elements", elementCopy, "ADD");
            }
            listOp(dest, "pages", pageCopy, "ADD");
            listOp(folderScope(dest, "pages", copyId), "pages", pageCopy, "ADD");
        }
        listOp(folderScope(dest, "files", folderId), "files", copyId, "ADD");
        if (feed) {
            addFeed(dest, FEED_PAGES_CREATE, new JSONObject().put("file", copyId).put("file_name", name)
                    .put("files", new JSONArray().put(copyId)).put("files_count", 1).put("first_page", f.optString("first_page")), null);
        }
        return copyId;
    }

    private boolean fileNamed(String binderId, String folderId, String name) {
        for (String fileId : ids(folderScope(binderId, "files", folderId), "files")) {
            JSONObject f = items.get(key(binderId, fileId));
            if (!f.optBoolean("is_deleted") && name.equals(f.optString("name"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new file of copies of the pages given, in their order, in dest_folder (none: the root), named dest_file_name
     * with the extension of the pages' file.
     */
    private Object fileOfPages(String binderId, JSONObject data) throws JSONException, Fail {
        List<String> pageIds = jsonStrings(data.optJSONArray("pages"));
        if (pageIds.isEmpty()) {
            throw new Fail(400, "no pages");
        }
        String sourceId = requireItem(binderId, pageIds.get(0)).optString("file");
        String sourceName = liveFile(binderId, sourceId).optString("name");
        String name = data.optString("dest_file_name", sourceName);
        if (!name.contains(".") && sourceName.contains(".")) {
            name += sourceName.substring(sourceName.lastIndexOf('.'));
        }
        String folderId = destFolder(binderId, obj("to_folder_id", data.optString("dest_folder")));
        String fileId = newId("FILE");
        JSONObject f = copyItem(binderId, sourceId, binderId, fileId);
        f.put("name", name);
        f.put("creator", self(binderId));
        f.put("parent", folderId);
        f.put("original_resource", "");   // the pages alone
        f.put("sequence", ids(binderId, "files").size() + 1);
        f.put("created_time", now());
        f.put("updated_time", now());
        for (String k : new String[]{"page_count", "total_page_count", "converted_page_count"}) {
            f.put(k, pageIds.size());
        }
        for (int i = 0; i < pageIds.size(); i++) {
            String pageCopy = newId("P");
            requireItem(binderId, pageIds.get(i));
            copyItem(binderId, pageIds.get(i), binderId, pageCopy).put("file", fileId).put("page_number", i + 1);
            for (String elementId : ids(folderScope(binderId, "elements", pageIds.get(i)), "elements")) {   // its annotations
                String elementCopy = newId("E");
                copyItem(binderId, elementId, binderId, elementCopy).put("page", pageCopy);
                listOp(folderScope(binderId, "elements", pageCopy), "elements", elementCopy, "ADD");
            }
            if (i == 0) {
                f.put("first_page", pageCopy);
            }
            listOp(binderId, "pages", pageCopy, "ADD");
            listOp(folderScope(binderId, "pages", fileId), "pages", pageCopy, "ADD");
        }
        listOp(folderScope(binderId, "files", folderId), "files", fileId, "ADD");
        String flowId = fileThreads(binderId, fileId);
        addFeed(binderId, FEED_PAGES_CREATE, new JSONObject().put("file", fileId).put("file_name", name).put("flow", flowId)
                .put("files", new JSONArray().put(fileId)).put("files_count", 1).put("first_page", f.getString("first_page")), null);
        return obj("file_id", fileId);
    }

    /**
     * The binder's part of an aggregated list (aggregate_filter_category): its files (created by the user or by others
     * when aggregate_filter_created_by_me says), and of the categories named (kind_pending, kind_completed) the todos
     * assigned to the user, the transactions with a step of theirs and the signature files they sign.
     */
    private void aggregated(JSONObject data, String binderId, String ubId, JSONArray found) throws JSONException {
        List<String> categories = java.util.Arrays.asList(data.optString("aggregate_filter_category").split(","));
        String me = self(binderId);
        for (Map.Entry<String, List<String>> e : lists.entrySet()) {   // the root's and each folder's files
            boolean files = e.getKey().endsWith("|files") && (e.getKey().startsWith(binderId + "|") || e.getKey().startsWith(binderId + "/"));
            for (String fileId : files && categories.contains("file") ? e.getValue() : new ArrayList<String>()) {
                JSONObject f = items.get(key(binderId, fileId));
                boolean byMe = me.equals(f.optString("creator"));
                if (!data.has("aggregate_filter_created_by_me") || data.optBoolean("aggregate_filter_created_by_me") == byMe) {
                    found.put(searchResult(binderId, ubId, binderId, fileId, "file", 0, f.optLong("created_time")));
                }
            }
        }
        for (String id : ids(binderId, "todos")) {
            JSONObject t = items.get(key(binderId, id));
            String kind = t.optBoolean("is_completed") ? "todo_completed" : "todo_pending";
            if (me.equals(t.optString("assignee")) && categories.contains(kind)) {
                found.put(searchResult(binderId, ubId, binderId, id, "todo", 0, t.optLong("created_time")));
            }
        }
        String[] kinds = {"transaction", "approval", "acknowledge", "file_request", "meet_request", "form_request"};   // by type: 0, 10, ... 50
        for (String id : ids(binderId, "transactions")) {
            JSONObject t = items.get(key(binderId, id));
            String kind = kinds[Math.min(t.optInt("type") / 10, kinds.length - 1)] + (t.optInt("status") == 30 ? "_completed" : "_pending");
            if (hasPart(binderId, id, "steps", "assignee", me) && categories.contains(kind)) {
                found.put(searchResult(binderId, ubId, binderId, id, "transaction", 0, t.optLong("created_time")));
            }
        }
        for (String id : ids(binderId, "signatures")) {
            JSONObject sf = items.get(key(binderId, id));
            String kind = sf.optInt("status") == SIGN_SIGNED ? "esign_completed" : sf.optInt("status") == SIGN_IN_PROGRESS ? "esign_pending" : "";
            if (hasPart(binderId, id, "signee", "actor", me) && categories.contains(kind)) {
                found.put(searchResult(binderId, ubId, binderId, id, "signature", 0, sf.optLong("created_time")));
            }
        }
    }

    /** Whether one of the item's parts (its steps, its signees) is the member's, by the part's property given. */
    private boolean hasPart(String binderId, String itemId, String parts, String by, String memberId) {
        for (String partId : ids(folderScope(binderId, parts, itemId), parts)) {
            if (memberId.equals(items.get(key(binderId, partId)).optString(by))) {
                return true;
            }
        }
        return false;
    }

    /** A copy of an item's properties as a new item of the binder dest. */
    private JSONObject copyItem(String binderId, String itemId, String dest, String copyId) throws JSONException {
        JSONObject from = items.get(key(binderId, itemId));
        JSONObject copy = props(dest, copyId);
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            copy.put(k, from.get(k));
        }
        return copy;
    }

    // ---- meetings, guests, schedule and edit, client invites, comment rosters, call logs ----

    /**
     * A roster in the meet in progress starts (10), pauses (20), resumes (30) or stops (0) its recording; all in it
     * are told.
     */
    private void setRecordingState(String binderId, int state) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        JSONObject rosters = b.optJSONObject("rosters_by_user");
        if (!b.optBoolean("is_meet_started") || b.optBoolean("is_meet_ended") || rosters == null || !rosters.has(userId)) {
            throw new Fail(403, "not in the meet in progress: " + binderId);
        }
        if (state != 0 && state != 10 && state != 20 && state != 30) {
            throw new Fail(400, "not a recording state: " + state);
        }
        b.put("recording_status", state);
        if (state != 0) {   // recorded: the recording's page, by the meet's key
            b.put("recording_url", "https://" + domain + "/recording/" + b.getString("meet_session_key"));
        }
        boardEvent(binderId, obj("name", "MEET_RECORDING_UPDATE").put("status", state));
    }

    /** The page of the meet's recording; none before it was recorded. */
    private String recordingUrl(String binderId) throws Fail {
        String url = items.get(key(binderId, "")).optString("recording_url");
        if (url.isEmpty()) {
            throw new Fail(404, "no recording of " + binderId);
        }
        return url;
    }

    /**
     * With nobody (or a guest) signed in, a guest joins under the name (and e-mail) given: the session's user from
     * then on, a user of no org, whose roster has no user id (anonymous).
     */
    private Object joinMeetOrAsGuest(String binderId, JSONObject data) throws JSONException, Fail {
        if (userId != null && ids(org(), "members").contains(userId)) {
            return joinMeet(binderId, data.optString("password"));
        }
        String name = data.optString("my_roster_name");
        if (name.trim().isEmpty()) {
            throw new Fail(400, "a guest joins under a name");
        }
        String guest = newId("G");
        JSONObject g = props(guest, "");
        g.put("name", name);
        g.put("first_name", name);
        g.put("email", data.optString("my_roster_email"));
        g.put("display_email", data.optString("my_roster_email"));
        g.put("is_myself", true);
        String before = userId;
        userId = guest;
        try {
            return joinMeet(binderId, data.optString("password"));
        } catch (Fail f) {
            userId = before;
            items.remove(key(guest, ""));
            throw f;
        }
    }

    /** A test's own password, set by its host, on a meet (by meet key): only those who give it join. */
    public static synchronized void setMeetPassword(String meetKey, String password) {
        try {
            JSONObject b = instance.items.get(key(instance.meetByKey(meetKey), ""));
            b.put("meet_password", password);
            b.put("is_password_protected", true);
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        }
    }

    /** The e-mail verification links mailed: the address, then how many. */
    private static final Map<String, Integer> verifyMails = new HashMap<>();

    /** How many e-mail verification links went to this address: the mailbox. */
    public static synchronized int verifyMailsTo(String email) {
        Integer sent = verifyMails.get(email.toLowerCase());
        return sent == null ? 0 : sent;
    }

    /** Mails a verification link to the signed-in user's address, or to a client's with whom they have a relation. */
    private void mailVerification(String clientUserId) throws Fail {
        requireUser();
        String to = userId;
        if (!clientUserId.isEmpty()) {
            to = null;
            for (String relationId : ids(userId, "relations")) {
                if (key(clientUserId, "").equals(items.get(key(userId, relationId)).optString("__ref"))) {
                    to = clientUserId;
                }
            }
            if (to == null) {
                throw new Fail(404, "no relation with " + clientUserId);
            }
        }
        String email = requireItem(to, "").optString("email").toLowerCase();
        verifyMails.put(email, verifyMailsTo(email) + 1);
    }

    /** The device's account ends its session: its server's signed-in user, here or kept for a switch, is signed out. */
    private JSONObject endAccountSession(String accountId) throws Fail {
        if (!ids(DEVICE, "accounts").contains(accountId)) {
            throw new Fail(404, "no such account: " + accountId);
        }
        JSONObject a = items.get(key(accountId, ""));
        if (a.optString("domain").equals(domain == null ? "" : domain)) {
            if (userId != null) {
                userId = null;
                pushUserState("USER_STATE_NONE");
            }
        } else {
            sessions.remove(a.optString("domain"));
        }
        return a;
    }

    /** The user with this email, or null. */
    private String userByEmail(String email) {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().endsWith("|") && email.equalsIgnoreCase(e.getValue().optString("email", null))) {
                return e.getValue().optString("user_id");
            }
        }
        return null;
    }

    /** The signed-in user's e-mail becomes the address the code was mailed to; they sign in with it from now on. */
    private void updateMyEmail(String email, String code) throws Fail, JSONException {
        requireUser();
        checkCode(email, code);
        codes.remove(email.toLowerCase());
        if (requireItem(userId, "").optString("email").equalsIgnoreCase(setupEmail)) {
            setupEmail = email;
        }
        updateMe(obj("email", email).put("display_email", email));
    }

    /** The org's support mailbox: each feedback as "subject: message (from's email)". */
    private static final List<String> supportMails = new ArrayList<>();

    public static synchronized List<String> supportMails() {
        return new ArrayList<>(supportMails);
    }

    /** The signed-in user's feedback goes to the org's support. */
    private void mailSupport(JSONObject data) throws Fail {
        requireUser();
        if (data.optString("subject").trim().isEmpty() || data.optString("message").trim().isEmpty()) {
            throw new Fail(400, "a subject and a message are needed");
        }
        supportMails.add(data.optString("subject") + ": " + data.optString("message") + " (" + data.optString("email") + ")");
    }

    // ---- pins, duplicates, unique ids, relations, meets and actions in search, inbox ----

    /** What a binder's pin may name (PinManager's item types). */
    private static final List<String> PIN_TYPES = java.util.Arrays.asList("file", "todo", "comment", "transaction", "signature");

    /** A member pins an item of the binder: the binder's "pins" list it and the item names its pin (a comment's pin names its feed). */
    private Object createPin(String binderId, String type, String baseObject) throws JSONException, Fail {
        if (!PIN_TYPES.contains(type)) {
            throw new Fail(400, "not an item to pin: " + type);
        }
        JSONObject item = requireItem(binderId, baseObject);
        if (!item.optString("pin").isEmpty()) {
            throw new Fail(409, "already pinned: " + baseObject);
        }
        String pinId = newId("PIN");
        JSONObject pin = props(binderId, pinId);
        pin.put("actor", self(binderId));
        pin.put("base_object", baseObject);
        pin.put("base_object_type", type);
        pin.put("created_time", now());
        String feedId = "comment".equals(type) ? feedOf(binderId, baseObject) : "";
        pin.put("feed", feedId);
        item.put("pin", pinId);
        listOp(binderId, "pins", pinId, "ADD");
        if (!feedId.isEmpty()) {
            listOp(binderId, "feeds", feedId, "UPDATE");
        }
        return obj("pin_id", pinId);
    }

    /** A copy of the binder under the new name, with its members; the signed-in user owns it. */
    private Object duplicateBinder(String binderId, String name) throws JSONException, Fail {
        if (name.trim().isEmpty()) {
            throw new Fail(400, "empty name");
        }
        JSONObject b = items.get(key(binderId, ""));
        List<String> members = new ArrayList<>();
        for (Iterator<String> it = b.getJSONObject("members_by_user").keys(); it.hasNext(); ) {
            members.add(it.next());
        }
        return obj("id", userBoard(createBinder(name, members, b.optBoolean("isconversation")), userId));
    }

    /**
     * A test's own unique id (the id the org's own system knows them by) of the user with this email, made if new; by it
     * LOGIN of type "client" signs them in to the org. Returns the org's id.
     */
    public static synchronized String setUniqueId(String email, String uniqueId) {
        try {
            instance.items.get(key(instance.user(email), "")).put("unique_id", uniqueId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return instance.org();
    }

    /** The org's user with this unique id, or null. */
    private String userByUniqueId(String uniqueId) {
        String found = null;
        for (String uid : ids(org(), "members")) {
            found = !uniqueId.isEmpty() && uniqueId.equals(items.get(key(uid, "")).optString("unique_id")) ? uid : found;
        }
        return found;
    }

    /** The users a request names by unique id (unique_ids, and cross_org_unique_ids of an org); an unknown one is refused. */
    private List<String> byUniqueIds(JSONObject data) throws Fail {
        List<String> uniqueIds = jsonStrings(data.optJSONArray("unique_ids"));
        JSONArray crossOrg = data.optJSONArray("cross_org_unique_ids");
        for (int i = 0; crossOrg != null && i < crossOrg.length(); i++) {
            JSONObject entry = crossOrg.optJSONObject(i);
            if (entry == null || !org().equals(entry.optString("org_id"))) {
                throw new Fail(404, "no such org: " + (entry == null ? crossOrg.opt(i) : entry.optString("org_id")));
            }
            uniqueIds.addAll(jsonStrings(entry.optJSONArray("unique_ids")));
        }
        List<String> uids = new ArrayList<>();
        for (String uniqueId : uniqueIds) {
            String found = userByUniqueId(uniqueId);
            if (found == null) {
                throw new Fail(404, "no user with unique id " + uniqueId);
            }
            uids.add(found);
        }
        return uids;
    }

    /**
     * A test's own relation, as the server makes one between a client and their internal contact: the signed-in user
     * and the user with this email (made if new, with this unique id) each have the other in their "relations"; a
     * relation joins a client and a user of the org, so the other is a client when the signed-in user is not. Returns
     * the other's user id.
     */
    public static synchronized String addRelation(String email, String uniqueId) {
        CoreStandIn core = instance;
        try {
            setUniqueId(email, uniqueId);
            String other = core.user(email);
            if (core.items.get(key(core.userId, "")).optInt("user_type") != 120) {
                core.items.get(key(other, "")).put("user_type", 120);
            }
            core.relate(core.userId, other);
            core.relate(other, core.userId);
            return other;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /** The user's relation (an item of the user that reads the related user), confirmed (200). */
    private void relate(String uid, String relatedUid) throws JSONException {
        String relationId = newId("REL");
        JSONObject r = props(uid, relationId);
        r.put("__ref", key(relatedUid, ""));
        r.put("relation_status", 200);
        r.put("order_number", String.valueOf(ids(uid, "relations").size() + 1));
        r.put("created_time", now());
        listOp(uid, "relations", relationId, "ADD");
    }

    // ---- flow threads, e-sign's signing, usage and force upgrade ----

    /** The thread (a flow) of a message (base type 10), a page (20) or a file (70); its id. */
    private String thread(String binderId, String baseId, int baseType) throws JSONException {
        String flowId = newId("FL");
        JSONObject fl = props(binderId, flowId);
        fl.put("base_object", baseId);
        fl.put("base_object_type", baseType);
        fl.put("board_id", binderId);
        fl.put("creator", self(binderId));
        fl.put("total_comments", 0);
        fl.put("created_time", now());
        fl.put("updated_time", now());
        items.get(key(binderId, baseId)).put("flow", flowId);
        return flowId;
    }

    /** A file's thread and one for each of its pages; the one its feed carries: its first page's, else its own. */
    private String fileThreads(String binderId, String fileId) throws JSONException {
        String shown = thread(binderId, fileId, 70);
        List<String> pages = ids(folderScope(binderId, "pages", fileId), "pages");
        for (int i = pages.size() - 1; i >= 0; i--) {
            shown = thread(binderId, pages.get(i), 20);
        }
        return shown;
    }

    /** A message (a recording's path: a voice message); one sent on a message, file, signature file, meet or action (original_...) is a reply in its thread. */
    private Object commentOrReply(String binderId, JSONObject data) throws JSONException, Fail {
        for (String original : new String[]{"original_comment", "original_file", "original_signature", "original_transaction"}) {
            if (data.has(original)) {
                return replyInThread(binderId, requireItem(binderId, data.getString(original)).optString("flow"), data);
            }
        }
        if (data.has("original_session")) {   // a meet's thread in the binder
            return replyInThread(binderId, meetThread(binderId, data.getString("original_session")), data);
        }
        return createComment(binderId, data);
    }

    /** A reply in a thread: a message of its own, told as the thread's reply and listed in its activities. */
    private Object replyInThread(String binderId, String flowId, JSONObject data) throws JSONException, Fail {
        JSONObject fl = requireItem(binderId, flowId);
        if (!fl.has("base_object_type")) {
            throw new Fail(404, "no thread " + flowId);
        }
        String feedId = ((JSONObject) createComment(binderId, data)).getString("feed_id");   // a recording's path: a voice reply
        JSONObject fd = items.get(key(binderId, feedId));
        items.remove(key(binderId, fd.getString("flow")));   // a reply opens no thread of its own
        fd.put("flow", flowId);
        fd.put("is_flow_reply", true);
        items.get(key(binderId, fd.getString("board_comment"))).put("flow", flowId);
        if (fl.optInt("base_object_type") == 20) {   // a page counts its comments itself
            JSONObject page = items.get(key(binderId, fl.getString("base_object")));
            page.put("comments_count", page.optInt("comments_count") + 1);
        }
        threadChanged(binderId, flowId, feedId, "ADD", 1);
        JSONObject out = obj("feed_id", feedId);
        out.put("item_id", fd.getString("board_comment"));
        return out;
    }

    // ---- a thread made a to-do and worked on, its attachments; its replies edited and deleted ----

    /** A thread (a message's, a page's or a file's) made a to-do under the name given, listed with the binder's to-dos, or no longer one. */
    private void setFlowTodo(String binderId, String flowId, JSONObject data) throws JSONException, Fail {
        JSONObject fl = requireItem(binderId, flowId);
        if (!fl.has("base_object_type")) {
            throw new Fail(404, "no thread " + flowId);
        }
        boolean todo = data.optBoolean("is_todo");
        if (todo && data.optString("name").trim().isEmpty()) {
            throw new Fail(400, "a to-do needs a name");
        }
        if (todo) {
            fl.put("name", data.getString("name"));
            fl.put("todo_type", "flow_todo");
        }
        if (todo != fl.optBoolean("flow_is_todo")) {
            fl.put("flow_is_todo", todo);
            listOp(binderId, "todos", flowId, todo ? "ADD" : "DELETE");
        }
        flowChanged(binderId, flowId, "FLOW_TODO_UPDATED");
    }

    /** A thread that is a to-do. */
    private JSONObject flowTodo(String binderId, String flowId) throws Fail {
        JSONObject fl = requireItem(binderId, flowId);
        if (!fl.optBoolean("flow_is_todo")) {
            throw new Fail(400, "not a to-do: " + flowId);
        }
        return fl;
    }

    /** A thread's to-do completed (or not), renamed (never blank), its note or flag (is_marked) changed, or its due date (0: none). */
    private void updateFlowTodo(String binderId, String flowId, JSONObject data) throws JSONException, Fail {
        JSONObject fl = flowTodo(binderId, flowId);
        if (data.has("name") && data.optString("name").trim().isEmpty()) {
            throw new Fail(400, "a to-do needs a name");
        }
        for (String k : new String[]{"is_completed", "name", "note", "is_marked"}) {
            if (data.has(k)) {
                fl.put(k, data.get(k));
            }
        }
        if (data.has("due_time")) {
            fl.put("due_date", data.getLong("due_time"));
        }
        fl.put("updated_time", now());
        listOp(binderId, "todos", flowId, "UPDATE");
        flowChanged(binderId, flowId, "FLOW_UPDATED");
    }

    /**
     * A thread's to-do assigned to a member of the binder: assignee_id names the member (or the user, a team's member,
     * with the team's assignee_team_id kept), assignee_team_id alone the binder's member that is the team; is_null clears it.
     */
    private void assignFlow(String binderId, String flowId, JSONObject data, JSONObject options) throws JSONException, Fail {
        JSONObject fl = flowTodo(binderId, flowId);
        String uid = data.optString("assignee_id");
        String team = data.optString("assignee_team_id");
        String member = ids(binderId, "users").contains(uid) ? uid
                : items.get(key(binderId, "")).getJSONObject("members_by_user").optString(uid);
        if (uid.isEmpty()) {   // the team itself
            member = teamMember(binderId, team);
        }
        if (options != null && options.optBoolean("is_null")) {
            fl.remove("assignee");
            fl.remove("assignee_team_id");
        } else if (member.isEmpty()) {
            throw new Fail(400, "not a member of " + binderId + ": " + (uid.isEmpty() ? team : uid));
        } else {
            fl.put("assignee", member);
            fl.put("assignee_team_id", team);
        }
        listOp(binderId, "todos", flowId, "UPDATE");
        flowChanged(binderId, flowId, "FLOW_UPDATED");
    }

    /** The signed-in user bookmarks a thread (or drops the bookmark): theirs alone, as is_bookmarked reads it. */
    private void bookmarkFlow(String binderId, String flowId, boolean bookmarked) throws JSONException, Fail {
        JSONObject fl = requireItem(binderId, flowId);
        if (!fl.has("bookmarked_by")) {
            fl.put("bookmarked_by", new JSONObject());
        }
        fl.getJSONObject("bookmarked_by").put(userId, bookmarked);
        flowChanged(binderId, flowId, "FLOW_SET_BOOKMARK_UPDATE");
    }

    /** Files of the binder attached to a thread; pages alone are not attached here. */
    private void attachToFlow(String binderId, String flowId, JSONObject data) throws JSONException, Fail {
        requireItem(binderId, flowId);
        if (data.has("pages")) {
            throw new Fail(400, "request not served by the core stand-in: pages attached to " + flowId);
        }
        for (String fileId : jsonStrings(data.optJSONArray("files"))) {
            requireItem(binderId, fileId);
        }
        for (String fileId : jsonStrings(data.optJSONArray("files"))) {
            flowReference(binderId, flowId, fileId);
        }
    }

    /** A reference of the thread to the file, listed with the thread's references; its id. */
    private String flowReference(String binderId, String flowId, String fileId) throws JSONException {
        String refId = reference(binderId, flowId, "references", fileId);
        flowReferencesChanged(binderId, flowId);
        return refId;
    }

    /** References of the thread removed (each must be one of its own). */
    private void deleteFlowReferences(String binderId, String flowId, JSONArray refIds) throws JSONException, Fail {
        requireItem(binderId, flowId);
        for (String refId : jsonStrings(refIds)) {
            if (!ids(binderId + "/" + flowId, "references").contains(refId)) {
                throw new Fail(404, "no reference " + refId + " of " + flowId);
            }
        }
        for (String refId : jsonStrings(refIds)) {
            items.get(key(binderId, refId)).put("is_deleted", true);
            listOp(binderId + "/" + flowId, "references", refId, "DELETE");
        }
        flowReferencesChanged(binderId, flowId);
    }

    /** The thread's references as it lists them (references, has_references); its watchers are told. */
    private void flowReferencesChanged(String binderId, String flowId) throws JSONException {
        JSONObject fl = items.get(key(binderId, flowId));
        fl.put("references", new JSONArray(ids(binderId + "/" + flowId, "references")));
        fl.put("has_references", !ids(binderId + "/" + flowId, "references").isEmpty());
        flowChanged(binderId, flowId, "FLOW_UPDATED");
    }

    /** Tells the thread's watchers (SUBSCRIBE_BOARD_FLOW) of the event. */
    private void flowChanged(String binderId, String flowId, String event) {
        itemEvent("SUBSCRIBE_BOARD_FLOW", binderId, flowId, event);
    }

    /** A reply edited or deleted: its thread lists the change (and, deleted, counts one reply fewer) and its watchers are told. */
    private void replyChanged(String binderId, String commentId, String operation) throws JSONException, Fail {
        String feedId = feedOf(binderId, commentId);
        JSONObject fd = items.get(key(binderId, feedId));
        if (fd == null || !fd.optBoolean("is_flow_reply")) {
            return;
        }
        JSONObject fl = items.get(key(binderId, fd.getString("flow")));
        boolean deleted = "DELETE".equals(operation);
        if (deleted && fl.optInt("base_object_type") == 20) {   // a page counts its comments itself
            JSONObject page = items.get(key(binderId, fl.getString("base_object")));
            page.put("comments_count", page.optInt("comments_count") - 1);
        }
        threadChanged(binderId, fd.getString("flow"), feedId, operation, deleted ? -1 : 0);
    }

    // ---- workflow transactions with filter values, office hours, steps submitted by another party, several deleted ----

    /** A workflow transaction (see the four-argument form) with no filter values. */
    public static synchronized String addWorkflowTransaction(String creatorEmail, String assigneeEmail, String cardListView) {
        return addWorkflowTransaction(creatorEmail, assigneeEmail, cardListView, null);
    }

    /** The meet's reminder, so long before its start (0: at the start); a negative interval is none. */
    private static void setReminder(JSONObject b, JSONObject data) throws JSONException {
        if (data.has("reminder_interval")) {
            long interval = data.getLong("reminder_interval");
            b.put("has_meet_reminder_interval", interval >= 0);
            b.put("meet_reminder_interval", Math.max(interval, 0));
        }
    }

    /** The meet's owner changes its topic, agenda, times, time zone or reminder; the start stays before the end. */
    private void updateMeet(String binderId, JSONObject data) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (!b.optBoolean("is_meet") || myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the owner edits the meet " + binderId);
        }
        long start = data.optLong("scheduled_start_time", b.optLong("scheduled_start_time"));
        long end = data.optLong("scheduled_end_time", b.optLong("scheduled_end_time"));
        if (end > 0 && end < start) {
            throw new Fail(400, "the meet ends before it starts");
        }
        if (data.has("topic")) {
            b.put("meet_topic", data.getString("topic"));
            b.put("name", data.getString("topic"));
        }
        if (data.has("agenda")) {
            b.put("meet_agenda", data.getString("agenda"));
        }
        if (data.has("timezone")) {
            b.put("meet_timezone", data.getString("timezone"));
        }
        b.put("scheduled_start_time", start);
        b.put("scheduled_end_time", end);
        setReminder(b, data);
        if (data.has("rrule")) {   // its repeat (none: a single meet), the occurrences it leaves out, its options
            b.put("rrule", data.isNull("rrule") ? "" : data.getString("rrule"));
            b.put("is_recurring_meet", !b.getString("rrule").isEmpty());
        }
        if (data.has("exdate")) {
            b.put("exdate", data.isNull("exdate") ? "" : data.getString("exdate"));
        }
        for (String option : new String[]{"host_video_on", "participant_video_on", "mute_participants_upon_entry"}) {
            if (data.has(option)) {
                setTag(binderId, "API_" + option, data.optBoolean(option) ? "1" : "0");
            }
        }
        meetOptions(binderId, obj("auto_recording", data.opt("auto_recording")));
        b.put("updated_time", now());
        userBoardsOp(binderId, "boards", "UPDATE");
        boardChanged(binderId, "BOARD_UPDATED");
    }

    /**
     * The signed-in user invites a client by e-mail or phone number: a user of type client (120), invited to the
     * org until they sign up, and the user's relation to them, pending (100) until then; one relation a client (asked
     * again, the same one).
     */
    private String createRelation(String objectId, JSONObject data) throws JSONException, Fail {
        requireMe(objectId);
        String email = data.optString("email");
        String phone = data.optString("phone_number");
        if (email.isEmpty() && phone.isEmpty()) {
            throw new Fail(400, "no email or phone number");
        }
        boolean known = false;
        for (String uid : ids(org(), "members")) {
            JSONObject u = items.get(key(uid, ""));
            known |= (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email")))
                    || (!phone.isEmpty() && phone.equals(u.optString("phone_number")));
        }
        String client = user(email.isEmpty() ? phone : email);
        JSONObject c = items.get(key(client, ""));
        if (c.optInt("user_type") != 120 && known) {
            throw new Fail(409, "a user of the org, not a client: " + (email.isEmpty() ? phone : email));
        }
        for (String relationId : ids(userId, "relations")) {
            if (key(client, "").equals(items.get(key(userId, relationId)).optString("__ref"))) {
                return relationId;
            }
        }
        if (!known) {
            c.put("first_name", data.optString("first_name"));
            c.put("last_name", data.optString("last_name"));
            c.put("name", (data.optString("first_name") + " " + data.optString("last_name")).trim());
            c.put("user_type", 120);
            if (!phone.isEmpty()) {
                c.put("phone_number", phone);
            }
            items.get(key(orgId, client)).put("status", 30);
        }
        String relationId = newId("RL");
        JSONObject r = props(userId, relationId);
        r.put("__ref", key(client, ""));
        r.put("relation_status", 100);
        r.put("created_time", now());
        r.put("updated_time", now());
        listOp(userId, "relations", relationId, "ADD");
        return relationId;
    }

    /** The conversation of a relation (made on first confirm), of the user as its owner and the client. */
    private String relationBinder(String objectId, String relationId) throws JSONException, Fail {
        requireUser();
        if (!userId.equals(objectId) || !ids(userId, "relations").contains(relationId)) {
            throw new Fail(404, "no relation " + relationId + " of " + objectId);
        }
        JSONObject r = items.get(key(userId, relationId));
        JSONObject b = items.get(key(r.optString("board_id"), ""));
        if (b != null && !b.optBoolean("is_deleted")) {
            return r.getString("board_id");
        }
        String client = r.getString("__ref").replace("|", "");
        List<String> members = new ArrayList<>();
        members.add(client);
        String binderId = createBinder(items.get(key(client, "")).optString("name"), members, true);
        b = items.get(key(binderId, ""));
        b.put("is_relation", true);
        String member = b.getJSONObject("members_by_user").getString(client);
        items.get(key(binderId, member)).put("invited_time", now());   // the invitation mailed
        if (r.optInt("relation_status") == 100) {
            items.get(key(binderId, member)).put("status", 10);   // a client not signed up yet: invited, not joined
        }
        r.put("board_id", binderId);
        r.put("updated_time", now());
        listOp(userId, "relations", relationId, "UPDATE");
        return binderId;
    }

    /** The org's web app as the org keeps it: the one the id names, the org's own when none is named. */
    private JSONObject appConfig(String webAppId) throws JSONException, Fail {
        requireUser();
        JSONObject o = items.get(key(org(), ""));
        if (!webAppId.isEmpty() && !webAppId.equals(o.optString("webapp_id"))) {
            throw new Fail(404, "no web app " + webAppId);
        }
        JSONObject out = obj("webapp_id", o.optString("webapp_id"));
        out.put("webapp_client_id", o.optString("webapp_client_id"));
        out.put("webapp_name", o.optString("webapp_name"));
        out.put("is_universal", o.optBoolean("is_universal"));
        return out;
    }

    /** The roster in the meet of a chat message's writer (their latest, if they joined more than once). */
    private String commentRoster(String binderId, String commentId) throws Fail {
        if (!ids(binderId, "comments").contains(commentId)) {
            throw new Fail(404, "no such comment: " + commentId);
        }
        String writer = items.get(key(binderId, items.get(key(binderId, commentId)).optString("actor"))).optString("__ref");
        String found = null;
        for (String rosterId : ids(binderId, "rosters")) {
            if (writer.equals(items.get(key(binderId, rosterId)).optString("__ref"))) {
                found = rosterId;
            }
        }
        if (found == null) {
            throw new Fail(404, "the writer of " + commentId + " was not in the meet");
        }
        return found;
    }

    // ---- meets (waiting room, invitations, desktop-share conference, presenting) ----

    /** A guest (name) knocks at a meet in progress, as their CREATE_WAITING_USER puts them in its waiting room. */
    public static synchronized String knock(String meetKey, String name) {
        CoreStandIn core = instance;
        try {
            String binderId = core.meetByKey(meetKey);
            String guestId = core.newId("WU");
            JSONObject guest = core.props(binderId, guestId);
            guest.put("id", guestId);
            guest.put("name", name);
            guest.put("waiting_room_status", 10);   // pending
            core.listOp(binderId, "waiting_users", guestId, "ADD");
            return guestId;
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /**
     * A test's own meet that another user (hostEmail) schedules for [start, end], inviting the signed-in user, whose
     * user board waits for their answer (status 10, invited); returns the meet's binder id.
     */
    public static synchronized String scheduleMeetOf(String hostEmail, String topic, long start, long end) {
        String me = instance.userId;
        return as(hostEmail, core -> {
            JSONObject data = obj("topic", topic);
            data.put("scheduled_start_time", start);
            data.put("scheduled_end_time", end);
            String binderId = core.scheduleMeet(data);
            core.inviteToMeet(binderId, obj("user_ids", new JSONArray().put(me)));
            core.items.get(key(me, core.userBoard(binderId, me))).put("status", 10);
            return binderId;
        });
    }

    /** The meet's desktop-share conference (screen share and co-browse), as the server gives it a started meet. */
    private void desktopShareConf(JSONObject b) throws JSONException {
        b.put("desktop_share_conf_id", b.getString("meet_session_key"));
        b.put("desktop_share_conf_token", newId("TOKEN"));
        b.put("desktop_share_conf_address", "ds.core-stand-in.local");
        b.put("desktop_share_conf_url", "https://ds.core-stand-in.local");
        b.put("desktop_share_conf_port", 443);
    }

    /**
     * The screen-share engine's desktop sharing in the meet of its conference (as it asks the core with
     * CREATE_AND_START_DESKTOP_SHARING), or the co-browse engine's: the roster presents the meet's screen-share page
     * (type 80); with no roster, the sharing stops. All in the meet are told.
     */
    public static synchronized void desktopSharing(String confId, String rosterId, boolean coBrowsing) {
        CoreStandIn core = instance;
        try {
            String binderId = core.meetByKey(confId);
            JSONObject b = core.items.get(key(binderId, ""));
            String pageId = "";
            if (rosterId != null) {
                pageId = core.newId("DSP");
                core.props(binderId, pageId).put("page_type", 80);
                core.present(binderId, rosterId);
            }
            b.put("desktop_share_is_in_progress", rosterId != null);
            b.put("desktop_share__is_cobrowsing", rosterId != null && coBrowsing);
            b.put("page_share_is_started", rosterId != null);
            b.put("page_share_sharing_page", pageId);
            core.boardChanged(binderId, rosterId != null ? "MEET_PAGE_SHARING_SWITCHED" : "MEET_PAGE_SHARING_STOPPED");
            core.boardEvent(binderId, obj("name", "MEET_DS_STATUS_UPDATED").put("status", rosterId != null ? 10 : 0)
                    .put("page_id", pageId));
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    private void present(String binderId, String rosterId) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        JSONObject rosters = b.optJSONObject("rosters_by_user");
        for (Iterator<String> it = rosters == null ? null : rosters.keys(); it != null && it.hasNext(); ) {
            String uid = it.next();
            if (rosterId.equals(rosters.getString(uid))) {
                b.put("meet_presenter", uid);
                boardChanged(binderId, "MEET_PRESENTER_CHANGED");
                return;
            }
        }
        throw new Fail(404, "no roster " + rosterId + " in the meet");
    }

    /** The page the meet shares (null: sharing stops); only its presenter switches it. */
    private void sharePage(String binderId, String pageId) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (!userId.equals(b.optString("meet_presenter"))) {
            throw new Fail(403, "only the presenter shares pages");
        }
        if (pageId != null) {
            requireItem(binderId, pageId);
        }
        b.put("page_share_is_started", pageId != null);
        b.put("page_share_sharing_page", pageId == null ? "" : pageId);
        b.put("page_share_actor_id", b.getJSONObject("rosters_by_user").getString(userId));   // who switched it
        boardChanged(binderId, pageId == null ? "MEET_PAGE_SHARING_STOPPED" : "MEET_PAGE_SHARING_SWITCHED");
    }

    private void letIn(String binderId, String guestId, String status) throws JSONException, Fail {
        JSONObject guest = requireItem(binderId, guestId);
        if (!userId.equals(items.get(key(binderId, "")).optString("meet_host"))) {
            throw new Fail(403, "only the host answers a knock");
        }
        int code = java.util.Arrays.asList("none", "pending", "approved", "denied").indexOf(status) * 10;
        if (code < 20) {
            throw new Fail(400, "no answer: " + status);
        }
        guest.put("waiting_room_status", code);
        listOp(binderId, "waiting_users", guestId, "UPDATE");
    }

    // ---- meets and calls ----

    /** The user of a roster in the meet in progress. */
    private String rosterUser(String binderId, String rosterId) throws JSONException, Fail {
        JSONObject rosters = items.get(key(binderId, "")).optJSONObject("rosters_by_user");
        for (Iterator<String> it = rosters == null ? null : rosters.keys(); it != null && it.hasNext(); ) {
            String uid = it.next();
            if (rosterId.equals(rosters.getString(uid))) {
                return uid;
            }
        }
        throw new Fail(404, "no roster " + rosterId + " in the meet");
    }

    /** Whom a roster of the meet (in it now or before) stands for. */
    private String rosterRef(String binderId, String rosterId) throws Fail {
        if (!ids(binderId, "rosters").contains(rosterId)) {
            throw new Fail(404, "no roster " + rosterId + " in the meet");
        }
        return items.get(key(binderId, rosterId)).optString("__ref");
    }

    /** Only the meet's host (or, where allowed, its presenter) does this. */
    private void requireHost(String binderId, boolean orPresenter) throws Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (!userId.equals(b.optString("meet_host")) && !(orPresenter && userId.equals(b.optString("meet_presenter")))) {
            throw new Fail(403, "only the host does this in the meet " + binderId);
        }
    }

    /** The host or presenter mutes or unmutes the audio of rosters in the meet, anyone their own; all are told. */
    private void muteRosters(String binderId, List<String> rosterIds, boolean mute) throws JSONException, Fail {
        if (rosterIds.isEmpty()) {
            throw new Fail(400, "no roster to mute");
        }
        for (String rosterId : rosterIds) {
            if (!userId.equals(rosterUser(binderId, rosterId))) {
                requireHost(binderId, true);
            }
            if (!muted(binderId, rosterId, mute)) {
                throw new Fail(400, "not in the meet's audio: " + rosterId);
            }
        }
    }

    /** The host or presenter mutes everyone else in the meet's audio. */
    private void muteAll(String binderId) throws JSONException, Fail {
        requireHost(binderId, true);
        JSONObject rosters = items.get(key(binderId, "")).getJSONObject("rosters_by_user");
        for (Iterator<String> it = rosters.keys(); it.hasNext(); ) {
            String uid = it.next();
            if (!uid.equals(userId)) {
                muted(binderId, rosters.getString(uid), true);
            }
        }
    }

    /** The roster's VoIP or telephone audio muted or not; false when the roster is in neither. */
    private boolean muted(String binderId, String rosterId, boolean mute) throws JSONException {
        JSONObject r = items.get(key(binderId, rosterId));
        boolean phone = r.optBoolean("is_in_telephony_Session");
        if (!phone && !r.optBoolean("is_in_voip_session")) {
            return false;
        }
        r.put(phone ? "is_telephone_muted" : "is_voip_muted", mute);
        r.put("update_types", phone ? 2 : 1);   // SessionRoster.UpdatedType: what changed
        listOp(binderId, "rosters", rosterId, "UPDATE");
        return true;
    }

    /** The user (in the meet) becomes its host, its host before an attendee; all are told. */
    private void setHost(String binderId, String uid) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (uid.equals(b.optString("meet_host"))) {
            throw new Fail(400, "already the host: " + uid);
        }
        JSONObject rosters = b.getJSONObject("rosters_by_user");
        if (rosters.has(b.optString("meet_host"))) {
            String before = rosters.getString(b.getString("meet_host"));
            items.get(key(binderId, before)).put("is_host", false).put("update_types", 0);
            listOp(binderId, "rosters", before, "UPDATE");
        }
        String rosterId = rosters.getString(uid);
        items.get(key(binderId, rosterId)).put("is_host", true).put("update_types", 0);
        b.put("meet_host", uid);
        b.put("host_roster", rosterId);
        listOp(binderId, "rosters", rosterId, "UPDATE");
        boardChanged(binderId, "MEET_HOST_CHANGED");
        meetBoardsChanged(binderId);   // its host, in it, may not have been
    }

    /** The meet's owner, in it, takes the host back. */
    private void reclaimHost(String binderId) throws JSONException, Fail {
        JSONObject rosters = items.get(key(binderId, "")).optJSONObject("rosters_by_user");
        if (rosters == null || !rosters.has(userId) || myAccess(binderId) != ACCESS_OWNER) {
            throw new Fail(403, "only the meet's owner, in it, reclaims the host");
        }
        setHost(binderId, userId);
    }

    /** The host removes another roster from the meet. */
    private void removeRoster(String binderId, String rosterId) throws JSONException, Fail {
        requireHost(binderId, false);
        String uid = rosterUser(binderId, rosterId);
        if (uid.equals(userId)) {
            throw new Fail(400, "the host does not remove themselves");
        }
        items.get(key(binderId, "")).getJSONObject("rosters_by_user").remove(uid);
        listOp(binderId, "rosters", rosterId, "DELETE");
    }

    /**
     * The presenter's laser pointer on a page, a video page's playing state or the screen share's state (0 stopped,
     * 10 started, 20 paused, 25 resumed): kept with the page, and all in the meet are told.
     */
    private void presenterEvent(String binderId, String type, JSONObject data) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (!userId.equals(b.optString("meet_presenter"))) {
            throw new Fail(403, "only the presenter does this");
        }
        String pageId = data.optString("page_id");
        JSONObject page = requireItem(binderId, pageId);
        JSONObject event = obj("page_id", pageId);
        if ("MOVE_LASER_POINTER".equals(type)) {
            page.put("laser_px", data.optLong("px")).put("laser_py", data.optLong("py"));
            event.put("name", "MEET_LASER_POINT_MOVED").put("laser_px", data.optLong("px")).put("laser_py", data.optLong("py"));
        } else if ("VIDEO_UPDATE_STATUS".equals(type)) {
            page.put("video_status", data.optInt("state")).put("video_timestamp", data.optLong("timestamp"));
            event.put("name", "MEET_VIDEO_STATUS_UPDATE").put("status", data.optInt("state")).put("timestamp", data.optLong("timestamp"));
        } else {
            int state = data.optInt("state", -1);
            if (state != 0 && state != 10 && state != 20 && state != 25 || !pageId.equals(b.optString("page_share_sharing_page"))) {
                throw new Fail(400, "not a screen share state of the shared page: " + state);
            }
            b.put("desktop_share_is_in_progress", state != 0);
            event.put("name", "MEET_DS_STATUS_UPDATED").put("status", state);
        }
        boardEvent(binderId, event);
    }

    /** A member deletes pages of the binder (a meet's screen-share page among them). */
    private void deletePages(String binderId, List<String> pageIds) throws JSONException, Fail {
        if (myAccess(binderId) < ACCESS_READ_WRITE) {
            throw new Fail(403, "a viewer cannot delete pages");
        }
        for (String pageId : pageIds) {
            JSONObject page = requireItem(binderId, pageId);
            if (!page.has("page_type") || page.optBoolean("is_deleted")) {
                throw new Fail(404, "no page " + pageId);
            }
            page.put("is_deleted", true);
            listOp(binderId, "pages", pageId, "DELETE");
            if (page.has("file")) {
                listOp(folderScope(binderId, "pages", page.getString("file")), "pages", pageId, "DELETE");
            }
        }
    }

    /**
     * The users a meet invitation names by unique id (of the org), team (its members) or phone number (a user of the
     * org with it, or a new one), an unknown id or team refusing it; the conversation it was sent from is kept.
     */
    private List<String> meetInvitees(String binderId, JSONObject data) throws JSONException, Fail {
        List<String> uids = byUniqueIds(data);
        for (String teamId : jsonStrings(data.optJSONArray("team_ids"))) {
            uids.addAll(teamUsers(teamId));
        }
        for (String phone : jsonStrings(data.optJSONArray("phone_nums"))) {
            String found = null;
            for (String uid : ids(org(), "members")) {
                found = phone.equals(items.get(key(uid, "")).optString("phone_number")) ? uid : found;
            }
            if (found == null) {
                found = user(phone);
                items.get(key(found, "")).put("phone_number", phone);
            }
            uids.add(found);
        }
        if (!data.optString("original_board_id").isEmpty()) {
            items.get(key(binderId, "")).put("meet_original_board_id", binder(data.getString("original_board_id")));
        }
        return uids;
    }

    /**
     * A meet's options as scheduled, started or edited: auto recording, its tags (video on, mute on entry, a call's
     * flag), whether it is a call, and the conversation it was started from.
     */
    private void meetOptions(String binderId, JSONObject data) throws JSONException, Fail {
        JSONObject b = items.get(key(binderId, ""));
        if (data.has("auto_recording")) {   // "1" or "0" when scheduled or edited, a boolean when started
            b.put("auto_recording", "1".equals(data.optString("auto_recording")) || data.optBoolean("auto_recording"));
        }
        JSONArray tags = data.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            setTag(binderId, tags.getJSONObject(i).optString("key"), tags.getJSONObject(i).optString("value"));
        }
        if (data.has("iscall")) {
            b.put("is_call", data.optBoolean("iscall"));
        }
        if (!data.optString("original_board_id").isEmpty()) {
            b.put("meet_original_board_id", binder(data.getString("original_board_id")));
        }
    }

    /**
     * Sets the binder's tag of this name (made on first set) to the value; the tags' subscribers are told. A meet's
     * API_originalSessionKey is its series' key, which the meet names (original_session_key).
     */
    private void setTag(String binderId, String name, String value) throws JSONException {
        if ("API_originalSessionKey".equals(name)) {
            items.get(key(binderId, "")).put("original_session_key", value);
        }
        for (String tagId : ids(binderId, "tags")) {
            if (name.equals(items.get(key(binderId, tagId)).optString("key"))) {
                items.get(key(binderId, tagId)).put("value", value);
                listOp(binderId, "tags", tagId, "UPDATE");
                return;
            }
        }
        String tagId = newId("TG");
        props(binderId, tagId).put("key", name).put("value", value);
        listOp(binderId, "tags", tagId, "ADD");
    }

    /** The signed-in user's user board of a meet they are in. */
    private JSONObject myMeetBoard(String binderId) throws Fail {
        if (!requireItem(binder(binderId), "").optBoolean("is_meet")) {
            throw new Fail(400, "not a meet: " + binderId);
        }
        return items.get(key(userId, userBoard(binderId, userId)));
    }

    /** The user's board of a meet that went (dismissed from their lists, left, deleted) leaves their meets list. */
    private void meetBoardGone(String uid, String userBoardId) {
        if (ids(uid, "meets").contains(userBoardId)) {
            listOp(uid, "meets", userBoardId, "DELETE");
        }
    }

    /** The user's lists that show their user board of the meet are told it changed. */
    private void meetBoardChanged(String binderId) {
        listOp(userId, "meets", userBoard(binderId, userId), "UPDATE");
        listOp(userId, "boards", userBoard(binderId, userId), "UPDATE");
    }

    /** A meet's name and status. */
    private JSONObject meetInfo(String binderId) throws JSONException {
        return obj("name", items.get(key(binderId, "")).optString("meet_topic")).put("meet_status", meetStatus(binderId));
    }

    /** A meet's status: 0 ended, 10 not started, 20 in progress. */
    private int meetStatus(String binderId) {
        JSONObject b = items.get(key(binderId, ""));
        return b.optBoolean("is_meet_ended") ? 0 : b.optBoolean("is_meet_started") ? 20 : 10;
    }

    /** The user of one of the device's accounts (by account id). */
    private String accountUser(String accountId) throws Fail {
        if (!ids(DEVICE, "accounts").contains(accountId)) {
            throw new Fail(404, "no such account: " + accountId);
        }
        return items.get(key(accountId, "")).optString("__ref").replace("|", "");
    }

    /** How an account's user stands in a meet they are invited to: joined, declined its ring, or not (yet) joined. */
    private JSONObject accountMeetStatus(String accountId, String binderId) throws JSONException, Fail {
        String uid = accountUser(accountId);
        JSONObject b = items.get(key(binderId, ""));
        String ubId = b.getJSONObject("user_boards").optString(uid);
        if (ubId.isEmpty()) {
            throw new Fail(404, "not invited to " + binderId);
        }
        JSONObject ub = items.get(key(uid, ubId));
        JSONObject rosters = b.optJSONObject("rosters_by_user");
        String status = b.optBoolean("is_meet_ended") ? "MEET_ENDED" : rosters != null && rosters.has(uid)
                ? "MEET_STATUS_USER_DID_JOINED" : ub.optInt("aosm_status") == 20 ? "MEET_STATUS_USER_DID_DECLINED"
                : "MEET_STATUS_USER_NOT_JOINED";
        JSONObject out = obj("board_id", binderId).put("meet_status", status);
        return out.put("rsvp_status", ub.optInt("rsvp_status")).put("aosm_status", ub.optInt("aosm_status"))
                .put("aosm_status_updated_time", ub.optLong("aosm_status_updated_time"));
    }

    /** An account's user answers a meet's ring (or invitation) from this device, signed in to it or not. */
    private void answerAsAccount(String accountId, JSONObject data) throws JSONException, Fail {
        String me = userId;
        userId = accountUser(accountId);
        try {
            String binderId = binder(data.optString("board_id"));
            updateRsvp(binderId, data);
            items.get(key(userId, userBoard(binderId, userId))).put("aosm_status_updated_time", now());
        } finally {
            userId = me;
        }
    }

    /** The roster in the meet of the member who sent a file (their latest, if they joined more than once). */
    private String fileRoster(String binderId, String fileId) throws Fail {
        JSONObject file = requireItem(binderId, fileId);
        String sender = items.containsKey(key(binderId, file.optString("creator")))
                ? items.get(key(binderId, file.optString("creator"))).optString("__ref") : "";
        String found = null;
        for (String rosterId : ids(binderId, "rosters")) {
            found = !sender.isEmpty() && sender.equals(items.get(key(binderId, rosterId)).optString("__ref")) ? rosterId : found;
        }
        if (found == null) {
            throw new Fail(404, "the sender of " + fileId + " was not in the meet");
        }
        return found;
    }

    /** The user's meets of a series (the meets tagged with its key): their user boards. */
    private JSONArray seriesMeets(String seriesKey) throws Fail {
        requireUser();
        JSONArray out = new JSONArray();
        for (String ubId : ids(userId, "boards")) {
            if (!seriesKey.isEmpty() && seriesKey.equals(stringValue(userId, ubId, "original_session_key"))) {
                out.put(obj("userboard_id", ubId));
            }
        }
        return out;
    }

    /**
     * The occurrences of the user's recurring meet (a user board) starting within [from, to], those its excluded
     * dates leave out aside: each a user board of its own for that start, of the series (its original), with the
     * user's answer to it where they answered it alone.
     */
    private List<String> occurrences(String ubId, long from, long to) throws JSONException {
        long start = longValue(userId, ubId, "scheduled_start_time");
        long length = longValue(userId, ubId, "scheduled_end_time") - start;
        String zone = stringValue(userId, ubId, "meet_timezone");
        long[] starts = new app.ical.IcalParserImpl().parse(zone.isEmpty() ? java.util.TimeZone.getDefault().getID() : zone,
                stringValue(userId, ubId, "rrule"), stringValue(userId, ubId, "exdate"), start, from, to, true);
        JSONObject answers = items.get(key(userId, ubId)).optJSONObject("rsvp_occurrences");
        List<String> out = new ArrayList<>();
        for (long t : starts) {
            String id = ubId + "_" + t;
            JSONObject o = props(userId, id);
            o.put("__ref", key(userId, ubId));
            o.put("scheduled_start_time", t);
            o.put("scheduled_end_time", t + length);
            o.put("original_recurrent_meet_userboard", ubId);
            if (answers != null && answers.has(String.valueOf(t))) {
                o.put("rsvp_status", answers.getInt(String.valueOf(t)));
            }
            out.add(id);
        }
        return out;
    }

    /**
     * A test's own join of the meet in progress (by meet key) by another user (email), with their audio: "voip",
     * "telephony" (dialed in) or "" (none); a user in the meet only changes their audio. Returns their roster; a
     * refusal (a locked meet) throws.
     */
    public static synchronized String joinMeetAs(String email, String meetKey, String audio) {
        return as(email, core -> {
            String binderId = core.meetByKey(meetKey);
            JSONObject b = core.items.get(key(binderId, ""));
            core.joinMeet(binderId, b.optString("meet_password"));
            String rosterId = b.getJSONObject("rosters_by_user").getString(core.userId);
            JSONObject r = core.items.get(key(binderId, rosterId));
            r.put("is_in_voip_session", "voip".equals(audio));
            r.put("is_in_telephony_Session", "telephony".equals(audio));
            r.put("update_types", "telephony".equals(audio) ? 2 : 1);
            core.listOp(binderId, "rosters", rosterId, "UPDATE");
            return rosterId;
        });
    }

    /**
     * The meet's audio server as the audio engine of the signed-in user reaches it (its conference, a roster or null
     * for all others): the roster is muted or unmuted first when mute is given (as MUTE_V2 and MUTE_ALL_V2 allow it,
     * all are told). Returns whether the roster's VoIP audio is muted, or null when it is not in the VoIP audio; a
     * refusal throws.
     */
    public static synchronized Boolean voipAudio(String confId, String rosterId, Boolean mute) {
        CoreStandIn core = instance;
        try {
            String binderId = core.meetByKey(confId);
            if (mute != null && rosterId == null) {
                core.muteAll(binderId);
            } else if (mute != null) {
                core.muteRosters(binderId, List.of(rosterId), mute);
            }
            JSONObject r = core.ids(binderId, "rosters").contains(rosterId) ? core.items.get(key(binderId, rosterId)) : null;
            return r == null || !r.optBoolean("is_in_voip_session") ? null : r.optBoolean("is_voip_muted");
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    /**
     * The server's personal meet room of a user (email), made on first ask: a meet they own, named in their profile
     * (personal_room). Returns its meet key.
     */
    public static synchronized String personalRoom(String email) {
        return as(email, core -> {
            JSONObject u = core.items.get(key(core.userId, ""));
            if (!u.has("personal_room")) {
                String name = u.optString("name");
                String binderId = core.scheduleMeet(obj("topic", name + "'s Personal Room"));
                JSONObject b = core.items.get(key(binderId, ""));
                b.put("is_personal_room", true);
                b.put("meet_url", "https://" + core.domain + "/" + b.getString("meet_session_key"));
                u.put("personal_room", core.userBoard(binderId, core.userId));
            }
            return core.stringValue(core.userId, u.getString("personal_room"), "meet_session_key");
        });
    }

    // e-sign: a signee signs their fields with the signature they gave, then submits them

    private static final int SIGN_SIGNED = 30;

    private static void requireFile(String path) throws Fail {
        if (path.isEmpty() || !new File(path).isFile()) {
            throw new Fail(400, "no file " + path);
        }
    }

    /** The signed-in signee's signature and initials for this signature file. */
    private void signeeSignature(String binderId, String signeeId, JSONObject data) throws JSONException, Fail {
        JSONObject sg = mySignee(binderId, signeeId);
        requireFile(data.optString("resource_path"));
        sg.put("signature", data.getString("resource_path"));
        sg.put("initials_text", data.optString("initials_text"));
        sg.put("signature_style", data.optInt("signature_style"));
        sg.put("resource_name", data.optString("resource_name"));   // the name its picture is kept under
    }

    /** The signed-in signee fills in (or clears) a field of theirs: its drawing and whether it is signed. */
    private void fillField(String binderId, String elementId, JSONObject data) throws JSONException, Fail {
        JSONObject e = requireItem(binderId, elementId);
        String signeeId = e.optString("element_signature_signee");
        if (mySignee(binderId, signeeId).optBoolean("is_submitted")) {
            throw new Fail(400, "already submitted");
        }
        if (data.has("svg_tag")) {
            e.put("svg_tag", data.getString("svg_tag"));
        }
        e.put("is_signed", data.optBoolean("is_signed"));
        e.put("updated_time", now());
        listOp(folderScope(binderId, "elements", e.optString("page")), "elements", elementId, "UPDATE");
        listOp(folderScope(binderId, "elements", signeeId), "elements", elementId, "UPDATE");
        signatureChanged(binderId, items.get(key(binderId, signeeId)).getString("current_signature"));
    }

    /** The signed-in signee tells that they are signing the file now, or no longer. */
    private void setSigning(String binderId, String signatureId, boolean signing) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        mySignee(binderId, sf.optString("my_signee"));
        sf.put("is_signing", signing);
        signatureChanged(binderId, signatureId);
    }

    /**
     * The signed-in signee submits their fields, all of which must be signed; when every signee has submitted, the
     * file is signed (30).
     */
    private void submitSigned(String binderId, String signatureId) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        String mine = sf.optString("my_signee");
        JSONObject sg = mySignee(binderId, mine);
        if (sg.optBoolean("is_submitted")) {
            throw new Fail(400, "already submitted");
        }
        List<String> fields = ids(folderScope(binderId, "elements", mine), "elements");
        for (String elementId : fields) {
            if (!items.get(key(binderId, elementId)).optBoolean("is_signed")) {
                throw new Fail(400, "a field is not signed: " + elementId);
            }
        }
        sg.put("is_submitted", true);
        sg.put("submitted_elements_count", fields.size());
        sg.put("updated_time", now());
        boolean all = true;
        for (String signeeId : ids(folderScope(binderId, "signee", signatureId), "signee")) {
            JSONObject other = items.get(key(binderId, signeeId));
            all &= other.optBoolean("is_submitted") || other.optInt("elements_count") == 0;
        }
        if (all) {
            sf.put("status", SIGN_SIGNED);
        }
        listOp(folderScope(binderId, "signee", signatureId), "signee", mine, "UPDATE");
        signatureChanged(binderId, signatureId);
    }

    /** The file's creator, while preparing it, puts its signees in a new order: the same signees. */
    private void reorderSignees(String binderId, String signatureId, JSONArray order) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        if (!self(binderId).equals(sf.optString("creator")) || sf.optInt("status") != SIGN_PREPARING) {
            throw new Fail(403, "only the creator reorders signees while preparing");
        }
        List<String> signees = ids(folderScope(binderId, "signee", signatureId), "signee");
        List<String> reordered = jsonStrings(order);
        if (reordered.size() != signees.size() || !reordered.containsAll(signees)) {
            throw new Fail(400, "not the file's signees: " + reordered);
        }
        signees.clear();
        signees.addAll(reordered);
        signatureChanged(binderId, signatureId);
    }

    /** The signee, which must be the signed-in user's in a signature file in progress. */
    private JSONObject mySignee(String binderId, String signeeId) throws Fail {
        JSONObject sg = requireItem(binderId, signeeId);
        JSONObject sf = requireItem(binderId, sg.optString("current_signature"));
        if (!signeeId.equals(sf.optString("my_signee")) || sf.optInt("status") != SIGN_IN_PROGRESS) {
            throw new Fail(403, "not your signee of a file in progress: " + signeeId);
        }
        return sg;
    }

    // ---- an e-sign file prepared and copied from the content library; web notes; links mailed; resources copied ----

    /**
     * The file's creator, before it is signed, renames it or sets its order (sign_by_order, order_number) and whether it
     * is a template.
     */
    private void updateSignatureFile(String binderId, String signatureId, JSONObject data) throws JSONException, Fail {
        JSONObject sf = requireItem(binderId, signatureId);
        if (sf.optBoolean("is_deleted") || !ids(binderId, "signatures").contains(signatureId)) {
            throw new Fail(404, "no signature file " + signatureId);
        }
        if (!self(binderId).equals(sf.optString("creator")) || sf.optInt("status") == SIGN_SIGNED) {
            throw new Fail(403, "only its creator changes a signature file before it is signed");
        }
        if (data.has("name") && data.optString("name").trim().isEmpty()) {
            throw new Fail(400, "empty file name");
        }
        for (String k : new String[]{"name", "order_number", "sign_by_order", "is_template"}) {
            if (data.has(k)) {
                sf.put(k, data.get(k));
            }
        }
        signatureChanged(binderId, signatureId);
    }

    /** The signature file given (or the one of the field or page given), which its creator is preparing. */
    private String preparedFile(String binderId, String itemId) throws Fail {
        JSONObject item = requireItem(binderId, itemId);
        String signatureId = itemId;
        if (!ids(binderId, "signatures").contains(itemId)) {   // a field, or a page
            signatureId = requireItem(binderId, item.has("page") ? item.optString("page") : itemId).optString("file");
        }
        JSONObject sf = requireItem(binderId, signatureId);
        if (!self(binderId).equals(sf.optString("creator")) || sf.optInt("status") != SIGN_PREPARING) {
            throw new Fail(403, "only its creator changes the fields of a file being prepared");
        }
        return signatureId;
    }

    /**
     * A field: while the file is prepared, its creator moves or edits it (its svg tag; the pictures named are kept with
     * its page by name); with is_signed, its signee signs it, as when it is filled in on the device.
     */
    private void updateField(String binderId, String elementId, JSONObject data) throws JSONException, Fail {
        if (data.has("is_signed")) {
            fillField(binderId, elementId, data);
            return;
        }
        String signatureId = preparedFile(binderId, elementId);
        if (data.optString("svg_tag").isEmpty()) {
            throw new Fail(400, "empty svg tag");
        }
        JSONObject e = items.get(key(binderId, elementId));
        JSONObject page = items.get(key(binderId, e.getString("page")));
        List<String> names = jsonStrings(data.optJSONArray("resource_names"));
        List<String> paths = jsonStrings(data.optJSONArray("resource_paths"));
        for (int i = 0; i < names.size() && i < paths.size(); i++) {
            requireFile(paths.get(i));
            page.put("resource_" + names.get(i), paths.get(i));
        }
        e.put("svg_tag", data.getString("svg_tag"));
        e.put("updated_time", now());
        listOp(folderScope(binderId, "elements", e.getString("page")), "elements", elementId, "UPDATE");
        if (!e.optString("element_signature_signee").isEmpty()) {
            listOp(folderScope(binderId, "elements", e.getString("element_signature_signee")), "elements", elementId, "UPDATE");
        }
        signatureChanged(binderId, signatureId);
    }

    /** The field leaves the signee it was assigned to; whether it had one. */
    private boolean unassign(String binderId, String elementId) throws JSONException {
        JSONObject e = items.get(key(binderId, elementId));
        String signeeId = e.optString("element_signature_signee");
        if (signeeId.isEmpty()) {
            return false;
        }
        JSONObject sg = items.get(key(binderId, signeeId));
        sg.put("elements_count", Math.max(0, sg.optInt("elements_count") - 1));
        e.remove("element_signature_signee");
        e.put("is_assigned_to_me", false);
        listOp(folderScope(binderId, "elements", signeeId), "elements", elementId, "DELETE");
        signatureChanged(binderId, sg.getString("current_signature"));
        return true;
    }

    /** The creator deletes fields of the file being prepared (assigned ones leave their signee). */
    private void deleteFields(String binderId, JSONArray elementIds) throws JSONException, Fail {
        List<String> fields = jsonStrings(elementIds);
        for (String elementId : fields) {
            preparedFile(binderId, elementId);
            if (!items.get(key(binderId, elementId)).has("svg_tag") || items.get(key(binderId, elementId)).optBoolean("is_deleted")) {
                throw new Fail(404, "not a field: " + elementId);
            }
        }
        for (String elementId : fields) {
            unassign(binderId, elementId);
            JSONObject e = items.get(key(binderId, elementId));
            JSONObject page = items.get(key(binderId, e.getString("page")));
            e.put("is_deleted", true);
            listOp(folderScope(binderId, "elements", e.getString("page")), "elements", elementId, "DELETE");
            page.put("elements_count", ids(folderScope(binderId, "elements", e.getString("page")), "elements").size());
        }
    }

    /**
     * A content library's signature file copied into a binder of the user's, who prepares the copy: its pages and
     * fields, and its signees (the roles), each with its fields, to be given members of that binder.
     */
    private String copySignature(String libraryId, String signatureId, String dest) throws JSONException, Fail {
        JSONObject from = requireItem(libraryId, signatureId);
        if (from.optBoolean("is_deleted") || !ids(libraryId, "signatures").contains(signatureId)) {
            throw new Fail(404, "no signature file " + signatureId);
        }
        String copyId = newId("S");
        JSONObject sf = copyItem(libraryId, signatureId, dest, copyId);
        sf.remove("my_signee");
        sf.put("creator", self(dest));
        sf.put("board_id", dest);
        sf.put("status", SIGN_PREPARING);
        sf.put("created_time", now());
        sf.put("updated_time", now());
        Map<String, String> roles = new HashMap<>();
        for (String signeeId : ids(folderScope(libraryId, "signee", signatureId), "signee")) {
            String role = newId("SG");
            copyItem(libraryId, signeeId, dest, role).put("current_signature", copyId).put("actor", "").put("is_submitted", false);
            roles.put(signeeId, role);
            listOp(folderScope(dest, "signee", copyId), "signee", role, "ADD");
        }
        for (String pageId : ids(folderScope(libraryId, "pages", signatureId), "pages")) {
            String pageCopy = newId("P");
            copyItem(libraryId, pageId, dest, pageCopy).put("file", copyId);
            for (String elementId : ids(folderScope(libraryId, "elements", pageId), "elements")) {
                String field = newId("E");
                JSONObject e = copyItem(libraryId, elementId, dest, field).put("page", pageCopy).put("is_assigned_to_me", false);
                String role = roles.get(e.optString("element_signature_signee"));
                e.remove("element_signature_signee");
                if (role != null) {
                    e.put("element_signature_signee", role);
                    listOp(folderScope(dest, "elements", role), "elements", field, "ADD");
                }
                listOp(folderScope(dest, "elements", pageCopy), "elements", field, "ADD");
            }
            listOp(folderScope(dest, "pages", copyId), "pages", pageCopy, "ADD");
        }
        listOp(dest, "signatures", copyId, "ADD");
        return copyId;
    }

    /** The creator gives the file's signees (roles), in turn, the members of the binder with these user ids. */
    private void setSigners(String binderId, String signatureId, List<String> signees, List<String> userIds) throws JSONException, Fail {
        preparedFile(binderId, signatureId);
        JSONObject members = items.get(key(binderId, "")).getJSONObject("members_by_user");
        if (signees.size() != userIds.size()) {
            throw new Fail(400, "a user for each signee");
        }
        for (int i = 0; i < signees.size(); i++) {
            if (!ids(folderScope(binderId, "signee", signatureId), "signee").contains(signees.get(i))) {
                throw new Fail(404, "no signee " + signees.get(i) + " of " + signatureId);
            }
            if (!members.has(userIds.get(i))) {
                throw new Fail(400, "not a member of " + binderId + ": " + userIds.get(i));
            }
        }
        JSONObject sf = items.get(key(binderId, signatureId));
        for (int i = 0; i < signees.size(); i++) {
            items.get(key(binderId, signees.get(i))).put("actor", members.getString(userIds.get(i)));
            if (userIds.get(i).equals(userId)) {
                sf.put("my_signee", signees.get(i));
            }
            listOp(folderScope(binderId, "signee", signatureId), "signee", signees.get(i), "UPDATE");
        }
        signatureChanged(binderId, signatureId);
    }

    /** The creator removes signees (roles) from the file being prepared. */
    private void deleteSignees(String binderId, String signatureId, List<String> signees) throws JSONException, Fail {
        preparedFile(binderId, signatureId);
        if (signees.isEmpty() || !ids(folderScope(binderId, "signee", signatureId), "signee").containsAll(signees)) {
            throw new Fail(404, "not signees of " + signatureId + ": " + signees);
        }
        for (String signeeId : signees) {
            items.get(key(binderId, signeeId)).put("is_deleted", true);
            listOp(folderScope(binderId, "signee", signatureId), "signee", signeeId, "DELETE");
        }
        signatureChanged(binderId, signatureId);
    }

    /** Tells the subscriptions to the page (SUBSCRIBE_BOARD_PAGE) of an event. */
    private void pageEvent(String binderId, String pageId, String event) {
        itemEvent("SUBSCRIBE_BOARD_PAGE", binderId, pageId, event);
    }

    /** A web note's editor lock: one member edits a note at a time; they take it (none has it) and let it go. */
    private void lockEditor(String binderId, String pageId, boolean take) throws JSONException, Fail {
        JSONObject page = requireItem(binderId, pageId);
        String editor = page.optString("editor");
        if (!editor.isEmpty() && !editor.equals(self(binderId))) {
            throw new Fail(409, "another member edits " + pageId);
        }
        if (take) {
            page.put("editor", self(binderId));
        } else {
            page.remove("editor");
        }
    }

    /** A test's own lock of the note's page by another member (the user with this email), who edits it meanwhile. */
    public static synchronized void editNoteAs(String email, String binderId, String pageId) {
        as(email, core -> {
            core.lockEditor(core.binder(binderId), pageId, true);
            return null;
        });
    }

    /**
     * A web note's new content (the html file given), from its editor or while no one edits it: the page's vector now,
     * which its viewers reload; with generate_feed, the binder is told the note was updated.
     */
    private void updateVector(String binderId, String pageId, JSONObject data) throws JSONException, Fail {
        JSONObject page = requireItem(binderId, pageId);
        String editor = page.optString("editor");
        if (!editor.isEmpty() && !editor.equals(self(binderId))) {
            throw new Fail(403, "another member edits " + pageId);
        }
        requireFile(data.optString("file_path"));
        page.put("vector_path", data.getString("file_path"));
        page.put("has_vector", true);
        page.put("updated_time", now());
        String fileId = page.optString("file");
        JSONObject f = requireItem(binderId, fileId);
        f.put("updated_time", now());
        listOp(folderScope(binderId, "files", f.optString("parent")), "files", fileId, "UPDATE");
        pageEvent(binderId, pageId, "PAGE_VECTOR_UPDATED");
        if (data.optBoolean("generate_feed")) {
            addFeed(binderId, 240, new JSONObject().put("file", fileId).put("file_name", f.optString("name"))
                    .put("files", new JSONArray().put(fileId)).put("files_count", 1).put("first_page", pageId), null);
        }
    }

    /**
     * What CREATE_FILE carries for its pages: a web note's html is its page's vector (a note has no original); a
     * picture's, video's, sound's or place's size, thumbnail, background, original picture, length and tags.
     */
    private void pageExtras(String binderId, String fileId, JSONObject data) throws JSONException {
        JSONObject f = items.get(key(binderId, fileId));
        boolean note = "web".equals(data.optString("type"));
        if (note) {
            items.remove(key(binderId, f.optString("original_resource")));
            f.put("original_resource", "");
        }
        JSONObject tags = new JSONObject();
        for (int i = 0; data.has("tags") && i < data.getJSONArray("tags").length(); i++) {
            JSONObject tag = data.getJSONArray("tags").getJSONObject(i);
            tags.put(tag.getString("name"), tag.optString("string_value"));
        }
        for (String pageId : ids(folderScope(binderId, "pages", fileId), "pages")) {
            JSONObject p = items.get(key(binderId, pageId));
            if (note) {
                p.put("vector_path", data.optString("path")).put("has_vector", true).put("editor_type", data.optInt("editor_type"));
            }
            if (data.optLong("width") > 0 && data.optLong("height") > 0) {
                p.put("width", data.getLong("width")).put("height", data.getLong("height"));
            }
            String[][] kept = {{"thumbnail_path", "thumbnail_path", "has_thumbnail"}, {"background_path", "background_path", "has_background"},
                    {"original_path", "original_image_path", "has_original_image"}};
            for (String[] k : kept) {
                if (!data.optString(k[0]).isEmpty()) {
                    p.put(k[1], data.getString(k[0])).put(k[2], true);
                }
            }
            p.put("original_image_exist", p.optBoolean("has_original_image"));
            if (data.has("media_length")) {
                p.put("vector_duration", data.getLong("media_length"));
            }
            if (tags.length() > 0) {
                p.put("page_tags", tags.toString());
            }
        }
    }

    /** Uploads the user cancels: a file still uploading is dropped; one the server has already is kept. */
    private void cancelUploads(String binderId, JSONArray fileIds) throws JSONException, Fail {
        for (String fileId : jsonStrings(fileIds)) {
            if (liveFile(binderId, fileId).optBoolean("is_server_file")) {
                throw new Fail(400, "uploaded already: " + fileId);
            }
        }
        deleteFiles(binderId, fileIds);
    }

    /**
     * A copy of a resource (resource_id: a meet's recording, a file's original) or of a feed's (feed_id: its resource,
     * else its file's) as a new file of the folder given (to_folder_id; none: the root) of to_board_id.
     */
    private Object copyResource(String binderId, JSONObject data) throws JSONException, Fail {
        String resourceId = data.optString("resource_id");
        if (data.has("feed_id")) {
            JSONObject feed = requireItem(binderId, data.optString("feed_id"));
            resourceId = feed.has("resource") ? feed.optString("resource")
                    : requireItem(binderId, feed.optString("file")).optString("original_resource");
        }
        JSONObject r = requireItem(binderId, resourceId);
        if (r.optString("content_path").isEmpty()) {
            throw new Fail(404, "no resource " + resourceId);
        }
        String dest = binder(data.optString("to_board_id"));
        JSONObject file = obj("path", r.getString("content_path")).put("name", data.optString("new_file_name", r.optString("name")));
        return createFile(dest, destFolder(dest, data), file, null);
    }

    /** A content library's file or signature file (by its sequence) was used once more. */
    private void countUse(String binderId, String type, long sequence) throws JSONException, Fail {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            String id = e.getKey().substring(e.getKey().indexOf('|') + 1);
            boolean kind = "signature".equals(type) ? ids(binderId, "signatures").contains(id) : e.getValue().has("first_page");
            if (e.getKey().startsWith(binderId + "|") && kind && e.getValue().optLong("sequence") == sequence
                    && !e.getValue().optBoolean("is_deleted")) {
                e.getValue().put("used_count", e.getValue().optInt("used_count") + 1);
                return;
            }
        }
        throw new Fail(404, "no " + type + " of sequence " + sequence + " in " + binderId);
    }

    /** The public links mailed: to each address, the names of what each link shows and its address. */
    private final Map<String, List<String>> linkMails = new HashMap<>();

    /** The mails with a public link in the mailbox of this address: "names shown: link". */
    public static synchronized List<String> linksMailedTo(String email) {
        List<String> mails = instance.linkMails.get(email.toLowerCase(Locale.ROOT));
        return mails == null ? new ArrayList<String>() : new ArrayList<>(mails);
    }

    /** A public link to the files, pages and folders (or the resource, given as the last) mailed to each address given. */
    private void mailPublicLink(String binderId, JSONObject data, JSONArray files, JSONArray pages, JSONArray others) throws JSONException, Fail {
        List<String> emails = jsonStrings(data.optJSONArray("emails"));
        if (emails.isEmpty()) {
            throw new Fail(400, "no address to mail");
        }
        for (String email : emails) {
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                throw new Fail(400, "not an e-mail address: " + email);
            }
        }
        String url = ((JSONObject) publicLink(binderId, files, pages, others)).getString("url");
        StringBuilder names = new StringBuilder();
        for (JSONArray shown : new JSONArray[]{files, pages, others}) {
            for (String id : jsonStrings(shown)) {
                names.append(names.length() == 0 ? "" : ", ").append(items.get(key(binderId, id)).optString("name"));
            }
        }
        for (String email : emails) {
            String box = email.toLowerCase(Locale.ROOT);
            if (!linkMails.containsKey(box)) {
                linkMails.put(box, new ArrayList<String>());
            }
            linkMails.get(box).add(names + ": " + url + (data.optString("message").isEmpty() ? "" : " " + data.optString("message")));
        }
    }

    /** binder.model.Constants.BinderRoutingStatus.ROUTING_STATUS_OFFICE_CLOSE: outside the org's office hours. */
    private static final int ROUTING_STATUS_OFFICE_CLOSE = 60;

    /**
     * 10 (open) now within the org's office hours (its office_hour, in its timezone), or when it sets none; 60
     * (office closed) outside them, on a closed day or a weekday it lists no hours for. A special day (yyyyMMdd)
     * stands for its weekday.
     */
    private static int officeStatus(JSONObject org) throws JSONException {
        String hours = org.optString("office_hour");
        if (hours.isEmpty()) {
            return ROUTING_STATUS_OPEN;
        }
        JSONObject config = new JSONObject(hours);
        // the org's time zone, as GroupObject reads it (America/Los_Angeles when it sets none)
        java.util.TimeZone zone = java.util.TimeZone.getTimeZone(org.optString("timezone", "America/Los_Angeles"));
        java.util.Calendar now = java.util.Calendar.getInstance(zone);
        String today = String.format(Locale.US, "%1$tY%1$tm%1$td", now);
        String time = String.format(Locale.US, "%1$tH%1$tM%1$tS", now);
        JSONObject day = null;
        JSONArray weekdays = config.optJSONArray("weekdays");
        for (int i = 0; weekdays != null && i < weekdays.length(); i++) {
            if (weekdays.getJSONObject(i).optInt("day_of_week", -1) == now.get(java.util.Calendar.DAY_OF_WEEK) - 1) {
                day = weekdays.getJSONObject(i);
            }
        }
        JSONArray special = config.optJSONArray("special_days");
        for (int i = 0; special != null && i < special.length(); i++) {
            if (today.equals(special.getJSONObject(i).optString("date"))) {
                day = special.getJSONObject(i);
            }
        }
        boolean open = day != null && !day.optBoolean("is_close")
                && time.compareTo(day.optString("start_time")) >= 0 && time.compareTo(day.optString("end_time")) < 0;
        return open ? ROUTING_STATUS_OPEN : ROUTING_STATUS_OFFICE_CLOSE;
    }

    /**
     * A message left for a live-chat channel: the temp binder holding the message's todo becomes the channel's
     * live chat, waiting for the office hours as one asked for now would; its id and the todo's sequence.
     */
    private Object leaveMessage(JSONObject data) throws JSONException, Fail {
        String binderId = binder(data.optString("temp_board_id"));
        long channel = data.optLong("routing_channel");
        boolean found = false;
        for (String id : ids(org(), "routing_channels")) {
            found |= items.get(key(orgId, id)).optLong("sequence") == channel;
        }
        if (!found) {
            throw new Fail(404, "no such channel: " + channel);
        }
        long sequence = data.optLong("todo_sequence");
        boolean hasTodo = false;
        for (String id : ids(binderId, "todos")) {
            hasTodo |= items.get(key(binderId, id)).optLong("sequence") == sequence;
        }
        if (!hasTodo) {
            throw new Fail(404, "no todo " + sequence + " in " + binderId);
        }
        JSONObject b = items.get(key(binderId, ""));
        b.put("routing_channel", channel);
        b.put("is_acd", true);
        b.put("acd_sr_status", officeStatus(items.get(key(orgId, ""))));
        boardChanged(binderId, "BOARD_UPDATED");
        return obj("board_id", binderId).put("todo_sequence", sequence);
    }

    /**
     * Another party's submit of a workflow transaction's step (the integration's server, told of a button by the
     * host app, or another assignee): the user of this email acts on their open step of the binder's transaction with
     * its primary button, as SUBMIT_TRANSCATION_STEP does.
     */
    public static synchronized void submitStepAs(String email, String binderId) {
        submitStepAs(email, binderId, instance.ids(binderId, "transactions").get(0), null);
    }

    /** A workflow transaction's binder changed: its members' transaction lists (transaction_boards) hear of it. */
    private void transactionBoardChanged(String binderId) {
        JSONObject b = items.get(key(binderId, ""));
        if (!b.optBoolean("is_transaction")) {
            return;
        }
        userBoardsOp(binderId, "transaction_boards", "UPDATE");
    }

    /**
     * The integration of creatorEmail deletes its workflow transactions (addWorkflowTransaction's binders) together:
     * each binder is deleted, and each member's transaction list (transaction_boards) hears of them all in one update,
     * in the order given.
     */
    public static synchronized void deleteWorkflowTransactions(String creatorEmail, String... binderIds) {
        as(creatorEmail, core -> {
            Map<String, JSONArray> removed = new LinkedHashMap<>();   // each member's user boards of the binders
            for (String binderId : binderIds) {
                JSONObject ubs = core.items.get(key(binderId, "")).optJSONObject("user_boards");
                for (Iterator<String> it = ubs.keys(); it.hasNext(); ) {
                    String uid = it.next();
                    core.ids(uid, "transaction_boards").remove(ubs.optString(uid));
                    if (!removed.containsKey(uid)) {
                        removed.put(uid, new JSONArray());
                    }
                    removed.get(uid).put(obj("id", ubs.optString(uid)).put("operation", "DELETE"));
                }
                core.deleteBinder(binderId);
            }
            for (Map.Entry<String, Sub> e : core.subs.entrySet()) {
                if ("transaction_boards".equals(e.getValue().list) && removed.containsKey(e.getValue().objectId)) {
                    core.push(e.getKey(), obj("transaction_boards", removed.get(e.getValue().objectId)));
                }
            }
            return null;
        });
    }

    /** The signed-in user's boards of the conversations whose members are just the users named and the user. */
    private List<String> conversationsWith(String objectId, JSONObject data) throws JSONException, Fail {
        requireMe(objectId);
        java.util.Set<String> wanted = new java.util.HashSet<>(jsonStrings(data.optJSONArray("user_ids")));
        wanted.add(userId);
        List<String> emails = jsonStrings(data.optJSONArray("emails"));
        List<String> uniqueIds = jsonStrings(data.optJSONArray("unique_ids"));
        wanted.addAll(byUniqueIds(obj("cross_org_unique_ids", data.optJSONArray("cross_org_unique_ids"))));
        for (String uid : ids(org(), "members")) {
            JSONObject u = items.get(key(uid, ""));
            if (emails.contains(u.optString("email")) || uniqueIds.contains(u.optString("unique_id"))) {
                wanted.add(uid);
            }
        }
        List<String> found = new ArrayList<>();
        for (String ubId : ids(userId, "boards")) {
            JSONObject b = items.get(key(items.get(key(userId, ubId)).getString("board_id"), ""));
            java.util.Set<String> members = new java.util.HashSet<>();
            for (Iterator<String> it = b.getJSONObject("members_by_user").keys(); it.hasNext(); ) {
                members.add(it.next());
            }
            if (b.optBoolean("isconversation") && !b.optBoolean("is_deleted") && members.equals(wanted)) {
                found.add(ubId);
            }
        }
        return found;
    }

    /** Call states, as the call logs keep them: opened (100 to 130) and over (200 to 240). */
    private static final int CALL_INITIALIZED = 100;
    private static final int CALL_CONNECTED = 130;
    private static final int CALL_CANCELED = 200;
    private static final int CALL_FAILED = 240;

    /** A call the signed-in user places (type 10) or gets (20), with its peer (a user or a number) and its meet. */
    private String createCallLog(String objectId, JSONObject data) throws JSONException, Fail {
        requireMe(objectId);
        int type = data.optInt("call_type");
        String peer = data.optString("peer_user_id");
        if ((type != 10 && type != 20) || (peer.isEmpty() && data.optString("peer_sip_address").isEmpty())) {
            throw new Fail(400, "a call is placed or received, with a peer");
        }
        JSONObject peerUser = peer.isEmpty() ? null : requireItem(peer, "");
        String logId = newId("CL");
        JSONObject log = props(userId, logId);
        if (peerUser != null) {   // the peer's name as the log shows it
            log.put("peer_first_name", peerUser.optString("first_name"));
            log.put("peer_last_name", peerUser.optString("last_name"));
        }
        for (String k : new String[]{"board_id", "session_key", "peer_user_id", "peer_client_type", "peer_sip_address"}) {
            if (data.has(k)) {
                log.put(k, data.get(k));
            }
        }
        log.put("type", type);
        log.put("status", data.optInt("call_status", CALL_INITIALIZED));
        log.put("client_type", data.optInt("call_client_type"));
        log.put("call_id", newId("CALL"));
        log.put("sequence", lastId);
        log.put("created_time", now());
        log.put("updated_time", now());
        listOp(userId, "call_logs", logId, "ADD");
        return logId;
    }

    /** A call moves on (ringing, connecting, connected, then over); once over, it stays so. */
    private void updateCallLog(String objectId, String logId, JSONObject data) throws JSONException, Fail {
        requireUser();
        if (!userId.equals(objectId) || !ids(userId, "call_logs").contains(logId)) {
            throw new Fail(404, "no call log " + logId + " of " + objectId);
        }
        JSONObject log = items.get(key(userId, logId));
        int status = data.optInt("call_status");
        if (log.optInt("status") >= CALL_CANCELED || status < CALL_INITIALIZED || status > CALL_FAILED) {
            throw new Fail(400, "the call is over or the state unknown: " + status);
        }
        log.put("status", status);
        for (String k : new String[]{"board_id", "session_key"}) {
            if (data.has(k)) {
                log.put(k, data.get(k));
            }
        }
        if (status == CALL_CONNECTED) {
            log.put("start_time", now());
        } else if (status >= CALL_CANCELED) {
            log.put("end_time", now());
        }
        log.put("updated_time", now());
        listOp(userId, "call_logs", logId, "UPDATE");
    }

    /**
     * A test's own call to the signed-in user from another user (callerEmail): the caller's call meet in progress,
     * to which the user is invited, and the user's incoming call log of it, ringing; returns its call id.
     */
    public static synchronized String callFrom(String callerEmail) {
        CoreStandIn core = instance;
        String me = core.userId;
        try {
            core.userId = core.user(callerEmail);
            String caller = core.userId;
            String topic = core.items.get(key(caller, "")).optString("name") + "'s Call";
            JSONObject started = (JSONObject) core.startMeet(obj("topic", topic));
            core.inviteToMeet(started.getString("board_id"), obj("user_ids", new JSONArray().put(me)));
            core.userId = me;
            JSONObject log = obj("call_type", 20);
            log.put("call_status", 110);
            log.put("call_client_type", 10);
            log.put("peer_user_id", caller);
            log.put("peer_client_type", 10);
            log.put("board_id", started.getString("board_id"));
            log.put("session_key", started.getString("meet_key"));
            String logId = core.createCallLog(me, log);
            return core.items.get(key(me, logId)).getString("call_id");
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.userId = me;
            core.flush();
        }
    }

    /**
     * Global search's meetings (category "meeting": the user's meets by topic) and actions (a category list naming
     * "todo" or "transaction": the binder's to-dos by name, its transactions by title).
     */
    private void searchMeetsAndActions(String category, String keyword, String binderId, String ubId, JSONArray found)
            throws JSONException {
        List<String> categories = java.util.Arrays.asList(category.split(","));
        JSONObject b = items.get(key(binderId, ""));
        if (categories.contains("meeting") && b.optBoolean("is_meet")
                && b.optString("meet_topic").toLowerCase(Locale.ROOT).contains(keyword)) {
            found.put(searchResult(binderId, ubId, userId, ubId, "session", 0, b.optLong("created_time")));
        }
        String[][] actions = {{"todo", "todos", "name"}, {"transaction", "transactions", "title"}};
        for (String[] action : actions) {
            for (String id : categories.contains(action[0]) ? ids(binderId, action[1]) : new ArrayList<String>()) {
                JSONObject item = items.get(key(binderId, id));
                if (item.optString(action[2]).toLowerCase(Locale.ROOT).contains(keyword)) {
                    long sequence = 0;
                    for (String feedId : ids(binderId, "feeds")) {   // the feed that made it
                        JSONObject fd = items.get(key(binderId, feedId));
                        sequence = sequence == 0 && id.equals(fd.optString(action[0])) ? fd.optLong("feed_sequence") : sequence;
                    }
                    found.put(searchResult(binderId, ubId, binderId, id, action[0], sequence, item.optLong("created_time")));
                }
            }
        }
    }

    private static JSONObject searchResult(String binderId, String ubId, String objectId, String itemId, String type,
                                           long feedSequence, long created) throws JSONException {
        JSONObject r = obj("board_id", binderId);
        r.put("userboard_id", ubId);
        r.put("item_object_id", objectId);
        r.put("item_id", itemId);
        r.put("item_type", type);
        r.put("feed_sequence", feedSequence);
        r.put("created_time", created);
        return r;
    }

    // usage: the counts the app posts are added to the user's

    /** The usage counts the server holds for the user of this email ({"android_<category>": {"<action>_<label>": n}}). */
    public static synchronized JSONObject appStatistics(String email) {
        String uid = instance.userByEmail(email);
        return uid == null ? null : instance.items.get(key(uid, "")).optJSONObject("app_statistics");
    }

    private void addAppStatistics(String posted) throws JSONException, Fail {
        requireUser();
        JSONObject counts;
        try {
            counts = new JSONObject(posted);
        } catch (JSONException e) {
            throw new Fail(400, "app_stats is not a JSON object");
        }
        JSONObject me = requireItem(userId, "");
        JSONObject kept = me.has("app_statistics") ? me.getJSONObject("app_statistics") : new JSONObject();
        for (Iterator<String> events = counts.keys(); events.hasNext(); ) {
            String event = events.next();
            JSONObject sum = kept.has(event) ? kept.getJSONObject(event) : new JSONObject();
            JSONObject add = counts.getJSONObject(event);
            for (Iterator<String> acts = add.keys(); acts.hasNext(); ) {
                String act = acts.next();
                sum.put(act, sum.optInt(act) + add.getInt(act));
            }
            kept.put(event, sum);
        }
        me.put("app_statistics", kept);
    }

    // force upgrade: the server tells a signed-in client whose version it finds outdated

    /** The server's finding that this client's version is outdated (or no longer); told at once to a signed-in user. */
    public static synchronized void setClientOutdated(boolean outdated) {
        clientOutdated = outdated;
        if (instance.userId != null) {
            instance.pushUserState("USER_STATE_ONLINE");
            instance.flush();
        }
    }

    /** An online state carries the server's detail code: 10 while the client is outdated. */
    private static void withDetailCode(JSONObject userState) {
        if ("USER_STATE_ONLINE".equals(userState.optString("state"))) {
            putQuietly(userState, "detail_code", clientOutdated ? 10 : 0);
        }
    }

    /**
     * Files of the binder attached to its transaction of the given sequence (in to_board_id): a reference each, listed
     * with the transaction's references; their ids.
     */
    private Object attachFiles(String binderId, JSONObject data) throws JSONException, Fail {
        String to = binder(data.optString("to_board_id", binderId));
        String txnId = null;
        for (String id : ids(to, "transactions")) {
            if (items.get(key(to, id)).optLong("sequence") == data.optLong("transaction_sequence")) {
                txnId = id;
            }
        }
        if (txnId == null) {
            throw new Fail(404, "no transaction " + data.optLong("transaction_sequence") + " in " + to);
        }
        JSONArray refs = new JSONArray();
        for (String fileId : jsonStrings(data.optJSONArray("files"))) {
            requireItem(binderId, fileId);
            if (!to.equals(binderId)) {
                sameFileIn(binderId, fileId, to);
                items.get(key(to, fileId)).put("parent", attachmentsFolder(to, txnId));   // as a file request watches it
            }
            refs.put(addReference(to, txnId, fileId));
        }
        return obj("transaction_references", refs);
    }

    /** The folder of the binder that keeps the files attached to the transaction from elsewhere, made with the first. */
    private String attachmentsFolder(String binderId, String txnId) throws JSONException {
        JSONObject t = items.get(key(binderId, txnId));
        if (!t.has("attachments_folder")) {
            String folderId = newId("FO");
            props(binderId, folderId).put("name", t.optString("title")).put("created_time", now());
            t.put("attachments_folder", folderId);
        }
        return t.getString("attachments_folder");
    }

    /** A reference of the transaction to the file (of the same binder). */
    private String addReference(String binderId, String txnId, String fileId) throws JSONException {
        String refId = reference(binderId, txnId, "transaction_references", fileId);
        listOp(binderId, "transactions", txnId, "UPDATE");
        return refId;
    }

    /** A reference of an item (a transaction, a todo, a thread) to the file or page (of the same binder), listed in the item's list of references; its id. */
    private String reference(String binderId, String ownerId, String list, String fileId) throws JSONException {
        String refId = newId("REF");
        JSONObject r = props(binderId, refId);
        r.put("creator", self(binderId));
        r.put("created_time", now());
        r.put("updated_time", now());
        r.put("sequence", ids(binderId + "/" + ownerId, list).size() + 1);
        listOp(binderId + "/" + refId, "reference_files", fileId, "ADD");
        listOp(binderId + "/" + ownerId, list, refId, "ADD");
        items.get(key(binderId, ownerId)).put(list, new JSONArray(ids(binderId + "/" + ownerId, list)));
        return refId;
    }

    /** A copied transaction's references: the files they name, copied to the destination, referenced there. */
    private void copyReferences(String binderId, String txnId, String dest, String copy) throws JSONException {
        for (String refId : ids(binderId + "/" + txnId, "transaction_references")) {
            for (String fileId : ids(binderId + "/" + refId, "reference_files")) {
                sameFileIn(binderId, fileId, dest);
                addReference(dest, copy, fileId);
            }
        }
    }

    /** The file (with its first page and original) under the same ids in another binder: a copy that reads the original. */
    private void sameFileIn(String binderId, String fileId, String dest) throws JSONException {
        JSONObject file = items.get(key(binderId, fileId));
        for (String id : new String[]{fileId, file.optString("first_page"), file.optString("original_resource")}) {
            if (!id.isEmpty()) {
                props(dest, id).put("__ref", key(binderId, id));
            }
        }
        items.get(key(dest, fileId)).put("board_id", dest);
    }

    /** A reference's files, and pages (a todo's attachment may be a page), typed as BinderReference reads them. */
    private JSONArray referenceFiles(String binderId, List<String> fileIds) {
        JSONArray files = idObjects(fileIds);
        for (int i = 0; i < files.length(); i++) {
            putQuietly(files.optJSONObject(i), "type", value(binderId, fileIds.get(i), "page_number") == null ? "FILE" : "PAGE");
        }
        return files;
    }

    /** A test's own inbox of the signed-in client, as the server makes one: a binder of theirs with is_inbox; returns its id. */
    public static synchronized String addInbox(String name) {
        CoreStandIn core = instance;
        try {
            String binderId = core.createBinder(name, new ArrayList<String>(), false);
            core.items.get(key(binderId, "")).put("is_inbox", true);
            return binderId;
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.flush();
        }
    }

    // ---- unpins, a todo's reminder, the user's contacts ----

    /** A member unpins an item of the binder: its pin leaves the binder's "pins" and the item (a comment's feed is told). */
    private void deletePin(String binderId, String type, String baseObject) throws JSONException, Fail {
        JSONObject item = requireItem(binderId, baseObject);
        String pinId = item.optString("pin");
        if (pinId.isEmpty() || !type.equals(items.get(key(binderId, pinId)).optString("base_object_type"))) {
            throw new Fail(404, "not pinned: " + type + " " + baseObject);
        }
        JSONObject pin = items.get(key(binderId, pinId));
        pin.put("is_deleted", true);
        item.remove("pin");
        listOp(binderId, "pins", pinId, "DELETE");
        if (!pin.optString("feed").isEmpty()) {
            listOp(binderId, "feeds", pin.optString("feed"), "UPDATE");
        }
    }

    /** The signed-in user's own reminder of a todo (0: none), kept with the todo by user; the todo's watchers are told. */
    private void setReminder(String binderId, String todoId, long time) throws JSONException, Fail {
        JSONObject t = requireItem(binderId, todoId);
        if (!t.has("todo_type")) {
            throw new Fail(404, "not a todo: " + todoId);
        }
        JSONObject reminders = t.optJSONObject("reminders");
        if (reminders == null) {
            reminders = new JSONObject();
            t.put("reminders", reminders);
        }
        if (time > 0) {
            reminders.put(userId, time);
        } else {
            reminders.remove(userId);
        }
        listOp(binderId, "todos", todoId, "UPDATE");
        todoChanged(binderId, todoId, "TODO_REMINDER_UPDATED");
    }

    /** The viewer's reminder of the item (a todo), or null. */
    private Object reminderOf(String objectId, String itemId) {
        JSONObject t = items.get(key(objectId, itemId));
        JSONObject reminders = t == null ? null : t.optJSONObject("reminders");
        return reminders == null ? null : reminders.opt(userId);
    }

    /**
     * The user's contacts as the server lists them (UserContact items of the user that read the contact and their org):
     * those they have a relation with or share a binder with and, for a user of the org (not a client), the org's other
     * users who are not clients. Those who became contacts are added, those who no longer are deleted; returns the list.
     */
    private List<String> syncContacts(String uid) {
        List<String> orgUsers = ids(org(), "members");   // a meet's guest is none of them: no one's contact, and has none
        java.util.Set<String> people = new java.util.LinkedHashSet<>();
        if (orgUsers.contains(uid) && items.get(key(uid, "")).optInt("user_type") != 120) {
            for (String member : orgUsers) {
                if (items.get(key(member, "")).optInt("user_type") != 120) {
                    people.add(member);
                }
            }
        }
        for (String relationId : ids(uid, "relations")) {
            people.add(items.get(key(uid, relationId)).optString("__ref").replace("|", ""));
        }
        for (String ubId : ids(uid, "boards")) {
            JSONObject b = items.get(key(items.get(key(uid, ubId)).optString("board_id"), ""));
            JSONObject members = b.optBoolean("is_deleted") ? new JSONObject() : b.optJSONObject("members_by_user");
            for (Iterator<String> it = members.keys(); it.hasNext(); ) {
                people.add(it.next());
            }
        }
        people.retainAll(orgUsers);
        people.remove(uid);
        for (String contactId : new ArrayList<>(ids(uid, "contacts"))) {
            if (!people.remove(items.get(key(uid, contactId)).optString("__ref").replace("|", ""))) {   // no longer one
                listOp(uid, "contacts", contactId, "DELETE");
            }
        }
        for (String person : people) {   // the new ones
            String contactId = newId("CT");
            JSONObject c = props(uid, contactId);
            putQuietly(c, "__ref", key(person, ""));
            putQuietly(c, "user_group_id", org());
            listOp(uid, "contacts", contactId, "ADD");
        }
        return ids(uid, "contacts");
    }

    // ---- profile, people, accounts and org ----

    /** The invitations sent to each address (an e-mail or a phone number): each one's welcome message ("" for none). */
    private final Map<String, List<String>> invitations = new HashMap<>();
    /** The access tokens given out (GET_ACCESS_TOKEN), each with the SRL token a partner's /srltoken gives for it ("" until asked). */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** The key the server signs its JWTs with. */
    private final String jwtKey = java.util.UUID.randomUUID().toString();

    /** The invitations mailed or texted to this address, each as its welcome message ("" for none): the inbox. */
    public static synchronized List<String> invitationsTo(String address) {
        List<String> sent = instance.invitations.get(address.toLowerCase(Locale.ROOT));
        return sent == null ? new ArrayList<String>() : new ArrayList<>(sent);
    }

    /** A user of another server (domain) with a phone number and an access token too, whom adding an account there signs in. */
    public static synchronized void addServerUser(String domain, String email, String password, String phone, String token) {
        serverUsers.put(domain, new String[]{email, password, phone, token});
    }

    /** A test's own client of another user of the org (the user with this email): that user invites clientEmail, as the server records it. */
    public static synchronized void relateAs(String email, String clientEmail) {
        as(email, core -> core.createRelation(core.userId, obj("email", clientEmail)));
    }

    /** A test's own integration of the org (a group binder users may subscribe to, by its sequence); returns the sequence. */
    public static synchronized long addIntegration(String name) {
        return as("integrations@" + instance.domain, core -> {   // the org's own account owns it
            String binderId = core.createBinder(name, new ArrayList<String>(), false);
            long sequence = ++core.lastId;
            String itemId = core.newId("GB");
            JSONObject gb = core.props(core.org(), itemId);
            gb.put("__ref", key(binderId, ""));
            gb.put("board_id", binderId);
            gb.put("group_board_sequence", sequence);
            core.listOp(core.org(), "boards", itemId, "ADD");
            return sequence;
        });
    }

    /** A new code sent to the address, as many digits as the code screen has boxes. */
    private void newCode(String address) {
        codes.put(address.toLowerCase(Locale.ROOT), String.valueOf(1000 + (++lastId * 7) % 9000));
    }

    /** The user with this phone number, or null. */
    private String userByPhone(String phone) {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().endsWith("|") && !phone.isEmpty() && phone.equals(e.getValue().optString("phone_number", null))) {
                return e.getValue().optString("user_id");
            }
        }
        return null;
    }

    /** Texts a verification code to the set-up user's phone, or to a new number (one no user has) of the signed-in user's. */
    private void textCode(String phone) throws Fail {
        String owner = userByPhone(phone);
        boolean mine = owner != null && setupEmail != null && owner.equals(userByEmail(setupEmail));
        if (phone.isEmpty() || !(mine || (owner == null && userId != null))) {
            throw new Fail(404, "no user with phone number " + phone);
        }
        newCode(phone);
    }

    /** The portal lookup's code, to the address (e-mail or phone) of any user. */
    private void globalCode(String address) throws Fail {
        if (address.isEmpty() || (userByEmail(address) == null && userByPhone(address) == null)) {
            throw new Fail(404, "no user with " + address);
        }
        newCode(address);
    }

    /** The orgs of the user with this address, once the code sent there is given. */
    private Object orgsOf(String address, String code) throws Fail {
        checkCode(address, code);
        codes.remove(address.toLowerCase(Locale.ROOT));
        return new JSONArray().put(org());
    }

    /** The set-up user's password is reset with the code texted to their phone. */
    private void resetByPhone(String phone, String code) throws Fail {
        String owner = userByPhone(phone);
        if (owner == null || setupEmail == null || !owner.equals(userByEmail(setupEmail))) {
            throw new Fail(404, "no user with phone number " + phone);
        }
        checkCode(phone, code);
        codes.remove(phone);
    }

    /** The signed-in user's phone number becomes the one the code was texted to; another user's number is refused. */
    private void updateMyPhone(String phone, String code) throws Fail, JSONException {
        requireUser();
        checkCode(phone, code);
        String owner = userByPhone(phone);
        if (owner != null && !owner.equals(userId)) {
            throw new Fail(409, "phone number in use: " + phone);
        }
        codes.remove(phone);
        updateMe(obj("phone_number", phone));
    }

    /** The signed-in user's picture in its three sizes (files the server keeps); the next sequence tells caches it changed. */
    private void updatePicture(JSONObject data) throws Fail, JSONException {
        String[][] sizes = {{"thumbnail_path", "picture"}, {"thumbnail2x_path", "picture2x"}, {"thumbnail4x_path", "picture4x"}};
        JSONObject me = new JSONObject();
        for (String[] size : sizes) {
            if (!data.optString(size[0]).isEmpty()) {
                requireFile(data.getString(size[0]));
                me.put(size[1], data.getString(size[0]));
                me.put(size[1] + "_sequence", ++lastId);
            }
        }
        if (me.length() == 0) {
            throw new Fail(400, "no picture");
        }
        updateMe(me.put("has_picture", true));
    }

    /** The signed-in user's initials: their picture (a file the server keeps) and their text, either or both. */
    private void updateInitials(JSONObject data) throws Fail, JSONException {
        JSONObject me = new JSONObject();
        if (!data.optString("initials").isEmpty()) {
            requireFile(data.getString("initials"));
            me.put("initials", data.getString("initials")).put("has_initials", true);
        }
        if (!data.optString("initials_text").isEmpty()) {
            me.put("initials_text", data.getString("initials_text")).put("has_initials_text", true);
        }
        if (me.length() == 0) {
            throw new Fail(400, "no initials");
        }
        updateMe(me);
    }

    /** The signed-in user's picture of this name (initials, signature) is dropped; a delete of one they do not have is refused. */
    private void clearMine(boolean delete, String name, String flag) throws Fail, JSONException {
        requireUser();
        JSONObject me = requireItem(userId, "");
        if (delete && !me.optBoolean(flag)) {
            throw new Fail(404, "no " + name + " to delete");
        }
        me.remove(name);
        me.remove(name + "_style");
        updateMe(obj(flag, false));
    }

    /** A JWT of the server's (HS256 with its own key) carrying the payload given, expiring after expire ms. */
    private String jwt(String payload, long expire) throws Fail, JSONException {
        requireUser();
        JSONObject claims;
        try {
            claims = new JSONObject(payload);
        } catch (JSONException e) {
            throw new Fail(400, "the payload is not JSON");
        }
        claims.put("exp", (System.currentTimeMillis() + expire) / 1000);
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(obj("alg", "HS256").put("typ", "JWT").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(jwtKey.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new access token of the signed-in user's, kept by the server. */
    private String accessToken() throws Fail {
        requireUser();
        String token = "AT-" + java.util.UUID.randomUUID();
        accessTokens.put(token, "");
        return token;
    }

    /**
     * What the server fetches for the org: its own group (the domain's /group, as the mock group reads it) and a partner's
     * /srltoken for an access token it gave out; any other page cannot be reached from here.
     */
    private String httpFetch(String url) throws Fail, JSONException {
        String host = url.replaceFirst("^https?://", "").replaceFirst("[/?].*$", "");
        String path = url.replaceFirst("^https?://[^/?]*", "").replaceFirst("\\?.*$", "");
        if ("/srltoken".equals(path)) {
            String token = android.net.Uri.parse(url).getQueryParameter("moxtratoken");
            if (token == null || !accessTokens.containsKey(token)) {
                throw new Fail(401, "invalid access token");
            }
            if (accessTokens.get(token).isEmpty()) {
                accessTokens.put(token, newId("SRL"));
            }
            return obj("token", accessTokens.get(token)).toString();
        }
        if (!"/group".equals(path) || !host.equalsIgnoreCase(domain)) {
            throw new Fail(502, "unreachable: " + url);
        }
        JSONObject o = items.get(key(org(), ""));
        JSONObject group = obj("id", org()).put("name", o.optString("name"));
        String[] statuses = {"GROUP_TRIAL_SUBSCRIPTION", "GROUP_NORMAL_SUBSCRIPTION", "GROUP_CANCELED_SUBSCRIPTION", "GROUP_EXPIRED_SUBSCRIPTION"};
        group.put("status", statuses[Math.min(3, o.optInt("subscription_status") / 100)]);
        group.put("group_caps", new JSONObject(o.optString("group_caps", "{}")));
        group.put("group_settings", new JSONObject(o.optString("group_settings", "{}")));
        JSONArray tags = new JSONArray();
        JSONObject tagValues = new JSONObject(o.optString("group_tags", "{}"));
        for (Iterator<String> it = tagValues.keys(); it.hasNext(); ) {
            String name = it.next();
            tags.put(obj("name", name).put("string_value", tagValues.optString(name)));
        }
        group.put("tags", tags);
        return obj("object", obj("group", group)).toString();
    }

    /** The org served at this domain (the server this core was started for). */
    private String orgByDomain(String url) throws Fail {
        if (!url.replaceFirst("^https?://", "").replaceFirst("[/?].*$", "").equalsIgnoreCase(domain)) {
            throw new Fail(404, "no org at " + url);
        }
        return org();
    }

    /**
     * The org's plan as a binder owner's: its caps (group_caps) and its tags (group_tags); what owners, editors and viewers
     * may do unless the caps say otherwise: owners and editors annotate, all three sign what they are asked to.
     */
    private JSONObject orgCap(String groupId) throws Fail, JSONException {
        requireUser();
        if (!org().equals(groupId)) {
            throw new Fail(404, "no org " + groupId);
        }
        JSONObject o = items.get(key(orgId, ""));
        JSONObject cap = obj("board_owner_privileges", 16380).put("board_editor_privileges", 16364).put("board_viewer_privileges", 12288);
        JSONObject caps = new JSONObject(o.optString("group_caps", "{}"));
        for (Iterator<String> it = caps.keys(); it.hasNext(); ) {
            String k = it.next();
            cap.put(k, caps.get(k));
        }
        if (!o.optString("group_tags").isEmpty()) {
            cap.put("tags", o.getString("group_tags"));
        }
        return cap;
    }

    /** The org's member (a user of it) whom a request names. */
    private JSONObject orgUser(String groupId, String uid) throws Fail {
        requireUser();
        if (!org().equals(groupId) || !ids(orgId, "members").contains(uid)) {
            throw new Fail(404, "no member " + uid + " of " + groupId);
        }
        return items.get(key(uid, ""));
    }

    /** An admin of the org renames one of its users. */
    private void renameMember(String groupId, JSONObject data) throws Fail, JSONException {
        JSONObject u = orgUser(groupId, data.optString("user_id"));
        if (!items.get(key(userId, "")).optBoolean("is_org_admin")) {
            throw new Fail(403, "only an admin of the org renames its users");
        }
        if (data.optString("first_name").trim().isEmpty()) {
            throw new Fail(400, "no first name");
        }
        u.put("first_name", data.getString("first_name"));
        u.put("last_name", data.optString("last_name"));
        u.put("name", (data.getString("first_name") + " " + data.optString("last_name")).trim());
        listOp(orgId, "members", data.getString("user_id"), "UPDATE");
        userRead(data.getString("user_id"));
    }

    /**
     * The e-mail or phone number of a user not yet signed up (an invitee) is corrected, by an admin or by whoever invited
     * them as a client; one another user has is refused. email_off and sms_off: no notice of the change is sent.
     */
    private void updateMemberContact(String groupId, JSONObject data) throws Fail, JSONException {
        String uid = data.optString("user_id");
        JSONObject u = orgUser(groupId, uid);
        if (!items.get(key(userId, "")).optBoolean("is_org_admin") && relationWith(uid) == null) {
            throw new Fail(403, "not an admin, nor the one who invited " + uid);
        }
        if (items.get(key(orgId, uid)).optInt("status") != 30) {
            throw new Fail(400, "signed up already: " + uid);
        }
        String email = data.optString("email");
        String phone = data.optString("phone_number");
        String other = email.isEmpty() ? userByPhone(phone) : userByEmail(email);
        if (email.isEmpty() && phone.isEmpty() || (other != null && !other.equals(uid))) {
            throw new Fail(409, "no address, or one in use: " + email + phone);
        }
        if (!email.isEmpty()) {
            u.put("email", email).put("display_email", email);
        }
        if (!phone.isEmpty()) {
            u.put("phone_number", phone);
        }
        listOp(orgId, "members", uid, "UPDATE");
        userRead(uid);
    }

    /** A user's record changed: the signed-in user's relations to them and their memberships in binders, which read it, are told. */
    private void userRead(String uid) throws JSONException {
        String relationId = relationWith(uid);
        if (relationId != null) {
            listOp(userId, "relations", relationId, "UPDATE");
        }
        for (String ubId : ids(uid, "boards")) {
            String binderId = items.get(key(uid, ubId)).optString("board_id");
            String memberId = items.get(key(binderId, "")).getJSONObject("members_by_user").optString(uid);
            if (!memberId.isEmpty()) {
                listOp(binderId, "users", memberId, "UPDATE");
            }
        }
    }

    /** The signed-in user's contact (a UserContact item reading the user) of the user with this email or user id, made if new. */
    private String addContact(String objectId, JSONObject data) throws Fail, JSONException {
        requireMe(objectId);
        String uid = data.has("contact_user_id") ? data.getString("contact_user_id") : userByEmail(data.optString("email"));
        if (uid == null || items.get(key(uid, "")) == null || uid.equals(userId)) {
            throw new Fail(404, "no user to add: " + data.optString("email", data.optString("contact_user_id")));
        }
        for (String contactId : ids(userId, "contacts")) {
            if (key(uid, "").equals(items.get(key(userId, contactId)).optString("__ref"))) {
                return contactId;
            }
        }
        String contactId = newId("CT");
        JSONObject c = props(userId, contactId);
        c.put("__ref", key(uid, ""));
        c.put("user_group_id", org());
        listOp(userId, "contacts", contactId, "ADD");
        return contactId;
    }

    /** A user of the signed-in user's org invites someone from outside it (by email and unique id): an invited user of the org. */
    private void inviteExternal(String groupId, JSONObject data) throws Fail, JSONException {
        requireUser();
        String email = data.optString("email");
        if (!org().equals(groupId) || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Fail(400, "no e-mail address, or not this org: " + groupId + " " + email);
        }
        if (userByEmail(email) != null) {
            throw new Fail(409, "a user already: " + email);
        }
        String uid = user(email);
        items.get(key(orgId, uid)).put("status", 30);
        invitations.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add("");   // mailed, with no welcome message
        if (!data.optString("unique_id").isEmpty()) {
            items.get(key(uid, "")).put("unique_id", data.getString("unique_id"));
        }
    }

    /**
     * With filter_internal, the org's clients are left out, but the signed-in user's own (include_relation_user) and those
     * in a binder with them (include_suggested_user).
     */
    private boolean listed(String uid, JSONObject data) {
        if (!data.optBoolean("filter_internal") || items.get(key(uid, "")).optInt("user_type") != 120) {
            return true;
        }
        if (data.optBoolean("include_relation_user") && relationWith(uid) != null) {
            return true;
        }
        for (String ubId : data.optBoolean("include_suggested_user") ? ids(userId, "boards") : new ArrayList<String>()) {
            JSONObject b = items.get(key(items.get(key(userId, ubId)).optString("board_id"), ""));
            if (!b.optBoolean("is_deleted") && b.optJSONObject("members_by_user").has(uid)) {
                return true;
            }
        }
        return false;
    }

    /** A new client's display id and unique id, and the relation's welcome message, as CREATE_RELATION gives them. */
    private void relationDetails(String relationId, JSONObject data) throws JSONException {
        JSONObject r = items.get(key(userId, relationId));
        String client = r.getString("__ref").replace("|", "");
        for (String k : new String[]{"display_id", "unique_id"}) {
            if (data.has(k) && items.get(key(orgId, client)).optInt("status") == 30) {
                items.get(key(client, "")).put(k, data.getString(k));
            }
        }
        if (data.has("welcome_message")) {
            r.put("welcome_message", data.getString("welcome_message"));
        }
    }

    /**
     * The relation's conversation (relationBinder); its invitation, with the relation's welcome message, goes to the client's
     * e-mail (or phone when they have none) when the conversation is made, and again to what resend_email / resend_sms name.
     */
    private String confirmRelation(String objectId, JSONObject data) throws JSONException, Fail {
        boolean first = !items.containsKey(key(objectId, data.optString("relation_id")))
                || items.get(key(objectId, data.optString("relation_id"))).optString("board_id").isEmpty();
        String binderId = relationBinder(objectId, data.optString("relation_id"));
        JSONObject r = items.get(key(userId, data.optString("relation_id")));
        if (data.has("welcome_message")) {
            r.put("welcome_message", data.getString("welcome_message"));
        }
        JSONObject client = items.get(r.getString("__ref"));
        boolean hasEmail = client.optString("email").contains("@");   // one invited by phone has it as their email
        boolean byEmail = hasEmail && (data.optBoolean("resend_email") || first);
        boolean bySms = data.optBoolean("resend_sms") || (first && !hasEmail);
        for (String address : new String[]{byEmail ? client.optString("email") : "", bySms ? client.optString("phone_number") : ""}) {
            if (!address.isEmpty()) {
                List<String> inbox = invitations.get(address.toLowerCase(Locale.ROOT));
                if (inbox == null) {
                    inbox = new ArrayList<>();
                    invitations.put(address.toLowerCase(Locale.ROOT), inbox);
                }
                inbox.add(r.optString("welcome_message"));
            }
        }
        return binderId;
    }

    /** The signed-in user's call log leaves their list. */
    private void deleteCallLog(String objectId, String logId) throws Fail, JSONException {
        requireUser();
        if (!userId.equals(objectId) || !ids(userId, "call_logs").contains(logId)) {
            throw new Fail(404, "no call log " + logId + " of " + objectId);
        }
        items.get(key(userId, logId)).put("is_deleted", true);
        listOp(userId, "call_logs", logId, "DELETE");
    }

    /** The org's integration of this sequence (a group binder item of the org), or a 404. */
    private String integration(String groupId, long sequence) throws Fail {
        for (String itemId : org().equals(groupId) ? ids(orgId, "boards") : new ArrayList<String>()) {
            if (items.get(key(orgId, itemId)).optLong("group_board_sequence") == sequence) {
                return itemId;
            }
        }
        throw new Fail(404, "no integration " + sequence + " of " + groupId);
    }

    /** The signed-in user subscribes to (joins) or leaves an integration's binder. */
    private void integrate(String groupId, long sequence, boolean add) throws Fail, JSONException {
        requireUser();
        String itemId = integration(groupId, sequence);
        String binderId = items.get(key(orgId, itemId)).getString("board_id");
        String member = items.get(key(binderId, "")).getJSONObject("members_by_user").optString(userId);
        if (add == member.isEmpty()) {
            if (add) {
                addMember(binderId, userId, ACCESS_READ_WRITE);
            } else {
                removeMember(binderId, member);
            }
        }
        listOp(orgId, "boards", itemId, "UPDATE");
    }

    /** Whether the signed-in user is in the binder of the org's integration item. */
    private Object subscribed(String itemId) {
        JSONObject gb = items.get(key(orgId, itemId));
        JSONObject b = gb == null ? null : items.get(key(gb.optString("board_id"), ""));
        return b == null ? null : (Object) b.optJSONObject("members_by_user").has(userId);
    }

    /**
     * A server user signs in by e-mail or phone number with the password (and the code sent to that address when one is
     * given), or by their access token alone.
     */
    private boolean signsIn(String[] user, JSONObject data) {
        String phone = user.length > 2 ? user[2] : "";
        String token = user.length > 3 ? user[3] : "";
        if (data.has("access_token")) {
            return !token.isEmpty() && token.equals(data.optString("access_token"));
        }
        boolean byPhone = data.has("phone_number");
        String login = byPhone ? data.optString("phone_number") : data.optString("email");
        String code = data.optString("verification_code");
        return (byPhone ? !phone.isEmpty() && phone.equals(login) : user[0].equalsIgnoreCase(login))
                && user[1].equals(data.optString("password"))
                && (code.isEmpty() || code.equals(codes.get(login.toLowerCase(Locale.ROOT))));
    }
}
