/*
 * Drives one flow through the binder SDK. Write methods build a JsonRequest named by a command
 * string, give it a fresh UUID request id, the flow's item and object ids and optional data items,
 * then map a SUCCESS reply to onCompleted and any other reply to onError. Subscribe methods
 * register a listener under a generated id, then send a long request with that same id. The
 * listener's onExecute delivers the initial list to a per-call callback, and its onResponse merges
 * pushed ADD, UPDATE and DELETE changes into per-kind maps and passes them to the listeners given
 * to init, which must run first.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves one flow at a time, held in mutable fields with no synchronization. A second init
 * replaces the flow, the binder object and the listeners, but it leaves the five caches and any
 * live subscription ids as they are. Objects cached for an earlier flow therefore stay keyed by
 * their ids.
 */
public class BinderFlowInteractorImpl implements BinderFlowInteractor {
    private final static String TAG = "BinderFlowInteractorImpl";
    /**
     * Obtained once from SdkFactory in the constructor. Every request and every listener
     * registration and unregistration in this class goes through this one instance.
     */
    private final MxBinderSdk binderSdk;

    /**
     * Set only by init. Its getId and getObjectId address almost every request, and getBinderId
     * addresses the binder-level object used for templates and uploads. Most methods read it
     * without a null check, so calling them before init throws NullPointerException.
     */
    private BinderFlow flow;

    /**
     * Built in init with the flow's binder id as its object id. Uploads send this id as the
     * request's object id, stamp it on the BinderReference they return, and initialize
     * FileImportInteractorImpl with this object.
     */
    private BinderObject binderObject;

    /**
     * Receives flow events from handleFlowEvent and reference pushes from handleReferencesUpdate,
     * which it sees as attachment changes. It may be null, and every call site checks for that
     * first.
     */
    private OnBinderFlowCallback binderFlowCallback;
    /**
     * The next three listeners receive pushed activity, checklist and checklist-task changes. Each
     * is set by init, may be null, and is checked before use.
     */
    private OnFlowActivityCallback activityCallback;
    private OnFlowChecklistCallback checklistCallback;
    private OnChecklistTaskCallback checklistTaskCallback;

    /**
     * Each field holds the request id of the live subscription of one kind, or null when there is
     * none. That same string keys the registered listener and is the request id of the long
     * request, so replies reach the right listener. A non-empty value is what the matching
     * unsubscribe method tests before it unregisters.
     */
    private String flowSubscribeId;
    private String activitiesSubscribeId;
    private String referencesSubscribeId;
    private String checklistsSubscribeId;
    private String checklistTemplatesSubscribeId;
    private String checklistTasksSubscribeId;

    /**
     * Caches keyed by entity id, so each id maps to one object across the initial list and later
     * pushes. A repeated ADD reuses the instance callers already hold, and UPDATE reports that
     * same instance. Only a pushed DELETE removes an entry; neither cleanup nor init clears these
     * maps.
     */
    private Map<String, BinderFeed> feeds = new HashMap<String, BinderFeed>();
    private Map<String, BinderChecklist> checklists = new HashMap<String, BinderChecklist>();
    private Map<String, ChecklistTask> checklistTasks = new HashMap<String, ChecklistTask>();
    private Map<String, ChecklistTemplate> checklistTemplates =
            new HashMap<String, ChecklistTemplate>();
    private Map<String, FlowReference> references = new HashMap<String, FlowReference>();

