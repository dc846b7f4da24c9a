package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class TodoProfileInteractorImpl implements TodoProfileInteractor {

    private final static String logTag = "TodoProfileInteractorImpl";

    private TodoProfileInteractor.OnTodoProfileCallback profileCallback;
    /**
     * Fetched from SdkFactory once, when the object is built. createComment calls SdkFactory again
     * only to find the temp folder.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    private BinderTodo todo;
    private String subscribeRequestId;

    /**
     * Id-to-object caches that outlive single responses. An id reported again gets the same
     * instance, so a screen holding these objects sees one object per server item. Entries are
     * added by the first list and by ADD pushes, and removed only by DELETE pushes.
     */
    private Map<String, BinderComment> comments = new HashMap<>();
    private Map<String, BinderFeed> activities = new HashMap<>();
    private Map<String, BinderReference> references = new HashMap<>();
    /**
     * Each one holds the listener key and request id of the live list subscription of its kind,
     * and is null when none is open.
     */
    private String commentsRequestId;
    private String activitiesRequestId;
    private String referencesRequestId;

    /**
     * The first call makes a random id and registers a listener for it. Later calls keep that
     * listener and resend the subscribe request under the same id. onExecute is left empty, so
     * only pushed responses reach handleTodoUpdate.
     */
    private void subscribe() {
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD_TODO");
        // The listener is registered only when no id exists yet, so repeated calls never stack
        // listeners under different keys.
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                    handleTodoUpdate(jsonResponse);
                }

                @Override
                public void onExecute(JsonResponse jsonResponse, String clientReqId) {
                }
            });
        }

        // The request id must equal the listener key, or pushed responses would not reach
        // handleTodoUpdate.
        request.setRequestId(subscribeRequestId);
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        // setSubscribe(true) together with sendLongRequest keeps the request open so the server
        // can keep pushing changes on it.
        request.setSubscribe(true);

        Log.d(logTag, "subscribe(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * This does nothing if subscribe never ran. Otherwise it sends UNSUBSCRIBE_BOARD_TODO under a
     * fresh id with no response listener, then removes the local listener without waiting for a
     * reply.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            request.setRequestId(UUID.randomUUID().toString());
            request.setItemId(todo.getId());
            request.setObjectId(todo.getObjectId());

            Log.d(logTag, "unsubscribe(), req={}", request);
            binderSdk.sendRequest(request, null);

            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            // Clearing the id lets a later subscribe register a new listener instead of reusing
            // the removed key.
            subscribeRequestId = null;
        }
    }

    /**
     * Same as the three-argument form with suppressFeed set to false.
     */
    @Override
    public void assignTo(UserObject userObject, final Callback<Void> callback) {
        assignTo(userObject, false, callback);
    }

    @Override
    public void cleanup() {
        unsubscribeComments();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribe();
    }

    @Override
    public void copyTodo(UserBinder destBinder, final Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(logTag, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("todo_id", todo.getId());
        request.addDataItem("to_board_id", destBinder.getBinderId());

        Log.d(logTag, "copyTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                // onCompleted is called only after the server answers with SUCCESS. Any other code
                // goes to onError with the server's code and description.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * The path picks the operation. A non-empty path means UPLOAD_TODO_COMMENT with the file and
     * duration, and text becomes optional. An empty path means CREATE_TODO_COMMENT, and empty text
     * throws IllegalArgumentException before anything is sent. For example, path "" with text "hi"
     * sends a CREATE request with only text; path "/a.m4a" with text "" sends an UPLOAD request
     * with no text.
     */
    @Override
    public void createComment(final String text, final List<String> mentionedUserIds, String path, long duration, final Callback<BinderComment> callback) {
        JsonRequest request = new JsonRequest(StringUtils.isEmpty(path) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());

        if (StringUtils.isNotEmpty(path)) {
            // upload a copy placed in the SDK's temp folder
            File copy = CoreFileUtil.copyFileToDirectory(path, SdkFactory.getBinderSdk().getResourceTempFolder());
            // The request points at the copy, not the caller's file. Duration is passed through as
            // given, with no unit conversion.
            request.addDataItem("path", copy.getAbsolutePath());
            request.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        if (StringUtils.isNotEmpty(text)) {
            request.addDataItem("text", text);
        }

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.d(logTag, "createComment(), req={}", request);
        // Sent through sendBytesRequest, as updateComment is, rather than sendRequest.
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderComment tmpComment = null;
                    JsonResponseData responseData = jsonResponse.getDatas();
                    if (responseData != null) {
                        String itemId = responseData.stringValueWithKey("item_id");

                        // generate temporary object
                        tmpComment = new BinderComment();
                        tmpComment.setId(itemId);
                        tmpComment.setObjectId(todo.getObjectId());
                    }
                    if (callback != null) callback.onCompleted(tmpComment);
                } else {
                    if (callback != null) callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null or empty list logs and returns without calling the callback. Entities are sorted into
     * file ids and page ids by runtime type, and other types are left out. For example, [file A,
     * page B, file C] gives files [A, C] and pages [B]. A key is added only when its list is
     * non-empty.
     */
    @Override
    public void createReferences(List<EntityBase> objs, final Callback<Void> callback) {
        if (objs == null || objs.isEmpty()) {
            Log.w(logTag, "createReferences(), no pages or files!");
            return;
        }

        List<String> pageIds = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();
        for (EntityBase obj : objs) {
            // BinderFile is tested first, so an object matching both types goes only into the file
            // list.
            if (BinderFile.class.isInstance(obj)) {
                fileIds.add(obj.getId());
            } else if (BinderPage.class.isInstance(obj)) {
                pageIds.add(obj.getId());
            }
        }

        JsonRequest request = new JsonRequest("TODO_CREATE_REFERENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        if (!fileIds.isEmpty()) {
            request.addDataItem("files", fileIds);
        }
        if (!pageIds.isEmpty()) {
            request.addDataItem("pages", pageIds);
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteComment(BinderComment comment, final Callback<Void> callback) {
        if (comment == null) {
            Log.w(logTag, "<comment> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_TODO_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("comment_id", comment.getId());

        Log.d(logTag, "deleteComment(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteReference(BinderReference reference, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("TODO_DELETE_REFERENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("todo_references", new String[]{reference.getId()});

        Log.d(logTag, "deleteReference(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteTodo(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DELETE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("todo_id", todo.getId());

        Log.d(logTag, "deleteTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        this.todo = todo;
        this.profileCallback = callback;

        if (todo != null && callback != null) {
            subscribe();
        }
    }

    /**
     * Unlike the edit methods that rely on the pending check, this waits for the server's answer
     * before calling onCompleted. On SUCCESS it also posts a CoreEvent to the default EventBus.
     */
    @Override
    public void markCompleted(final boolean completed, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("is_complete", completed);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                    EventBus.getDefault().post(CoreEvent.obtain(todo.getObjectId(), completed ? 514 : 513, Long.valueOf(todo.getSequence())));
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * sendRequest returns a result whose isRequestPending() is checked at once. If it is true and
     * a callback exists, onCompleted runs before any reply. The response listener reports failures
     * only, so onCompleted never comes from the listener itself.
     */
    @Override
    public void markFlagged(boolean flagged, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("is_favorite", flagged);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Same as the three-argument form with suppressFeed set to false.
     */
    @Override
    public void setDueDate(long dueDate, final Callback<Void> callback) {
        setDueDate(dueDate, false, callback);
    }

    /**
     * reminder_time is sent as given. Completion follows the same pending-check rule as
     * markFlagged: an immediate onCompleted only when the request is pending, and onError from a
     * later failed reply.
     */
    @Override
    public void setReminderMe(long reminderTime, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("TODO_SET_REMINDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("reminder_time", reminderTime);
        Log.d(logTag, "setReminderMe(), req={}", request);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Any earlier activities listener is removed first, so at most one is live. Each call uses a
     * new random id. onExecute gets the first full list and passes it to this call's callback;
     * onResponse gets later pushed changes and passes them to the profile listener. Replacing a
     * subscription removes the old listener locally but sends no unsubscribe.
     */
    @Override
    public void subscribeActivities(final Callback<List<BinderFeed>> callback) {
        unsubscribeActivities();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        activitiesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                handleActivitiesUpdate(jsonResponse);
            }

            @Override
            public void onExecute(JsonResponse jsonResponse, String clientReqId) {
                handleActivitiesResponse(jsonResponse, callback);
            }
        });

        request.setRequestId(activitiesRequestId);
        request.setObjectId(todo.getObjectId());
        request.setItemId(todo.getId());
        request.setSubscribe(true);
        request.addDataItem("property", "todo_activities");

        Log.d(logTag, "subscribeActivities(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void subscribeComments(final Callback<List<BinderComment>> callback) {
        // Replaces any earlier comments subscription the same way subscribeActivities does. The
        // first list goes to handleCommentsResponse and later pushes go to handleCommentsUpdate.
        unsubscribeComments();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        commentsRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(commentsRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                handleCommentsUpdate(jsonResponse);
            }

            @Override
            public void onExecute(JsonResponse jsonResponse, String clientReqId) {
                handleCommentsResponse(jsonResponse, callback);
            }
        });

        request.setRequestId(commentsRequestId);
        request.setObjectId(todo.getObjectId());
        request.setItemId(todo.getId());
        request.setSubscribe(true);
        request.addDataItem("property", "comments");

        Log.d(logTag, "subscribeComments(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void subscribeReferences(final Callback<List<BinderReference>> callback) {
        // Replaces any earlier references subscription. The first list goes through the file
        // filter in handleReferencesResponse; later pushes go to handleReferencesUpdate, which has
        // no such filter.
        unsubscribeReferences();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        referencesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                handleReferencesUpdate(jsonResponse);
            }

            @Override
            public void onExecute(JsonResponse jsonResponse, String clientReqId) {
                handleReferencesResponse(jsonResponse, callback);
            }
        });

        request.setRequestId(referencesRequestId);
        request.setObjectId(todo.getObjectId());
        request.setItemId(todo.getId());
        request.setSubscribe(true);
        request.addDataItem("property", "todo_references");

        Log.d(logTag, "subscribeReferences(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Passes -1 for both editor types. The full form reads -1 as "leave this field unchanged".
     */
    @Override
    public void update(String title, List<String> mentionedUserIds, String note, long dueDate, final Callback<Void> callback) {
        update(title, mentionedUserIds, note, dueDate, -1, -1, callback);
    }

    @Override
    public void updateComment(BinderComment comment, String newText, List<String> mentionedUserIds, final Callback<Void> callback) {
        if (comment == null) {
            Log.w(logTag, "<comment> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(newText)) {
            Log.w(logTag, "<text> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_TODO_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(comment.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("text", newText);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // Mentioned ids are added only when the list is non-empty, so an empty list sends no
        // mentions key at all.
        request.addDataItem("is_modified", Boolean.TRUE);

        Log.d(logTag, "updateComment(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Both editor types are always sent, with no -1 skipping as in update. onCompleted waits for a
     * SUCCESS reply.
     */
    @Override
    public void updateEditorType(int editableEditorType, int completableEditorType, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());

        request.addDataItem("editable_editor_type", editableEditorType);
        request.addDataItem("completable_editor_type", completableEditorType);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * An empty or null name throws IllegalArgumentException before any request is built. Otherwise
     * completion follows the pending-check rule described at markFlagged.
     */
    @Override
    public void updateName(String name, final Callback<Void> callback) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("name", name);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Same as the three-argument form with suppressFeed set to false.
     */
    @Override
    public void updateNote(String note, final Callback<Void> callback) {
        updateNote(note, false, callback);
    }

    /**
     * A null userObject still sends ASSIGN_TODO, just with no assignee fields. A TeamMember also
     * adds its team id. suppressFeed goes in as an option item, not a data item, under the key
     * exactly as spelled.
     */
    @Override
    public void assignTo(UserObject userObject, boolean suppressFeed, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("ASSIGN_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        if (userObject != null) {
            request.addDataItem("assignee_user_id", userObject.getUserId());
            request.addDataItem("assignee_item_id", userObject.getId());
            if (userObject instanceof TeamMember) {
                request.addDataItem("team_id", ((TeamMember) userObject).getTeamId());
            }
        }
        request.addOptionItem("supress_feed", suppressFeed);
        Log.d(logTag, "assignTo(), req={}", request);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * due_time is sent as given, with no -1 check as in update, and suppressFeed rides along as an
     * option item.
     */
    @Override
    public void setDueDate(long dueDate, boolean suppressFeed, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("due_time", dueDate);
        request.addOptionItem("supress_feed", suppressFeed);
        Log.d(logTag, "setDueDate(), req={}", request);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * A field is sent only when it is not its sentinel: null for title and note, -1 for dueDate
     * and both editor types. Mentions go along only with a title. For example, update(null, ids,
     * "n", -1, 2, -1) sends note and editable_editor_type only, and ids is dropped.
     */
    @Override
    public void update(String title, List<String> mentionedUserIds, String note, long dueDate,
                       int editableEditorType, int completableEditorType, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());

        boolean hasChange = false;
        if (title != null) {
            request.addDataItem("name", title);
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                request.addDataItem("mentioned_user_ids", mentionedUserIds);
            }
            hasChange = true;
        }

        if (note != null) {
            request.addDataItem("note", note);
            hasChange = true;
        }

        if (dueDate != -1) {
            request.addDataItem("due_time", dueDate);
            hasChange = true;
        }

        if (editableEditorType != -1) {
            request.addDataItem("editable_editor_type", editableEditorType);
            hasChange = true;
        }

        if (completableEditorType != -1) {
            request.addDataItem("completable_editor_type", completableEditorType);
            hasChange = true;
        }

        // With nothing to change, no request is sent and the callback is never called; only a
        // warning is logged.
        if (hasChange) {
            // if the SDK added the request to the pending queue then it's gonna be processed latter.
            // in this case we just callback "onCompleted" immediately
            if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                    if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null)
                            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }).isRequestPending() && callback != null) {
                callback.onCompleted(null);
            }
        } else {
            Log.w(logTag, "update: no change!");
        }
    }

    @Override
    public void updateNote(String note, boolean suppressFeed, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(todo.getId());
        request.setObjectId(todo.getObjectId());
        request.addDataItem("note", note);
        request.addOptionItem("supress_feed", suppressFeed);

        // if the SDK added the request to the pending queue then it's gonna be processed latter.
        // in this case we just callback "onCompleted" immediately
        if (binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String clientReqId) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        }).isRequestPending() && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * A null response only logs. A non-SUCCESS code is ignored with no log. Each entry in the
     * event list is dispatched by its name, so a single push can fire several callbacks in order;
     * unknown names are skipped.
     */
    private void handleTodoUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleTodoUpdate(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> eventDatas = responseData.datasWithKey("event");
                if (eventDatas != null) {
                    for (JsonResponseData data : eventDatas) {
                        String evtName = data.stringValueWithKey("name");
                        if ("TODO_UPDATED".equals(evtName)) {
                            if (profileCallback != null) profileCallback.onTodoUpdated();
                        } else if ("TODO_DELETED".equals(evtName)) {
                            if (profileCallback != null) profileCallback.onTodoDeleted();
                        } else if ("TODO_REMINDER_UPDATED".equals(evtName)) {
                            if (profileCallback != null) profileCallback.onTodoReminderUpdated();
                        }
                    }
                }
            }
        }
    }

    /**
     * This handles the first list. The result keeps the server's order and reuses cached objects
     * by id, and unseen ids get a placeholder that is cached. For example, with c1 cached and a
     * response [c1, c2], the result is the cached c1 plus a new c2, and both end up cached. A
     * successful response with no data gives an empty list. A null response returns without
     * calling the callback.
     */
    private void handleCommentsResponse(JsonResponse jsonResponse, Callback<List<BinderComment>> callback) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleCommentsResponse(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> total = new ArrayList<>();
            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_comments");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String commentId = data.stringValueWithKey("id");
                        BinderComment tmpComment = comments.get(commentId);
                        if (tmpComment == null) {
                            tmpComment = new BinderComment();
                            tmpComment.setId(commentId);
                            tmpComment.setObjectId(todo.getObjectId());

                            // save to the cache
                            comments.put(commentId, tmpComment);
                        }
                        total.add(tmpComment);
                    }
                }
            }

            if (callback != null) callback.onCompleted(total);
        } else {
            if (callback != null)
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Works like handleCommentsResponse, except that references whose getFiles() is null or empty
     * are still cached but left out of the list handed to the callback.
     */
    private void handleReferencesResponse(JsonResponse jsonResponse, Callback<List<BinderReference>> callback) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleReferencesResponse(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> total = new ArrayList<>();
            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_references");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String referenceId = data.stringValueWithKey("id");
                        BinderReference tmpRef = references.get(referenceId);
                        if (tmpRef == null) {
                            tmpRef = new BinderReference();
                            tmpRef.setId(referenceId);
                            tmpRef.setObjectId(todo.getObjectId());

                            // save to the cache
                            references.put(referenceId, tmpRef);
                        }

                        List<EntityBase> files = tmpRef.getFiles();
                        if (files != null && !files.isEmpty()) {
                            total.add(tmpRef);
                        }
                    }
                }
            }

            if (callback != null) callback.onCompleted(total);
        } else {
            if (callback != null)
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    private void handleActivitiesResponse(JsonResponse jsonResponse, Callback<List<BinderFeed>> callback) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleActivitiesResponse(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> total = new ArrayList<>();
            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_activities");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String actId = data.stringValueWithKey("id");
                        BinderFeed tmpActivity = activities.get(actId);
                        if (tmpActivity == null) {
                            tmpActivity = new BinderFeed();
                            tmpActivity.setId(actId);
                            tmpActivity.setObjectId(todo.getObjectId());

                            // save to the cache
                            activities.put(actId, tmpActivity);
                        }
                        total.add(tmpActivity);
                    }
                }
            }

            if (callback != null) callback.onCompleted(total);
        } else {
            if (callback != null)
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Each entry is handled by its operation. ADD reuses or creates and caches an object. UPDATE
     * reports only ids already cached. DELETE removes the id from the cache and reports it only if
     * it was there. Other operations are ignored. For example, [ADD c3, UPDATE c9 (not cached),
     * DELETE c1 (cached)] gives onCommentsCreated([c3]) and onCommentsDeleted([c1]), and c9 is
     * dropped.
     */
    private void handleCommentsUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists are created only when first needed, hence the null checks before dispatch.
            // The cache is changed even when profileCallback is null.
            List<BinderComment> added = null;
            List<BinderComment> updated = null;
            List<BinderComment> deleted = null;

            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_comments");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String commentId = data.stringValueWithKey("id");
                        String where = data.stringValueWithKey("operation");
                        if ("ADD".equals(where)) {
                            BinderComment newComment = comments.get(commentId);
                            if (newComment == null) {
                                newComment = new BinderComment();
                                newComment.setId(commentId);
                                newComment.setObjectId(todo.getObjectId());

                                // save to the cache
                                comments.put(commentId, newComment);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(newComment);
                        } else if ("UPDATE".equals(where)) {
                            BinderComment updatedComment = comments.get(commentId);
                            if (updatedComment != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(updatedComment);
                            }
                        } else if ("DELETE".equals(where)) {
                            BinderComment deletedComment = comments.remove(commentId);
                            if (deletedComment != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(deletedComment);
                            }
                        }
                    }
                }
            }

            // Dispatch always runs in the order created, updated, deleted, and each call is made
            // only when its list is non-empty.
            if (this.profileCallback != null) {
                if (added != null && !added.isEmpty()) {
                    this.profileCallback.onCommentsCreated(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    this.profileCallback.onCommentsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    this.profileCallback.onCommentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Same rules as handleCommentsUpdate, applied to activities. The lists are created up front,
     * so only emptiness is checked before dispatch.
     */
    private void handleActivitiesUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> added = new ArrayList<>();
            List<BinderFeed> updated = new ArrayList<>();
            List<BinderFeed> deleted = new ArrayList<>();

            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_activities");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String actId = data.stringValueWithKey("id");
                        String where = data.stringValueWithKey("operation");
                        if ("ADD".equals(where)) {
                            BinderFeed newActivity = activities.get(actId);
                            if (newActivity == null) {
                                newActivity = new BinderFeed();
                                newActivity.setId(actId);
                                newActivity.setObjectId(todo.getObjectId());

                                // save to the cache
                                activities.put(actId, newActivity);
                            }
                            added.add(newActivity);
                        } else if ("UPDATE".equals(where)) {
                            BinderFeed updatedActivity = activities.get(actId);
                            if (updatedActivity != null) {
                                updated.add(updatedActivity);
                            }
                        } else if ("DELETE".equals(where)) {
                            BinderFeed deletedActivity = activities.remove(actId);
                            if (deletedActivity != null) {
                                deleted.add(deletedActivity);
                            }
                        }
                    }
                }
            }

            if (this.profileCallback != null) {
                if (!added.isEmpty()) {
                    this.profileCallback.onActivitiesCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.profileCallback.onActivitiesUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.profileCallback.onActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Same ADD, UPDATE and DELETE rules for references, reported through the onAttachments
     * callbacks. Unlike handleReferencesResponse, no file check is applied, so references without
     * files are reported too.
     */
    private void handleReferencesUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(logTag, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> added = new ArrayList<>();
            List<BinderReference> updated = new ArrayList<>();
            List<BinderReference> deleted = new ArrayList<>();

            JsonResponseData responseData = jsonResponse.getDatas();
            if (responseData != null) {
                List<JsonResponseData> datas = responseData.datasWithKey("todo_references");
                if (datas != null) {
                    for (JsonResponseData data : datas) {
                        String refId = data.stringValueWithKey("id");
                        String where = data.stringValueWithKey("operation");
                        if ("ADD".equals(where)) {
                            BinderReference newReference = references.get(refId);
                            if (newReference == null) {
                                newReference = new BinderReference();
                                newReference.setId(refId);
                                newReference.setObjectId(todo.getObjectId());

                                // save to the cache
                                references.put(refId, newReference);
                            }
                            added.add(newReference);
                        } else if ("UPDATE".equals(where)) {
                            BinderReference updatedReference = references.get(refId);
                            if (updatedReference != null) {
                                updated.add(updatedReference);
                            }
                        } else if ("DELETE".equals(where)) {
                            BinderReference deletedReference = references.remove(refId);
                            if (deletedReference != null) {
                                deleted.add(deletedReference);
                            }
                        }
                    }
                }
            }

            if (this.profileCallback != null) {
                if (!added.isEmpty()) {
                    this.profileCallback.onAttachmentsCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.profileCallback.onAttachmentsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.profileCallback.onAttachmentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Only the local listener is removed and the id cleared; no request goes to the server. It
     * does nothing when no activities subscription is open.
     */
    private void unsubscribeActivities() {
        if (!StringUtils.isEmpty(activitiesRequestId)) {
            binderSdk.unregisterSubscribeListener(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    /**
     * Local-only removal of the references listener, the same as unsubscribeActivities.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesRequestId)) {
            binderSdk.unregisterSubscribeListener(referencesRequestId);
            referencesRequestId = null;
        }
    }

    /**
     * Local-only removal of the comments listener, the same as unsubscribeActivities.
     */
    private void unsubscribeComments() {
        if (!StringUtils.isEmpty(commentsRequestId)) {
            binderSdk.unregisterSubscribeListener(commentsRequestId);
            commentsRequestId = null;
        }
    }
}
