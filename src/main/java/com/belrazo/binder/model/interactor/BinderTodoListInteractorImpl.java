package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.TodoFactory;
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

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {

    private final static String logTag = "BinderTodoListInteractorImpl";

    private BinderObject binderObject;
    private MxBinderSdk binderSdk;
    private OnBinderTodoCallback todoCallback;
    private String subscribeId;
    private Map<String, AbsTodo> todoMap = new HashMap<>();

    public BinderTodoListInteractorImpl() {
        // The SDK instance is taken once at construction and used for every request and property
        // lookup.
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binderObject, OnBinderTodoCallback todoCallback) {
        // An InnerBinder only produces a warning; it is still stored and used like any other
        // binder.
        if (binderObject instanceof InnerBinder) {
            Log.w(logTag, "init: inner binder not support offline!");
        }
        this.binderObject = binderObject;
        this.todoCallback = todoCallback;
    }

    @Override
    public void cleanup() {
        // The listener is unregistered first so no further pushes reach handleTodoListUpdate;
        // nulling the callback then makes any late update skip its notifications.
        unsubscribe();
        todoCallback = null;
    }

    @Override
    public void retrieveAllTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        Log.i(logTag, "retrieveAllTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleTodoListResponse(result, callback);
            }
        });
    }

    @Override
    public void retrieveOpenedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        // The is_open filter narrows the server's list; the response is handled exactly like the
        // unfiltered one.
        req.addFilter("is_open");
        Log.i(logTag, "retrieveOpenedTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleTodoListResponse(result, callback);
            }
        });
    }

    @Override
    public void retrieveCompletedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        req.addFilter("is_complete");
        Log.i(logTag, "retrieveCompletedTodoList(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleTodoListResponse(result, callback);
            }
        });
    }

    @Override
    public void subscribe(final Callback<List<AbsTodo>> callback) {
        // Any earlier subscription is dropped first, so a second call replaces the first rather
        // than leaving two listeners registered.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        // The same id is used as the request id below, which is how the SDK routes this request's
        // results to the listener; registering before sending ensures no result arrives unhandled.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse result, String requestId) {
                handleTodoListResponse(result, callback);
            }

            @Override
            public void onResponse(JsonResponse result, String requestId) {
                handleTodoListUpdate(result);
            }
        });

        req.setRequestId(subscribeId);
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "todos");
        Log.i(logTag, "subscribe(), req={}", req);

        // No response listener is passed here; every result reaches the subscribe listener
        // registered under subscribeId.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void moveTodo(AbsTodo src, AbsTodo before, final Callback<Void> callback) {
        // A null src returns without sending anything and without calling the callback.
        if (src == null) {
            Log.w(logTag, "moveTodo(), <todo> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("src_todo", src.getId());
        // When before is null the before_todo item is simply omitted from the request.
        if (before != null) {
            req.addDataItem("before_todo", before.getId());
        }
        Log.i(logTag, "moveTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse result, String requestId) {
                if (result.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getErrorCode(), result.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(BinderTodo todo, UserBinder binder, Callback<Void> callback) {
        // Intentionally does nothing.
    }

    @Deprecated
    @Override
    public void createTodo(String title, String note, List<String> assignees, Callback<BinderTodo> callback) {
        // Passing -1 for both editor types means neither editor field is added to the request.
        createTodo(title, note, assignees, -1, -1, callback);
    }

    @Deprecated
    @Override
    public void createTodo(String title, String note, List<String> assignees, int editableEditorType,
                           int completableEditorType, final Callback<BinderTodo> callback) {
        // A null or empty title throws synchronously, before any request is built or sent.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", title);
        if (!TextUtils.isEmpty(note)) {
            req.addDataItem("note", note);
        }
        if (assignees != null && !assignees.isEmpty()) {
            req.addDataItem("mentioned_user_ids", assignees);
        }
        if (editableEditorType != -1) {
            req.addDataItem("editable_editor_type", editableEditorType);
        }
        if (completableEditorType != -1) {
            req.addDataItem("completable_editor_type", completableEditorType);
        }
        Log.i(logTag, "createTodo(), req={}", req);

        // The listener reports only failures; the success path uses the response returned by
        // sendRequest below.
        JsonResponse resp = binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse result, String requestId) {
                if (result.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onError(result.getErrorCode(), result.getErrorDescription());
                    }
                }
            }
        });

        // If the returned response is pending or successful, onCompleted runs here immediately
        // with whatever data that response carries.
        if (resp.isRequestPending() || resp.isRequestSuccess()) {
            handleCreateTodoResponse(resp, callback);
        }
    }

    private void handleTodoListResponse(JsonResponse resp, Callback<List<AbsTodo>> callback) {

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            String[] todoIds = null;
            List<AbsTodo> todoList = new ArrayList<>();
            todoIds = resp.stringArrayValueWithKey("data");
            if (todoIds != null) {
                for (String id : todoIds) {
                    AbsTodo todo = todoMap.get(id);
                    if (todo == null) {
                        String type = binderSdk.getPropertyStringValue(binderObject.getObjectId(), id, "todo_type");
                        todo = TodoFactory.newTodo(type);
                        todo.setId(id);
                        todo.setObjectId(binderObject.getObjectId());

                        todoMap.put(id, todo);
                    }

                    todoList.add(todo);
                }
            }

            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    private void handleTodoListUpdate(JsonResponse result) {
        if (result.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists are created lazily and stay null when the batch has no entry of that kind.
            List<AbsTodo> createTodoList = null, updateTodoList = null, deleteTodoList = null;
            JsonResponseData data = result.getDatas();
            if (data != null) {
                List<JsonResponseData> updates = data.datasWithKey("todos");
                if (updates != null) {
                    for (JsonResponseData update : updates) {
                        String id = update.stringValueWithKey("id");
                        String type = binderSdk.getPropertyStringValue(binderObject.getObjectId(), id, "todo_type");
                        String op = update.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            AbsTodo todo = todoMap.get(id);
                            if (todo == null) {
                                todo = TodoFactory.newTodo(type);
                                todo.setId(id);
                                todo.setObjectId(binderObject.getObjectId());

                                todoMap.put(id, todo);
                            }

                            if (createTodoList == null) {
                                createTodoList = new ArrayList<>();
                            }
                            createTodoList.add(todo);
                        } else if ("UPDATE".equals(op)) {
                            AbsTodo todo = todoMap.get(id);
                            if (todo != null) {
                                if (updateTodoList == null) {
                                    updateTodoList = new ArrayList<>();
                                }

                                updateTodoList.add(todo);
                            }
                        } else if ("DELETE".equals(op)) {
                            AbsTodo todo = todoMap.remove(id);
                            if (todo != null) {
                                if (deleteTodoList == null) {
                                    deleteTodoList = new ArrayList<>();
                                }

                                deleteTodoList.add(todo);
                            }
                        }
                    }

                }

            }
            if (todoCallback != null) {
                if (createTodoList != null && !createTodoList.isEmpty()) {
                    todoCallback.onTodoListCreated(createTodoList);
                }

                if (updateTodoList != null && !updateTodoList.isEmpty()) {
                    todoCallback.onTodoListUpdated(updateTodoList);
                }

                if (deleteTodoList != null && !deleteTodoList.isEmpty()) {
                    todoCallback.onTodoListDeleted(deleteTodoList);
                }
            }
        }
    }

    private void handleCreateTodoResponse(JsonResponse result, Callback<BinderTodo> callback) {
        BinderTodo todo = null;
        JsonResponseData data = result.getDatas();
        if (data != null) {
            String todoId = data.stringValueWithKey("todo_id");
            todo = new BinderTodo();
            todo.setId(todoId);
            todo.setObjectId(binderObject.getObjectId());
        }

        if (callback != null) {
            callback.onCompleted(todo);
        }
    }

    private void unsubscribe() {
        // The guard makes repeated calls no-ops, and resetting the id to null lets subscribe and
        // cleanup both call this freely.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