    public BinderFlowInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderFlow newFlow, OnBinderFlowCallback callback,
                     OnFlowActivityCallback activityCallback,
                     OnFlowChecklistCallback checklistCallback,
                     OnChecklistTaskCallback checklistTaskCallback) {
        // Replaces the flow and all four listeners but sends nothing and unsubscribes nothing.
        // unsubscribeFlow reads the current flow, so a flow unsubscribe made after a re-init sends
        // the new flow's object id.
        this.flow = newFlow;
        // A fresh BinderObject is built from the flow's binder id rather than taken from the flow
        // object itself. Only its object id is set here.
        this.binderObject = new BinderObject();
        this.binderObject.setObjectId(flow.getBinderId());
        this.binderFlowCallback = callback;
        this.activityCallback = activityCallback;
        this.checklistCallback = checklistCallback;
        this.checklistTaskCallback = checklistTaskCallback;
    }

    @Override
    public void cleanup() {
        // Ends all six subscriptions. Each unsubscribe does nothing when its id is already null,
        // so repeated cleanup calls are harmless. Only the flow subscription also sends a request
        // to the server; the other five only drop their local listeners.
        unsubscribeFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    @Override
    public void update(String name, List<String> peopleList, String description, boolean flagNow,
                       final Interactor.Callback<Void> callback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", name, description, flagNow);

        // This guard runs before the flow is first dereferenced, so a null flow gets onError(500)
        // here instead of an exception. A flow whose hasTodoFlag is false is rejected the same
        // way, and no request is sent.
        if (flow == null || !flow.hasTodoFlag()) {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
            return;
        }

        final JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        // Each one-shot request gets a random UUID request id. The listener passed to sendRequest
        // alongside it receives the reply.
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // Only fields that differ from the flow's cached values are sent. For example, name "Plan"
        // on a flow named "Plan" adds nothing, while "Plan B" adds name. StringUtils.equals treats
        // two nulls as equal, so null on both sides adds nothing, and a null name against a
        // non-null flow name sends name as null.
        if (!StringUtils.equals(name, flow.getName())) {
            req.addDataItem("name", name);
        }

        // Mentions are sent whenever the list is non-empty, even when no other field has changed.
        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }

        if (!StringUtils.equals(description, flow.getNote())) {
            req.addDataItem("note", description);
        }

        // The flag is sent only when it differs from isMarked. If nothing at all differs, the
        // request still goes out with no data items.
        if (flagNow != flow.isMarked()) {
            req.addDataItem("is_marked", flagNow);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        // The reply mapping is the same as in every plain write method here: a SUCCESS code calls
        // onCompleted(null), and any other code type calls onError with the response's own error
        // code and description. A null callback makes the call fire-and-forget.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void makeTodo(boolean isTodo, String description, List<String> peopleList,
                         final Interactor.Callback<Void> callback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", isTodo, description);

        final JsonRequest req = new JsonRequest("BASIC_FLOW_REQUEST_SET_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // is_todo is always sent. The name rule below works as follows: isTodo true with "Call
        // Ann" adds name "Call Ann"; a null or empty description throws IllegalArgumentException
        // before sending, whatever isTodo is; isTodo false with a non-empty description sends no
        // name.
        req.addDataItem("is_todo", isTodo);
        if (isTodo && !StringUtils.isEmpty(description)) {
            req.addDataItem("name", description);
        } else if (StringUtils.isEmpty(description)) {
            throw new IllegalArgumentException("name must be specified!");
        }

        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        // The exception path above runs on the caller's thread, while errors from the server
        // arrive only through this listener's onError branch.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void subscribe(final Interactor.Callback<Void> callback) {
        // Drops any previous flow subscription first, so at most one flow listener is registered.
        // Dropping it also sends UNSUBSCRIBE_BOARD_FLOW for the old subscription before the new
        // one is made.
        unsubscribeFlow();

        flowSubscribeId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, under the id the request will
        // carry. onExecute reports the outcome of the subscribe request itself to the callback.
        // onResponse passes every later push to handleFlowEvent and never touches the callback.
        binderSdk.registerSubscribeListener(flowSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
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

            @Override
            public void onResponse(JsonResponse responseCmd, String requestId) {
                handleFlowEvent(responseCmd);
            }
        });

        // Sent with the subscribe flag as a long request, addressed by the flow's item and object
        // ids. Its request id doubles as the listener key used in the registration above.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_FLOW");
        req.setRequestId(flowSubscribeId);
        req.setSubscribe(true);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        Log.i(TAG, "subscribe(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeActivities(final Interactor.Callback<List<BinderFeed>> callback) {
        Log.i(TAG, "subscribeActivities");
        // Follows the same pattern as subscribe: drop the old listener, register a new one under a
        // fresh UUID, then send RETRIEVE_LIST. Calling it again replaces the subscription instead
        // of adding a second one.
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse responseCmd, String requestId) {
                        // The first reply is turned into the full activity list for the callback.
                        // Later pushes go to handleActivitiesUpdate, which reports through
                        // activityCallback instead.
                        handleActivitiesResponse(responseCmd, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        handleActivitiesUpdate(resp);
                    }
                });
        req.setRequestId(activitiesSubscribeId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        // The property value selects which list of the flow is retrieved. The reply and later
        // pushes name the list with the same key, which is the key the handlers read.
        req.addDataItem("property", "activities");
        Log.i(TAG, "subscribeActivities(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeReferences(final Interactor.Callback<List<FlowReference>> callback) {
        Log.i(TAG, "subscribeReferences");
        // Replaces any existing references subscription. The initial list reaches the callback
        // filtered by files, and pushes reach binderFlowCallback unfiltered.
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse responseCmd, String requestId) {
                        handleReferencesResponse(responseCmd, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        handleReferencesUpdate(resp);
                    }
                });
        req.setRequestId(referencesSubscribeId);
        req.setObjectId(flow.getObjectId());
        req.setItemId(flow.getId());
        req.setSubscribe(true);
        // The reply and pushes both carry their entries under "references", which is the key both
        // handlers read.
        req.addDataItem("property", "references");
        Log.i(TAG, "subscribeReferences(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeChecklists(final Interactor.Callback<List<BinderChecklist>> callback) {
        Log.i(TAG, "subscribeChecklists");
        // Same subscribe pattern for the flow's checklists. The initial list and later pushes
        // share the checklists map, so both report the same object for a given id.
        unsubscribeChecklists();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistsSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse responseCmd, String requestId) {
                        handleChecklistsResponse(responseCmd, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        handleChecklistsUpdate(resp);
                    }
                });
        req.setRequestId(checklistsSubscribeId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklists");
        Log.i(TAG, "subscribeChecklists(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeChecklistTemplates(final Interactor.Callback<List<ChecklistTemplate>> callback) {
        Log.i(TAG, "subscribeChecklistTemplates");
        // Replaces any existing template subscription. The initial list goes to the callback, and
        // pushes only adjust the checklistTemplates cache.
        unsubscribeChecklistTemplates();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistTemplatesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTemplatesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse responseCmd, String requestId) {
                        handleChecklistTemplatesResponse(responseCmd, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        handleChecklistTemplatesUpdate(resp);
                    }
                });
        req.setRequestId(checklistTemplatesSubscribeId);
        // Templates are addressed at the binder level: the object id is the binder id and no item
        // id is set. The cached templates also carry the binder id rather than the flow's object
        // id.
        req.setObjectId(flow.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_templates");
        Log.i(TAG, "subscribeChecklistTemplates(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist,
                                        final Interactor.Callback<List<ChecklistTask>> callback) {
        Log.i(TAG, "subscribeChecklistTasks");
        // A null checklist returns without calling the callback, unlike the null checks in the
        // write methods. Because the check comes before unsubscribing, any existing task
        // subscription stays in place.
        if (checklist == null) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }

        // Only one task subscription exists at a time. Subscribing to a second checklist drops the
        // listener for the first, but tasks cached from the first stay in checklistTasks.
        unsubscribeChecklistTasks();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistTasksSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTasksSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse responseCmd, String requestId) {
                        handleChecklistTasksResponse(responseCmd, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse resp, String requestId) {
                        handleChecklistTasksUpdate(resp);
                    }
                });
        req.setRequestId(checklistTasksSubscribeId);
        // Addressed by the checklist's own item and object ids, not the flow's. The tasks cached
        // from the reply still get the flow's object id.
        req.setItemId(checklist.getId());
        req.setObjectId(checklist.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_tasks");
        Log.i(TAG, "subscribeChecklistTasks(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void assignTo(UserObject user, final Interactor.Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("BOARD_REQUEST_ASSIGN_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        // The assignee takes one of three shapes. A BinderMember whose isTeam is true sends only
        // assignee_team_id, read from its team. Any other user sends assignee_id, plus
        // assignee_team_id when the user is a TeamMember. A null user sends no data item at all.
        if (user != null) {
            if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
                req.addDataItem("assignee_team_id", ((BinderMember) user).getTeam().getTeamId());
            } else {
                req.addDataItem("assignee_id", user.getId());
                if (user instanceof TeamMember) {
                    req.addDataItem("assignee_team_id", ((TeamMember) user).getTeamId());
                }
            }
        } else {
            // Clearing the assignee is expressed as the option is_null rather than as a null data
            // item.
            req.addOptionItem("is_null", Boolean.TRUE);
        }

        Log.i(TAG, "assignTo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void setReminderMe(long time, final Interactor.Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // The time is passed through unchanged, with no unit conversion or range check. For
        // example, 0 or a past value is sent as given.
        req.addDataItem("reminder_time", time);

        Log.i(TAG, "setReminderMe(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
                                final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendTextMessage: text={}, richText={}", text, richText);
        JsonRequest req = new JsonRequest("CREATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // Text and rich text are each checked for emptiness before trimming, then sent trimmed. "
        // " passes the check and is sent as "", while "" and null are omitted. If both are
        // omitted, the request still goes out.
        if (!StringUtils.isEmpty(text)) {
            req.addDataItem("text", text.trim());
        }
        if (!StringUtils.isEmpty(richText)) {
            req.addDataItem("rich_text", richText.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "sendTextMessage: req={}", req);
        // Comment, voice and due-date requests go through sendBytesRequest rather than
        // sendRequest. The handling of the reply is the same.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void sendVoiceMessage(String path, long duration, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendVoiceMessage: filePath={}, duration={}", path, duration);
        // An empty or null path fails with onError(404) before anything is sent. Because of this
        // early return, the path check a few steps later always passes.
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "sendVoiceMessage: <filePath> must not be null!");
            if (callback != null) {
                callback.onError(404, "No file path");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (StringUtils.isNotEmpty(path)) {
            req.addDataItem("path", path);
        }
        // A zero or negative duration omits the field, so only a positive length is reported with
        // the upload.
        if (duration > 0) {
            req.addDataItem("duration", duration);
        }
        Log.i(TAG, "sendVoiceMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void updateTextMessage(BinderComment comment, String text, String richText,
                                  List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", text, richText);
        if (comment == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The item id is the comment's id, while the object id remains the flow's.
        // deleteTextMessage instead addresses the flow and names the comment in comment_id.
        req.setItemId(comment.getId());
        req.setObjectId(flow.getObjectId());

        // The same trimming and emptiness rules as sendTextMessage apply. Omitted fields are
        // simply left out of the request, so they are not cleared.
        if (!StringUtils.isEmpty(text)) {
            req.addDataItem("text", text.trim());
        }

        if (!StringUtils.isEmpty(richText)) {
            req.addDataItem("rich_text", richText.trim());
        }

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        // is_modified is sent on every update, even when text, rich text and mentions are all
        // omitted.
        req.addDataItem("is_modified", Boolean.TRUE);

        Log.i(TAG, "updateTextMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void deleteTextMessage(BinderComment comment, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteTextMessage");
        if (comment == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // The comment is named only through comment_id; the request is addressed to the flow
        // itself.
        req.addDataItem("comment_id", comment.getId());

        Log.i(TAG, "deleteTextMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void setFlagged(boolean flag, Interactor.Callback<Void> callback) {
        Log.i(TAG, "setFlagged: flagged={}", flag);
        final JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (flag != flow.isMarked()) {
            req.addDataItem("is_marked", flag);
        }
        Log.i(TAG, "setFlagged: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
     * Sends FLOW_BOOKMARK with the new flag. The flow's own state changes when the
     * FLOW_SET_BOOKMARK_UPDATE event arrives.
     */
    @Override
    public void setBookmarked(boolean bookmarked, Interactor.Callback<Void> callback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", bookmarked);
        // The value is sent even when it already holds, because no cached bookmark state is
        // compared. The reply only confirms the request was accepted.
        final JsonRequest req = new JsonRequest("FLOW_BOOKMARK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("is_bookmarked", bookmarked);
        Log.i(TAG, "setBookmarked: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void setCompleted(boolean completed, Interactor.Callback<Void> callback) {
        if (flow != null && flow.hasTodoFlag()) {
            final JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_COMPLETE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            req.setObjectId(flow.getObjectId());
            req.addDataItem("is_completed", completed);
            Log.i(TAG, "setCompleted: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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
        } else {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
            return;
        }
    }

    @Override
    public void setDueDate(long dueTime, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setDueDate: dueTime={}", dueTime);
        final JsonRequest req = new JsonRequest("FLOW_SET_DUE_DATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // The due time is sent unchanged, with no zero or range check.
        req.addDataItem("due_time", dueTime);
        Log.i(TAG, "setDueDate: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void uploadResourceFile(final BinderFolder folder, final Uri fileUri,
                                   final String fileName, final String filePath,
                                   boolean useFileDescriptor, final Interactor.Callback<BinderReference> callback) {
        // Passes straight through with isClip false. Depending on useFileDescriptor, the uploaded
        // path is filePath or fileUri.toString().
        uploadResourceFile2(folder, fileUri, filePath, fileName, useFileDescriptor, false, callback);
    }

    @Override
    public void uploadClipFile(final BinderFolder folder, final String fileData,
                               final String fileName, final Interactor.Callback<BinderReference> callback) {
        // A clip passes its data string in the filePath position, with no Uri and no file
        // descriptor. The request's path item therefore carries that data string itself.
        uploadResourceFile2(folder, null, fileData, fileName, false, true, callback);
    }

    @Override
    public void updateChecklist(BinderChecklist checklist, String newCheckName,
                                List<String> peopleList, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newCheckName);
        if (checklist == null) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        // There are three early exits. A null checklist and an empty name both report 404. A name
        // equal to the checklist's current name returns without calling the callback at all, so a
        // caller must not rely on hearing back in that case.
        if (StringUtils.isEmpty(newCheckName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        if (StringUtils.equals(newCheckName, checklist.getName())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The item id is the checklist's and the object id is the flow's. This is the same
        // addressing that createChecklistTask uses.
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("name", newCheckName);
        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }

        Log.i(TAG, "updateChecklist: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void createReferences(List<BinderFile> fileList, List<BinderPage> pageList,
                                 final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("FLOW_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        // Null entries are skipped, so a list holding only nulls sends an empty id array. A null
        // or empty list omits its key. With both lists empty, the request still goes out carrying
        // neither key.
        if (fileList != null && !fileList.isEmpty()) {
            List<String> fileIds = new ArrayList<String>();
            for (BinderFile file : fileList) {
                if (file != null) {
                    fileIds.add(file.getId());
                }
            }
            req.addDataItem("files", fileIds);
        }

        if (pageList != null && !pageList.isEmpty()) {
            List<String> pageIds = new ArrayList<String>();
            for (BinderPage page : pageList) {
                if (page != null) {
                    pageIds.add(page.getId());
                }
            }
            req.addDataItem("pages", pageIds);
        }

        Log.i(TAG, "createReferences: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void deleteReference(FlowReference reference, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteReference");
        if (reference == null) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (callback != null) {
                callback.onError(404, "No deleted file list");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FLOW_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // The server takes a list of reference ids; a one-element array removes exactly this
        // reference.
        req.addDataItem("references", new String[]{reference.getId()});

        Log.i(TAG, "deleteReference: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void createCheckList(String checklistName, List<String> peopleList,
                                final Interactor.Callback<BinderChecklist> callback) {
        Log.i(TAG, "createCheckList: checklistName={}", checklistName);
        // An empty or null name reports 404 without sending. Mentions are optional.
        if (StringUtils.isEmpty(checklistName)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No checklist name");
            }
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("name", checklistName);
        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }

        Log.i(TAG, "createCheckList: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the result is a new shell holding only the returned item_id and
                    // the flow's object id. It is not added to the checklists cache, which only
                    // list replies and pushes fill. A reply without data gives onCompleted(null).
                    BinderChecklist checklist = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("item_id");
                        checklist = new BinderChecklist();
                        checklist.setId(id);
                        checklist.setObjectId(flow.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(checklist);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteChecklist");
        if (checklist == null) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // Addressed to the flow, with the checklist named in checklist_id. updateChecklist instead
        // uses the checklist as its item id.
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("checklist_id", checklist.getId());

        Log.i(TAG, "deleteChecklist: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void updateChecklistTask(ChecklistTask task, String newTaskName,
                                    List<String> peopleList, boolean completed,
                                    final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);

        // Only the task is required. An empty name is left out instead of being rejected, and the
        // task's checklist is not needed because the task's own id is the item id.
        if (task == null) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(task.getId());
        req.setObjectId(flow.getObjectId());
        if (StringUtils.isNotEmpty(newTaskName)) {
            req.addDataItem("name", newTaskName);
        }
        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }
        // is_completed is always sent. A caller that only renames the task must pass the task's
        // current completion state, or the task's state will be changed.
        req.addDataItem("is_completed", completed);

        Log.i(TAG, "updateChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void createChecklistTask(BinderChecklist checklist, String taskName,
                                    List<String> peopleList, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);
        // A null checklist and an empty task name each report 404 before sending. The checklist's
        // id becomes the item id of the request.
        if (checklist == null) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("name", taskName);
        if (peopleList != null && !peopleList.isEmpty()) {
            req.addDataItem("mentioned_user_ids", peopleList);
        }

        Log.i(TAG, "createChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task,
                                    final Interactor.Callback<Void> callback) {
        // Both the checklist and the task are required. The request targets the checklist and
        // names the task in task_id.
        if (checklist == null) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (task == null) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("task_id", task.getId());

        Log.i(TAG, "deleteChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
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

    @Override
    public void updateChecklistTemplate(ChecklistTemplate tmpl, String tmplName, String[] itemList,
                                        final Interactor.Callback<Void> callback) {
        // The three template write methods throw immediately and never call the callback.
        // Templates can only be read, through subscribeChecklistTemplates.
        throw new UnsupportedOperationException("Not supported!");
    }

    @Override
    public void createChecklistTemplate(String tmplName, String[] itemList,
                                        final Interactor.Callback<Void> callback) {
        throw new UnsupportedOperationException("Not supported!");
    }

    @Override
    public void deleteChecklistTemplate(ChecklistTemplate tmpl, final Interactor.Callback<Void> callback) {
        throw new UnsupportedOperationException("Not supported!");
    }

    /**
     * Merges one pushed batch into the feeds cache and sorts the entries into three groups. ADD
     * reuses or creates and caches an entry, and is reported even when the id was already known.
     * UPDATE reports only cached ids. DELETE removes and reports only cached ids, and other
     * operations are ignored. Example: [ADD a, UPDATE b, DELETE a] on an empty cache gives added
     * [a], updated [], deleted [a].
     */
    private void handleActivitiesUpdate(JsonResponse responseCmd) {
        if (responseCmd == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        // A push whose code is not SUCCESS is dropped without notifying any listener.
        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> addedList = new ArrayList<BinderFeed>();
            List<BinderFeed> updatedList = new ArrayList<BinderFeed>();
            List<BinderFeed> deletedList = new ArrayList<BinderFeed>();

            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                // Null data or a missing activities key leaves all three groups empty, so no
                // listener call follows.
                List<JsonResponseData> feedDatas = repData.datasWithKey("activities");
                if (feedDatas != null) {
                    for (JsonResponseData feedData : feedDatas) {
                        String id = feedData.stringValueWithKey("id");
                        String operation = feedData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = feeds.get(id);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setId(id);
                                feed.setObjectId(flow.getObjectId());
                                // The new feed holds only its id and the flow's object id. No
                                // other field of the pushed entry is copied into it here.
                                feeds.put(id, feed);
                            }
                            addedList.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = feeds.get(id);
                            if (feed != null) {
                                updatedList.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove looks up and evicts the entry in one step, so deleting an
                            // unknown id reports nothing.
                            BinderFeed feed = feeds.remove(id);
                            if (feed != null) {
                                deletedList.add(feed);
                            }
                        }
                    }
                }
            }

            // Each non-empty group triggers one call, in the fixed order created, updated,
            // deleted. A batch with no matching entries calls nothing.
            if (activityCallback != null) {
                if (!addedList.isEmpty()) {
                    activityCallback.onActivitiesCreated(addedList);
                }

                if (!updatedList.isEmpty()) {
                    activityCallback.onActivitiesUpdated(updatedList);
                }

                if (!deletedList.isEmpty()) {
                    activityCallback.onActivitiesDeleted(deletedList);
                }
            }
        }
    }

    /**
     * Same rules as handleActivitiesUpdate, applied to the references cache and reported to
     * binderFlowCallback as attachments. Unlike the initial list, pushed changes are not filtered
     * by files.
     */
    private void handleReferencesUpdate(JsonResponse responseCmd) {
        if (responseCmd == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> addedList = new ArrayList<FlowReference>();
            List<FlowReference> updatedList = new ArrayList<FlowReference>();
            List<FlowReference> deletedList = new ArrayList<FlowReference>();

            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> refenceDatas = repData.datasWithKey("references");
                if (refenceDatas != null) {
                    for (JsonResponseData refenceData : refenceDatas) {
                        String id = refenceData.stringValueWithKey("id");
                        String operation = refenceData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            FlowReference reference = references.get(id);
                            if (reference == null) {
                                reference = new FlowReference();
                                reference.setId(id);
                                reference.setObjectId(flow.getObjectId());
                                references.put(id, reference);
                            }
                            addedList.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            FlowReference reference = references.get(id);
                            if (reference != null) {
                                updatedList.add(reference);
                            }
                        } else if ("DELETE".equals(operation)) {
                            FlowReference reference = references.remove(id);
                            if (reference != null) {
                                deletedList.add(reference);
                            }
                        }
                    }
                }
            }

            if (binderFlowCallback != null) {
                if (!addedList.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsCreated(addedList);
                }

                if (!updatedList.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsUpdated(updatedList);
                }

                if (!deletedList.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsDeleted(deletedList);
                }
            }
        }
    }

    private void handleUploadResourceResponse(JsonResponse responseCmd,
                                               final Interactor.Callback<BinderReference> callback) {
        // The response is read without a null check. SUCCESS and ERROR are the only code types
        // that reach the callback; any other code type calls nothing.
        JsonResponse.ResponseCodeType codeType = responseCmd.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            BinderReference reference = null;
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                String id = repData.stringValueWithKey("item_id");
                Log.d(TAG, "handleUploadResourceResponse(), id={}", id);
                // An empty or missing item_id still completes successfully, but with a null
                // reference. The reference's object id is the binder's, not the flow's.
                if (!StringUtils.isEmpty(id)) {
                    reference = new BinderReference();
                    reference.setId(id);
                    reference.setObjectId(binderObject.getObjectId());
                }
            }

            if (callback != null) {
                callback.onCompleted(reference);
            }
        } else if (codeType == JsonResponse.ResponseCodeType.ERROR) {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    /**
     * Builds the initial reference list. A null response returns without a callback, and a
     * non-success response calls onError.
     */
    private void handleReferencesResponse(JsonResponse responseCmd,
                                           final Interactor.Callback<List<FlowReference>> callback) {
        if (responseCmd == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> referenceList = new ArrayList<FlowReference>();
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> referenceDatas = repData.datasWithKey("references");
                if (referenceDatas != null) {
                    for (JsonResponseData referenceData : referenceDatas) {
                        String id = referenceData.stringValueWithKey("id");
                        // Every listed id is cached, including references left out of the list
                        // below. Later UPDATE and DELETE pushes for those references are therefore
                        // still matched.
                        FlowReference reference = references.get(id);
                        if (reference == null) {
                            reference = new FlowReference();
                            reference.setId(id);
                            reference.setObjectId(flow.getObjectId());
                            references.put(id, reference);
                        }

                        // only references that carry files are reported
                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            referenceList.add(reference);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(referenceList);
            }
        } else {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    /**
     * Dispatches each event in a push by its name. FLOW_UPDATED and FLOW_SET_BOOKMARK_UPDATE both
     * call onBinderFlowUpdated, FLOW_DELETED calls onBinderFlowDeleted, and FLOW_TODO_UPDATED
     * calls onFlowTodoUpdated. Other names are ignored. A push may carry several events, and they
     * are dispatched in order. Unlike the list handlers, this one does not check responseCmd for
     * null.
     */
    private void handleFlowEvent(JsonResponse responseCmd) {
        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                // A push without an event key is skipped before the list lookup.
                if (repData.hasKey("event")) {
                    List<JsonResponseData> eventDatas = repData.datasWithKey("event");
                    if (eventDatas != null) {
                        for (JsonResponseData eventData : eventDatas) {
                            String eventName = eventData.stringValueWithKey("name");
                            if ("FLOW_UPDATED".equals(eventName)) {
                                if (binderFlowCallback != null) {
                                    binderFlowCallback.onBinderFlowUpdated();
                                }
                            } else if ("FLOW_DELETED".equals(eventName)) {
                                if (binderFlowCallback != null) {
                                    binderFlowCallback.onBinderFlowDeleted();
                                }
                            } else if ("FLOW_SET_BOOKMARK_UPDATE".equals(eventName)) {
                                if (binderFlowCallback != null) {
                                    binderFlowCallback.onBinderFlowUpdated();
                                }
                            } else if ("FLOW_TODO_UPDATED".equals(eventName)) {
                                if (binderFlowCallback != null) {
                                    binderFlowCallback.onFlowTodoUpdated();
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Same rules as handleActivitiesUpdate, applied to the checklists cache and reported to
     * checklistCallback.
     */
    private void handleChecklistsUpdate(JsonResponse responseCmd) {
        if (responseCmd == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> addedList = new ArrayList<BinderChecklist>();
            List<BinderChecklist> updatedList = new ArrayList<BinderChecklist>();
            List<BinderChecklist> deletedList = new ArrayList<BinderChecklist>();

            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> checklistDatas = repData.datasWithKey("checklists");
                if (checklistDatas != null) {
                    for (JsonResponseData checklistData : checklistDatas) {
                        String id = checklistData.stringValueWithKey("id");
                        String operation = checklistData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderChecklist checklist = checklists.get(id);
                            if (checklist == null) {
                                checklist = new BinderChecklist();
                                checklist.setId(id);
                                checklist.setObjectId(flow.getObjectId());
                                checklists.put(id, checklist);
                            }
                            addedList.add(checklist);
                        } else if ("UPDATE".equals(operation)) {
                            BinderChecklist checklist = checklists.get(id);
                            if (checklist != null) {
                                updatedList.add(checklist);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderChecklist checklist = checklists.remove(id);
                            if (checklist != null) {
                                deletedList.add(checklist);
                            }
                        }
                    }
                }
            }

            if (checklistCallback != null) {
                if (!addedList.isEmpty()) {
                    checklistCallback.onChecklistsCreated(addedList);
                }

                if (!updatedList.isEmpty()) {
                    checklistCallback.onChecklistsUpdated(updatedList);
                }

                if (!deletedList.isEmpty()) {
                    checklistCallback.onChecklistsDeleted(deletedList);
                }
            }
        }
    }

    /**
     * Same rules as handleActivitiesUpdate, applied to the tasks cache. Tasks from every
     * checklist subscribed so far share this one map and carry the flow's object id.
     */
    private void handleChecklistTasksUpdate(JsonResponse responseCmd) {
        if (responseCmd == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> addedList = new ArrayList<ChecklistTask>();
            List<ChecklistTask> updatedList = new ArrayList<ChecklistTask>();
            List<ChecklistTask> deletedList = new ArrayList<ChecklistTask>();

            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> taskDatas = repData.datasWithKey("checklist_tasks");
                if (taskDatas != null) {
                    for (JsonResponseData taskData : taskDatas) {
                        String id = taskData.stringValueWithKey("id");
                        String operation = taskData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            ChecklistTask task = checklistTasks.get(id);
                            if (task == null) {
                                task = new ChecklistTask();
                                task.setId(id);
                                task.setObjectId(flow.getObjectId());
                                checklistTasks.put(id, task);
                            }
                            addedList.add(task);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTask task = checklistTasks.get(id);
                            if (task != null) {
                                updatedList.add(task);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTask task = checklistTasks.remove(id);
                            if (task != null) {
                                deletedList.add(task);
                            }
                        }
                    }
                }
            }

            if (checklistTaskCallback != null) {
                if (!addedList.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksCreated(addedList);
                }

                if (!updatedList.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksUpdated(updatedList);
                }

                if (!deletedList.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksDeleted(deletedList);
                }
            }
        }
    }

    /**
     * Applies pushed template changes to checklistTemplates using the same ADD, UPDATE and DELETE
     * rules as handleActivitiesUpdate. Templates created here get the binder id as their object
     * id, matching the binder-level subscription.
     */
    private void handleChecklistTemplatesUpdate(JsonResponse responseCmd) {
        if (responseCmd == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> addedList = new ArrayList<ChecklistTemplate>();
            List<ChecklistTemplate> updatedList = new ArrayList<ChecklistTemplate>();
            List<ChecklistTemplate> deletedList = new ArrayList<ChecklistTemplate>();

            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> template_datas = repData.datasWithKey("checklist_templates");
                if (template_datas != null) {
                    for (JsonResponseData template_data : template_datas) {
                        String id = template_data.stringValueWithKey("id");
                        String operation = template_data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            ChecklistTemplate template = checklistTemplates.get(id);
                            if (template == null) {
                                template = new ChecklistTemplate();
                                template.setId(id);
                                template.setObjectId(flow.getBinderId());
                                checklistTemplates.put(id, template);
                            }
                            addedList.add(template);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTemplate template = checklistTemplates.get(id);
                            if (template != null) {
                                updatedList.add(template);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTemplate template = checklistTemplates.remove(id);
                            if (template != null) {
                                deletedList.add(template);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial list in reply order, reusing cached instances so objects already handed
     * out stay the same. Feeds cached earlier but absent from this reply remain in the cache. A
     * null response returns without a callback, and a non-success response calls onError.
     */
    private void handleActivitiesResponse(JsonResponse responseCmd,
                                          final Interactor.Callback<List<BinderFeed>> callback) {
        if (responseCmd == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feedList = new ArrayList<BinderFeed>();
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> feedDatas = repData.datasWithKey("activities");
                if (feedDatas != null) {
                    for (JsonResponseData feedData : feedDatas) {
                        String id = feedData.stringValueWithKey("id");
                        BinderFeed feed = feeds.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(id);
                            feed.setObjectId(flow.getObjectId());
                            feeds.put(id, feed);
                        }
                        feedList.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(feedList);
            }
        } else {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    /**
     * Follows the same rules as handleActivitiesResponse, using the checklists map. The objects
     * listed here are the same ones later pushes report to checklistCallback.
     */
    private void handleChecklistsResponse(JsonResponse responseCmd,
                                          final Interactor.Callback<List<BinderChecklist>> callback) {
        if (responseCmd == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> checklistList = new ArrayList<BinderChecklist>();
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> checklistDatas = repData.datasWithKey("checklists");
                if (checklistDatas != null) {
                    for (JsonResponseData checklistData : checklistDatas) {
                        String id = checklistData.stringValueWithKey("id");
                        BinderChecklist checklist = checklists.get(id);
                        if (checklist == null) {
                            checklist = new BinderChecklist();
                            checklist.setId(id);
                            checklist.setObjectId(flow.getObjectId());
                            checklists.put(id, checklist);
                        }
                        checklistList.add(checklist);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(checklistList);
            }
        } else {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    /**
     * Follows the same rules for templates, with the binder id as each new template's object id.
     */
    private void handleChecklistTemplatesResponse(JsonResponse responseCmd,
                                                  final Interactor.Callback<List<ChecklistTemplate>> callback) {
        if (responseCmd == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> templateList = new ArrayList<ChecklistTemplate>();
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> templateDatas = repData.datasWithKey("checklist_templates");
                if (templateDatas != null) {
                    for (JsonResponseData templateData : templateDatas) {
                        String id = templateData.stringValueWithKey("id");
                        ChecklistTemplate template = checklistTemplates.get(id);
                        if (template == null) {
                            template = new ChecklistTemplate();
                            template.setId(id);
                            template.setObjectId(flow.getBinderId());
                            checklistTemplates.put(id, template);
                        }
                        templateList.add(template);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(templateList);
            }
        } else {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    /**
     * Follows the same rules for tasks. Tasks from every checklist subscribed so far land in the
     * one checklistTasks map.
     */
    private void handleChecklistTasksResponse(JsonResponse responseCmd,
                                              final Interactor.Callback<List<ChecklistTask>> callback) {
        if (responseCmd == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (responseCmd.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> taskList = new ArrayList<ChecklistTask>();
            JsonResponseData repData = responseCmd.getDatas();
            if (repData != null) {
                List<JsonResponseData> taskDatas = repData.datasWithKey("checklist_tasks");
                if (taskDatas != null) {
                    for (JsonResponseData taskData : taskDatas) {
                        String id = taskData.stringValueWithKey("id");
                        ChecklistTask task = checklistTasks.get(id);
                        if (task == null) {
                            task = new ChecklistTask();
                            task.setId(id);
                            task.setObjectId(flow.getObjectId());
                            checklistTasks.put(id, task);
                        }
                        taskList.add(task);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(taskList);
            }
        } else {
            if (callback != null) {
                callback.onError(responseCmd.getErrorCode(), responseCmd.getErrorDescription());
            }
        }
    }

    private void uploadResourceFile2(final BinderFolder folder, final Uri fileUri,
                                     final String filePath, final String fileName,
                                     boolean useFileDescriptor, boolean isClip,
                                     final Interactor.Callback<BinderReference> callback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", filePath, fileName);
        // Rejects the call only when both the Uri and the path are missing. When useFileDescriptor
        // is true, the path item is built from fileUri.toString(), so fileUri must be non-null in
        // that case.
        if (fileUri == null && StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "uploadResourceFile: no file uri or path!");
            if (callback != null) {
                callback.onError(404, "no file uri or path");
            }
            return;
        }

        // A new FileImportInteractorImpl, initialized with the binder object, fills feedItem's
        // mFeedId and mFileId. These are sent below as upload_id and upload_file_id.
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        FileImportInteractor.UploadFileFeed feedItem = new FileImportInteractor.UploadFileFeed();
        interactor.generateUploadFileFeed(feedItem);

        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feedItem.mFeedId,
                feedItem.mFileId);
        // If either id comes back empty, this path logs and returns without calling the callback.
        if (StringUtils.isEmpty(feedItem.mFeedId) || StringUtils.isEmpty(feedItem.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return;
        }

        final JsonRequest req = new JsonRequest("FLOW_UPLOAD_ATTACHMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        // The item id is the flow's, while the object id is the binder's. This matches the object
        // id later stamped on the returned reference.
        req.setObjectId(this.binderObject.getObjectId());
        // Progress reporting is requested. handleUploadResourceResponse reacts only to the SUCCESS
        // and ERROR code types.
        req.setReportProgress(true);
        req.addDataItem("path", useFileDescriptor ? fileUri.toString() : filePath);
        // A null name is sent as an empty string, so the name item is always present.
        req.addDataItem("name", fileName == null ? "" : fileName);
        req.addDataItem("upload_id", feedItem.mFeedId);
        req.addDataItem("upload_file_id", feedItem.mFileId);
        // The two options tell the server how to read the path item: as clip data, or as a Uri
        // string opened through a file descriptor.
        req.addOptionItem("attach_clip", isClip);
        req.addOptionItem("use_file_descriptor", useFileDescriptor);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleUploadResourceResponse(resp, callback);
            }
        });
    }

    private void unsubscribeFlow() {
        // Sends UNSUBSCRIBE_BOARD_FLOW with no reply listener, carrying the current flow's object
        // id and a fresh request id. It then drops the local listener and clears the id, so a
        // second call does nothing.
        if (StringUtils.isNotEmpty(flowSubscribeId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_FLOW");
            req.setObjectId(flow.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(flowSubscribeId);
            flowSubscribeId = null;
        }
    }

    private void unsubscribeActivities() {
        // The list subscriptions are ended only on this side: the listener is unregistered and the
        // id cleared, with no request sent to the server.
        if (StringUtils.isNotEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);
            activitiesSubscribeId = null;
        }
    }

    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

    private void unsubscribeChecklists() {
        if (StringUtils.isNotEmpty(checklistsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistsSubscribeId);
            checklistsSubscribeId = null;
        }
    }

    private void unsubscribeChecklistTemplates() {
        if (StringUtils.isNotEmpty(checklistTemplatesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTemplatesSubscribeId);
            checklistTemplatesSubscribeId = null;
        }
    }

    private void unsubscribeChecklistTasks() {
        if (StringUtils.isNotEmpty(checklistTasksSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTasksSubscribeId);
            checklistTasksSubscribeId = null;
        }
    }
}
