package com.belrazo.isdk.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
 * first email and password given), or setAccessToken's token for that user. The org stays on a trial subscription (unpaid); only a test's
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
    private static final int FEED_PAGES_CREATE = 200;
    private static final int FEED_TODO_CREATE = 600;
    private static final int ACCESS_READ_WRITE = 200;
    private static final int ACCESS_OWNER = 300;
    /** binder.model.Constants.GroupSubscriptionStatus.GROUP_TRIAL_SUBSCRIPTION: not paid. */
    private static final int GROUP_TRIAL_SUBSCRIPTION = 0;

    /** What the org's plan allows a user: meets with VoIP, telephony and recording; no other limits set. */
    private static final JSONObject USER_CAP = obj("allow_meet_voip", true);

    static {
        putQuietly(USER_CAP, "allow_meet_telephony", true);
        putQuietly(USER_CAP, "allow_meet_recording", true);
    }

    private static CoreStandIn instance = new CoreStandIn();
    private static String setupEmail;
    private static String setupPassword;
    private static String setupToken;

    private final Map<String, JSONObject> items = new HashMap<>();
    private final Map<String, List<String>> lists = new HashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final List<Runnable> pending = new ArrayList<>();
    private MxBinderSdkCoreWrapper wrapper;
    private Handler handler;
    private String userId;
    private String orgId;
    private int lastId;

    private static class Sub {
        String type;
        String objectId;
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

    /** Drops the whole store and the user set up; the next core starts empty. */
    public static void reset() {
        instance = new CoreStandIn();
        setupEmail = null;
        setupPassword = null;
        setupToken = null;
    }

    /** The one user sign-in accepts. */
    public static void setUser(String email, String password) {
        setupEmail = email;
        setupPassword = password;
    }

    /** The access token that signs the set-up user in (LOGIN of type "token"). */
    public static void setAccessToken(String token) {
        setupToken = token;
    }

    /** A test's own change of an org value (e.g. "subscription_status"); pushed as GROUP_UPDATED. */
    public static void setOrgValue(String name, Object value) {
        CoreStandIn core = instance;
        core.put(core.org(), "", name, value);
        for (Map.Entry<String, Sub> e : core.subs.entrySet()) {
            if ("SUBSCRIBE_GROUP".equals(e.getValue().type)) {
                core.push(e.getKey(), obj("event", new JSONArray().put(obj("name", "GROUP_UPDATED"))));
            }
        }
        core.flush();
    }

    // ---- the JNI seam ----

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
                    out = obj("id", userBoard(createBinder(data.optString("name"), new ArrayList<String>(), false), userId));
                    break;
                case "CREATE_CONVERSATION":
                    out = createConversation(data);
                    break;
                case "USER_QUERY_USERBOARD_BY_BOARD_ID":
                    out = myUserBoard(data.optString("id"));   // none: success without data
                    local = true;
                    break;
                case "UPDATE_BOARD":
                    updateBinder(binder(objectId), data);
                    break;
                case "UPDATE_NOTIFICATION_LEVEL":
                    requireItem(userId, itemId).put("push_notification_level", data.optInt("push_notification_level"));
                    break;
                case "RETRIEVE_LIST":
                    out = list(binderOrUser(objectId), data.optString("property"), req);
                    local = true;
                    break;
                case "GET_FEEDS_BY_PAGINATION":
                    out = obj("feeds", idObjects(ids(binder(objectId), "feeds")));
                    local = true;
                    break;
                case "CREATE_COMMENT":
                    out = createComment(binder(objectId), data);
                    break;
                case "CREATE_TODO":
                    out = createTodo(binder(objectId), data);
                    break;
                case "UPDATE_TODO":
                    updateTodo(binder(objectId), itemId, data);
                    break;
                case "GET_UPLOAD_FEED_ID":
                    binder(objectId);
                    out = obj("upload_feed_id", newId("F"));
                    ((JSONObject) out).put("upload_file_id", newId("FILE"));
                    local = true;
                    break;
                case "UPLOAD_ORIGINAL_FILE":
                case "CREATE_FILE":
                    out = createFile(binder(objectId), data, options);
                    break;
                case "SCHEDULE_MEET":
                    out = obj("id", userBoard(scheduleMeet(data), userId));
                    break;
                case "USER_LOAD_DURATION_MEETINGS":
                    out = meets(data.optLong("from_timestamp"), data.optLong("to_timestamp"));
                    break;
                case "START_MEET":
                    out = startMeet(data);
                    break;
                case "JOIN_MEET":
                    out = joinMeet(meetByKey(data.optString("meet_key")), data.optString("password"));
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
                    inviteToMeet(binder(objectId), data);
                    break;
                case "GET_USER_CAP":
                case "GET_MEET_OWNER_USER_CAP":
                    requireUser();
                    out = obj("user_cap", USER_CAP);
                    break;
                case "POST_LOG":   // the meet's log lines: the server keeps them, no one reads them back
                    requireUser();
                    local = true;
                    break;
                case "RETRIEVE_PROPERTY":
                    out = properties(objectId, itemId, data.optJSONArray("properties"));
                    break;
                case "PURE_FLOW_REQUEST_CREATE":
                    out = createFlow(binder(objectId), data);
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
        if (userId == null || !itemId.isEmpty()) {
            return null;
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
            default:
                return null;
        }
    }

    // ---- sign-in and the user ----

    private void login(JSONObject data) throws Fail, JSONException {
        String type = data.optString("type");
        String email = data.optString("email", data.optString("phone_number"));
        boolean ok;
        if ("token".equals(type)) {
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
        userId = user(setupEmail);
        org();
        JSONObject me = requireItem(userId, "");
        me.put("user_group_id", orgId);
        me.put("user_group_name", items.get(key(orgId, "")).optString("name"));
        me.put("is_myself", true);
        pushUserState("USER_STATE_ONLINE");
    }

    private void requireUser() throws Fail {
        if (userId == null) {
            throw new Fail(2085, "not signed in");
        }
    }

    /** The user with this email, made on first mention. */
    private String user(String email) throws JSONException {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().endsWith("|") && email.equalsIgnoreCase(e.getValue().optString("email", null))) {
                return e.getValue().getString("user_id");
            }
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

    private void pushUserState(String state) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_USER_STATE".equals(e.getValue().type)) {
                JSONObject d = obj("state", state);
                putQuietly(d, "user_id", userId == null ? "" : userId);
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
        StringBuilder name = new StringBuilder();
        for (String uid : members) {
            name.append(name.length() == 0 ? "" : ", ").append(items.get(key(uid, "")).optString("name"));
        }
        return obj("id", userBoard(createBinder(name.toString(), members, true), userId));
    }

    private String userBoard(String binderId, String uid) {
        return items.get(key(binderId, "")).optJSONObject("user_boards").optString(uid);
    }

    /** The signed-in user's user board of a binder, or null when there is no such binder or no membership. */
    private Object myUserBoard(String binderId) throws Fail {
        requireUser();
        JSONObject b = items.get(key(binderId, ""));
        String ub = b == null || !b.has("user_boards") ? "" : b.optJSONObject("user_boards").optString(userId);
        return ub.isEmpty() ? null : obj("id", ub);
    }

    private void updateBinder(String binderId, JSONObject data) throws JSONException {
        JSONObject b = items.get(key(binderId, ""));
        if (data.has("name")) {
            b.put("name", data.getString("name"));
        }
        b.put("updated_time", now());
        boardChanged(binderId, "BOARD_UPDATED");
    }

    private Object createComment(String binderId, JSONObject data) throws JSONException, Fail {
        String text = data.optString("text");
        String richText = data.optString("rich_text");
        if (text.isEmpty() && richText.isEmpty()) {
            throw new Fail(400, "empty comment");
        }
        String commentId = newId("C");
        JSONObject c = props(binderId, commentId);
        c.put("text", text);
        c.put("rich_text", richText);
        c.put("has_rich_text", !richText.isEmpty());
        c.put("actor", self(binderId));
        c.put("binder_id", binderId);
        c.put("created_time", now());
        c.put("updated_time", now());
        c.put("is_server_comment", true);
        listOp(binderId, "comments", commentId, "ADD");
        JSONObject feed = new JSONObject().put("board_comment", commentId);
        return obj("feed_id", addFeed(binderId, FEED_BOARD_COMMENT, feed, null));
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
        t.put("is_server_todo", true);
        if (data.has("editable_editor_type")) {
            t.put("editable_editor_type", data.getInt("editable_editor_type"));
        }
        if (data.has("completable_editor_type")) {
            t.put("completable_editor_type", data.getInt("completable_editor_type"));
        }
        String feedId = addFeed(binderId, FEED_TODO_CREATE, new JSONObject().put("todo", todoId), null);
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
        t.put("updated_time", now());
        listOp(binderId, "todos", todoId, "UPDATE");
    }

    private Object createFile(String binderId, JSONObject data, JSONObject options) throws JSONException, Fail {
        String path = data.optString("path");
        if (path.isEmpty() && data.optString("url").isEmpty()) {
            throw new Fail(400, "no file to upload");
        }
        String fileId = data.optString("upload_file_id", newId("FILE"));
        String name = data.optString("name");
        if (name.isEmpty()) {
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        String resourceId = newId("R");
        JSONObject r = props(binderId, resourceId);
        r.put("name", name);
        r.put("content_path", path);
        r.put("content_length", new java.io.File(path).length());
        r.put("resource_file", fileId);
        r.put("is_sync_to_server", true);
        String pageId = newId("P");
        JSONObject p = props(binderId, pageId);
        p.put("file", fileId);
        p.put("name", name);
        p.put("page_number", 1);
        p.put("created_time", now());
        JSONObject f = props(binderId, fileId);
        f.put("name", name);
        f.put("board_id", binderId);
        f.put("creator", self(binderId));
        f.put("first_page", pageId);
        f.put("original_resource", resourceId);
        f.put("page_count", 1);
        f.put("total_page_count", 1);
        f.put("converted_page_count", 1);
        f.put("sequence", ids(binderId, "files").size() + 1);
        f.put("created_time", now());
        f.put("updated_time", now());
        f.put("is_server_file", true);
        listOp(binderId, "pages", pageId, "ADD");
        listOp(binderId, "files", fileId, "ADD");
        if (options == null || !options.optBoolean("supress_feed")) {
            JSONObject feed = new JSONObject().put("file", fileId).put("file_name", name)
                    .put("files", new JSONArray().put(fileId)).put("files_count", 1).put("first_page", pageId);
            addFeed(binderId, FEED_PAGES_CREATE, feed, data.optString("upload_id", null));
        }
        return obj("file_id", fileId);
    }

    private Object createFlow(String binderId, JSONObject data) throws JSONException, Fail {
        String flowId = newId("FL");
        JSONObject fl = props(binderId, flowId);
        fl.put("name", data.optString("name"));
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
        b.put("meet_topic", data.optString("topic"));
        b.put("meet_agenda", data.optString("agenda"));
        b.put("meet_timezone", data.optString("timezone"));
        b.put("scheduled_start_time", data.optLong("scheduled_start_time"));
        b.put("scheduled_end_time", data.optLong("scheduled_end_time"));
        b.put("meet_session_key", String.valueOf(100000000L + lastId));
        return binderId;
    }

    /** The user's meets, or those starting within [from, to] when both are given. */
    private Object meets(long from, long to) throws JSONException, Fail {
        requireUser();
        List<String> chosen = new ArrayList<>();
        for (String ubId : ids(userId, "boards")) {
            long start = longValue(userId, ubId, "scheduled_start_time");
            if (boolValue(userId, ubId, "is_meet") && (from <= 0 || to <= 0 || (start >= from && start <= to))) {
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
            b.put("meet_topic", data.optString("topic"));
            b.put("meet_session_key", String.valueOf(100000000L + lastId));
        } else if (!items.get(key(binder(binderId), "")).optBoolean("is_meet")) {
            throw new Fail(400, "not a meet: " + binderId);
        }
        JSONObject b = items.get(key(binderId, ""));
        if (b.optBoolean("is_meet_ended")) {
            throw new Fail(404, "meet ended");
        }
        b.put("is_meet_started", true);
        b.put("meet_start_time", now());
        b.put("meet_host", userId);
        return joinMeet(binderId, b.optString("meet_password"));
    }

    /** The signed-in user enters a started meet (becoming a member of it) as a roster. */
    private Object joinMeet(String binderId, String password) throws JSONException, Fail {
        requireUser();
        JSONObject b = items.get(key(binderId, ""));
        if (!b.optBoolean("is_meet_started") || b.optBoolean("is_meet_ended")) {
            throw new Fail(404, "meet not in progress");
        }
        if (!b.optString("meet_password").equals(password)) {
            throw new Fail(403, "wrong meet password");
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
        for (String rosterId : new ArrayList<>(ids(binderId, "rosters"))) {
            listOp(binderId, "rosters", rosterId, "DELETE");
        }
        b.remove("rosters_by_user");
        boardChanged(binderId, "MEET_ENDED");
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
        JSONObject members = items.get(key(binderId, "")).getJSONObject("members_by_user");
        for (String uid : invitees) {
            if (!members.has(uid)) {
                addMember(binderId, uid, ACCESS_READ_WRITE);
            }
        }
    }

    /**
     * A test's own meet of another user (hostEmail) in progress, to which the signed-in user is invited; returns its
     * meet key.
     */
    public static String startMeetOf(String hostEmail, String topic) {
        CoreStandIn core = instance;
        String me = core.userId;
        try {
            core.userId = core.user(hostEmail);
            JSONObject started = (JSONObject) core.startMeet(obj("topic", topic));
            core.inviteToMeet(started.getString("board_id"), obj("user_ids", new JSONArray().put(me)));
            return started.getString("meet_key");
        } catch (JSONException | Fail e) {
            throw new IllegalStateException(e);
        } finally {
            core.userId = me;
            core.flush();
        }
    }

    private String meetByKey(String meetKey) throws Fail {
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().endsWith("|") && !meetKey.isEmpty()
                    && meetKey.equals(e.getValue().optString("meet_session_key"))) {
                return e.getKey().substring(0, e.getKey().length() - 1);
            }
        }
        throw new Fail(404, "no meet " + meetKey);
    }

    /** Property values by name, as the downloads ask for them (a resource's content_path is its file). */
    private Object properties(String objectId, String itemId, JSONArray names) throws Fail, JSONException {
        requireItem(objectId, itemId);
        JSONObject out = new JSONObject();
        for (int i = 0; names != null && i < names.length(); i++) {
            out.put(names.getString(i), stringValue(objectId, itemId, names.getString(i)));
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
            listOp(uid, "boards", ubs.getString(uid), "UPDATE");
        }
        return feedId;
    }

    private String self(String binderId) {
        JSONObject b = items.get(key(binderId, ""));
        return b == null || userId == null ? "" : b.optJSONObject("members_by_user").optString(userId);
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
        List<String> ids = ids(objectId, property);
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
                    push(requestId, d);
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
            case "SUBSCRIBE_BOARD":
                binder(objectId);
                initial = obj("state", "BOARD_STATE_READY");
                push(requestId, obj("state", "BOARD_STATE_UPTODATE"));
                if (items.get(key(objectId, "")).optBoolean("is_meet_started")
                        && !items.get(key(objectId, "")).optBoolean("is_meet_ended")) {   // a meet in progress
                    push(requestId, obj("state", "MEET_STATE_UPTODATE"));
                }
                break;
            case "RETRIEVE_TIMELINE_V1":
                s.list = "boards";
                initial = timeline(req);
                s.objectId = userId;
                break;
            case "RETRIEVE_BOARD_FEEDS_V1":
                s.list = "feeds";
                initial = new JSONArray(ids(binder(objectId), "feeds"));
                break;
            case "RETRIEVE_LIST":
                s.list = data.optString("property");
                initial = list(binderOrUser(objectId), s.list, req);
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
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && binderId.equals(e.getValue().objectId)) {
                push(e.getKey(), obj("event", new JSONArray().put(obj("name", event))));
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
        if (!b.optJSONObject("members_by_user").has(userId)) {
            throw new Fail(403, "not a member of " + binderId);
        }
        return binderId;
    }

    private String binderOrUser(String objectId) throws Fail {
        requireUser();
        return userId.equals(objectId) ? objectId : binder(objectId);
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
}
