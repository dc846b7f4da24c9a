/*
 * Keeps a local list of chat messages, ordered by created time, for the live session's binder. Two
 * server subscriptions feed it: one on the binder's "comments" property, and one on its "files"
 * property when the group allows meeting chat file uploads. joinChat marks the component valid and
 * opens both subscriptions. The subscription callbacks turn ADD, UPDATE and DELETE entries into
 * changes to the id map and the ordered list, then pass batches of received or deleted messages to
 * the event listener. sendMessage, deleteChat and uploadFile send one-off requests and report back
 * through ApiCallback. cleanup unregisters the subscriptions and drops all state.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as both the public chat provider and a session component. The reconnect hooks at the end of
 * the class do nothing, so subscriptions are only opened by joinChat and only closed by cleanup.
 */
public class ChatProviderImpl implements ChatProvider, MxComponent {
    private static final String logTag = "ChatProviderImpl";

    /**
     * Set once in the constructor and never changed. It serves as the request id of the comments
     * subscription and as the key used to unregister that subscription in cleanup.
     */
    private String chatSubscriptionId;
    /**
     * Null until subscribeChatFiles runs and set back to null by unsubscribeChatFiles. A new value
     * is generated on every file subscription.
     */
    private String fileSubscriptionId;
    private OnChatEventListener eventListener;

    /**
     * Together with messages, this holds the same message objects: the map gives lookup by server
     * id for incoming operations, and the list keeps the display order. When an id is replaced,
     * the old object is removed from the list before the new one is added, so the list stays
     * one-to-one with the map.
     */
    private Map<String, ChatMessage> messagesById = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * True from joinChat until cleanup; quitChat does not reset it. getMessages, sendMessage,
     * deleteChat, quitChat and the comments handler all refuse to work while it is false.
     */
    private boolean componentValid = false;
    private LiveSessionInteractor liveSessionInteractor;
    private MxBinderSdk binderSdk;
    private FileImportInteractor fileImporter;
    private OnChatLeftListener leftListener;
    /**
     * Held only while no file importer exists. initFileImporter passes it to the importer when it
     * creates one.
     */
    private OnChatContentFilteredListener contentFilteredListener;

    /**
     * Orders messages by ascending created time and returns 0 on ties. Collections.sort is stable,
     * so equal times keep their insertion order: created times 5, 3, 5 sort to 3, then the first
     * 5, then the second 5.
     */
    private final Comparator<ChatMessage> messageComparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage msg1, ChatMessage msg2) {
            if (msg1.getCreatedTime() < msg2.getCreatedTime()) {
                return -1;
            } else if (msg1.getCreatedTime() == msg2.getCreatedTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Only the chat subscription id is created here. The file subscription id waits for
     * subscribeChatFiles, and nothing is subscribed until joinChat.
     */
    public ChatProviderImpl(MxBinderSdk sdk, LiveSessionInteractor session) {
        Log.w(logTag, "ChatProviderImpl ");
        binderSdk = sdk;
        liveSessionInteractor = session;
        chatSubscriptionId = UUID.randomUUID().toString();
    }

    public void setChatLeftListener(OnChatLeftListener listener) {
        leftListener = listener;
    }

    /**
     * Removes any earlier file subscription first, so calling this twice leaves only one listener
     * registered. The listener is registered before the request is sent. The onExecute path goes
     * to handleFilesResponse, which reads a plain array of file ids. The onResponse path goes to
     * handleFilesUpdate, which reads a list of per-file operations.
     */
    private void subscribeChatFiles() {
        postLogToServer("subscribeChatFile");
        unsubscribeChatFiles();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        fileSubscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(fileSubscriptionId,
                new MxBinderSdk.OnSubscribeListener() {

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        handleFilesResponse(response);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleFilesUpdate(response);
                    }

                });
        req.setRequestId(fileSubscriptionId);
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");
        Log.i(logTag, "subscribeChatFile(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Both callback paths feed the same handler, handleChatsOperated. A failed response is only
     * logged and changes no local state. The request id equals chatSubscriptionId, which ties the
     * responses to the listener registered below.
     */
    private void subscribeChatMessages() {
        postLogToServer("subscribeChatMessages");
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(chatSubscriptionId);
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "comments");

        binderSdk.registerSubscribeListener(chatSubscriptionId,
                new MxBinderSdk.OnSubscribeListener() {

                    @Override
                    public void onExecute(JsonResponse response, String requestId) {
                        if (response.isRequestSuccess()) {
                            handleChatsOperated(response.getDatas());
                        } else {
                            Log.w(logTag, "onExecute error!");
                        }
                    }

                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        if (response.isRequestSuccess()) {
                            handleChatsOperated(response.getDatas());
                        } else {
                            Log.w(logTag, "onResponse invalid response!");
                        }
                    }

                });

        binderSdk.sendLongRequest(req);
    }

    /**
     * The emptiness check makes a call without an active subscription a no-op. Clearing the id
     * afterwards means repeated calls also do nothing.
     */
    private void unsubscribeChatFiles() {
        if (!StringUtils.isEmpty(fileSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(fileSubscriptionId);
            fileSubscriptionId = null;
        }
    }

    /**
     * The log is posted before liveSessionInteractor is nulled, so it can still reach the server.
     * componentValid is cleared first so that late comment callbacks are dropped. Nulling
     * liveSessionInteractor makes the file handlers return early. The binderSdk null check lets a
     * second cleanup skip unregistering.
     */
    @Override
    public void cleanup() {
        Log.w(logTag, "cleanup, mEventLisener=" + eventListener + " mLiveSessionInteractor="
                + liveSessionInteractor + " mBinderSdk=" + binderSdk);
        postLogToServer("cleanup");
        componentValid = false;
        eventListener = null;
        messagesById.clear();
        messages.clear();
        if (binderSdk != null) {
            unsubscribeChatFiles();
            binderSdk.unregisterSubscribeListener(chatSubscriptionId);
            binderSdk = null;
        }
        liveSessionInteractor = null;
        if (fileImporter != null) {
            fileImporter.cleanup();
            fileImporter = null;
        }
        contentFilteredListener = null;
    }

    /**
     * Requires a valid component; otherwise the callback fails and no request is sent. The message
     * is cast to MxChatMessage to read its server id, so any other ChatMessage implementation
     * throws ClassCastException. The local list is not changed here. The callback may be null, and
     * then the response is ignored.
     */
    public void deleteChat(ChatMessage chat, final ApiCallback<Boolean> callback) {
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(logTag, "sendMessage failed because of invalid component");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSessionInteractor.getBinderId());
        MxChatMessage msg = (MxChatMessage) chat;
        req.addDataItem("comment_id", msg.getId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                            response.getErrorDescription()));
                }
            }
        });

    }

    /**
     * Returns a new sorted copy, so callers can change it without touching the internal list. An
     * invalid component yields a new empty list rather than null.
     */
    @Override
    public List<ChatMessage> getMessages() {
        if (!componentValid) {
            Log.e(logTag, "Component invalid and return empty message list!");
            return new ArrayList<>();
        }
        List<ChatMessage> list = new ArrayList<>(messages);
        Collections.sort(list, messageComparator);
        return list;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * The listener and componentValid are set before subscribing, so the first subscription
     * callbacks are handled and delivered. The upload setting is read from the group only at join
     * time. The callback completes at once, before any server data has arrived.
     */
    public void joinChat(OnChatEventListener listener, ApiCallback<Void> callback) {
        Log.w(logTag, "setOnChatEventListener listener=" + listener);
        postLogToServer("joinChat");
        eventListener = listener;
        componentValid = true;
        subscribeChatMessages();
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject()
                .isMeetingChatFileUploadEnabled()) {
            subscribeChatFiles();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * With no session interactor, for example after cleanup, the message falls back to a local
     * warning log.
     */
    @Override
    public void postLogToServer(String msg) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(logTag, msg);
        } else {
            Log.w(logTag, msg);
        }
    }

    /**
     * Fires the left listener, then clears it, so it runs at most once per registration.
     * componentValid and the subscriptions stay as they are until cleanup.
     */
    @Override
    public void quitChat(ApiCallback<Void> callback) {
        postLogToServer("quitChat");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(logTag, "quitChat failed because of invalid component");
            return;
        }
        if (leftListener != null) {
            leftListener.onChatLeft();
            leftListener = null;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Success only means the server accepted the request. The local message list changes only
     * through the subscription handlers, never here. When no callback is given, a failure is
     * logged instead.
     */
    @Override
    public void sendMessage(String msg, final ApiCallback<Void> callback) {
        postLogToServer("sendMessage msg=" + msg + " mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(logTag, "sendMessage failed because of invalid component");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.addDataItem("text", msg);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                                response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "sendChat failed to send response=" + response);
                    }
                }
            }
        });

    }

    /**
     * When an importer already exists, the listener goes straight to it and the field is not
     * updated. Otherwise the listener is stored and handed over when initFileImporter creates the
     * importer.
     */
    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        Log.i(logTag, "setChatContentFilteredListener: mFileImportInteractor={}, listener={}",
                fileImporter, listener);
        if (fileImporter != null) {
            fileImporter.setChatContentFilteredListener(listener);
        } else {
            contentFilteredListener = listener;
        }
    }

    /**
     * Adapts the importer callback to ApiCallback, dropping the uploaded BinderFile and passing on
     * only the error code and message.
     */
    @Override
    public void uploadFile(FileInfo fileInfo, final ApiCallback<Void> callback) {
        uploadFileInternal(fileInfo, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
            }
        });
    }

    /**
     * Creates the importer once and reuses it until cleanup. It is bound to a BinderObject that
     * carries only the session binder id. This reads liveSessionInteractor, so it needs a session
     * that has not been cleaned up.
     */
    private void initFileImporter() {
        if (fileImporter == null) {
            fileImporter = new FileImportInteractorImpl();

            BinderObject binder = new BinderObject();
            binder.setObjectId(liveSessionInteractor.getBinderId());
            fileImporter.init(binder);
            fileImporter.setChatContentFilteredListener(contentFilteredListener);
        }
    }

    /**
     * A null or invalid FileInfo fails at once with ERR_FILE_PRESENTING_FILE_NOT_EXIST. A URI
     * takes priority over a path. If a valid FileInfo has neither a URI nor a non-empty path, no
     * upload starts and the callback is never invoked.
     */
    private void uploadFileInternal(FileInfo fileInfo, Interactor.Callback<BinderFile> callback) {
        if (fileInfo == null || !fileInfo.isValid()) {
            callback.onError(SessionError.ERR_FILE_PRESENTING_FILE_NOT_EXIST, "File not exist");
            return;
        }
        initFileImporter();
        if (fileInfo.getUri() != null) {
            fileImporter.uploadResourceFile(null, fileInfo.getUri(), fileInfo.getName(),
                    false, null, callback);
        } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
            fileImporter.uploadResourceFile(null, fileInfo.getPath(), fileInfo.getName(),
                    false, null, callback);
        }
    }

    /**
     * Handles only SUCCESS responses; any other code type changes nothing and sends no events. It
     * depends on liveSessionInteractor rather than componentValid, so after cleanup it returns
     * early. Example: entries ADD "a" and DELETE "b", with "b" known, add "a" to the map and list,
     * remove "b", and deliver one received batch [a] and one deleted batch [b].
     */
    private void handleFilesUpdate(JsonResponse response) {
        if (response == null || liveSessionInteractor == null) {
            Log.w(logTag, "handleFilesUpdate(), no response content!");
            return;
        }

        if (JsonResponse.ResponseCodeType.SUCCESS == response.getCodeType()) {
            boolean updatedFiles = false;
            List<ChatMessage> msgs2Rcv = new ArrayList<>();
            List<ChatMessage> msgs2Update = new ArrayList<>();
            List<ChatMessage> msgs2Delete = new ArrayList<>();

            JsonResponseData respData = response.getDatas();
            String binderId = liveSessionInteractor.getBinderId();
            if (respData != null) {
                List<JsonResponseData> fileDatas = respData.datasWithKey("files");
                if (fileDatas != null) {
                    for (JsonResponseData data : fileDatas) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            MxChatMessage fileChatMessage = new MxChatMessage(binderSdk, binderId,
                                    id, 2);
                            // messages whose first page is of type 80 are skipped
                            if (fileChatMessage.getFirstPage() == null || fileChatMessage
                                    .getFirstPage().getType() != 80) {
                                msgs2Rcv.add(fileChatMessage);
                                // put returns the entry it replaced. Removing that entry from the
                                // list keeps map and list one-to-one when an ADD repeats an id.
                                ChatMessage replaced = messagesById.put(id, fileChatMessage);
                                if (replaced != null) {
                                    messages.remove(replaced);
                                }
                                messages.add(fileChatMessage);
                                updatedFiles = true;
                            }
                        } else if ("UPDATE".equals(operation)) {
                            ChatMessage fileChatMessage = messagesById.get(id);
                            if (fileChatMessage != null) {
                                msgs2Update.add(fileChatMessage);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChatMessage fileChatMessage = messagesById.remove(id);
                            if (fileChatMessage != null) {
                                messages.remove(fileChatMessage);
                                msgs2Delete.add(fileChatMessage);
                            }
                        }
                    }
                }
            }
            // A re-sort is needed only after additions, because deletions leave the remaining
            // order intact.
            if (updatedFiles) {
                Collections.sort(messages, messageComparator);
            }

            if (eventListener == null) {
                Log.e(logTag, "onChatsOperated NO Event Listener!");
            } else {
                // The batch is sorted separately so the listener gets it in ascending created
                // time, whatever order the server sent.
                if (msgs2Rcv.size() > 0) {
                    Collections.sort(msgs2Rcv, messageComparator);
                    eventListener.onReceiveMessages(this, msgs2Rcv);
                }
                if (msgs2Delete.size() > 0) {
                    eventListener.onDeleteMessages(this, msgs2Delete);
                }
            }
        }
    }

    /**
     * Reads a plain array of ids under "data" and loads each one as a new file message, skipping
     * the filtered first-page type. A non-success response adds nothing, so the listener gets no
     * call.
     */
    private void handleFilesResponse(JsonResponse response) {
        if (response == null || liveSessionInteractor == null) {
            Log.w(logTag, "handleFilesResponse(), no response content!");
            return;
        }

        boolean updatedFiles = false;
        String binderId = liveSessionInteractor.getBinderId();
        List<ChatMessage> msgs2Rcv = new ArrayList<>();
        if (JsonResponse.ResponseCodeType.SUCCESS == response.getCodeType()) {
            String[] fileInfoDataList = response.stringArrayValueWithKey("data");
            if (fileInfoDataList != null) {
                for (String id : fileInfoDataList) {
                    MxChatMessage fileChatMessage = new MxChatMessage(binderSdk, binderId, id, 2);
                    // messages whose first page is of type 80 are skipped
                    if (fileChatMessage.getFirstPage() == null || fileChatMessage.getFirstPage()
                            .getType() != 80) {
                        msgs2Rcv.add(fileChatMessage);
                        messagesById.put(id, fileChatMessage);
                        messages.add(fileChatMessage);
                        updatedFiles = true;
                    }
                }
            }
        }
        if (updatedFiles) {
            Collections.sort(messages, messageComparator);
        }

        if (eventListener == null) {
            Log.e(logTag, "onChatsOperated NO Event Listener!");
        } else {
            if (msgs2Rcv.size() > 0) {
                Collections.sort(msgs2Rcv, messageComparator);
                eventListener.onReceiveMessages(this, msgs2Rcv);
            }
        }
    }

    /**
     * Dropped entirely while the component is invalid, including after cleanup. Any id not yet in
     * the map is loaded as a new message, whatever its operation. Example: DELETE for an unknown
     * id "x" creates message "x" and reports it as received.
     */
    private void handleChatsOperated(JsonResponseData data) {
        if (!componentValid) {
            Log.e(logTag, "do not handle onChatsOperated because of invalid component");
            return;
        }
        postLogToServer("onChatsOperated respData=" + data);
        boolean addChats = false;

        List<JsonResponseData> chatsData = data.datasWithKey("comments");
        List<ChatMessage> msgs2Rcv = new ArrayList<>();
        List<ChatMessage> msgs2Update = new ArrayList<>();
        List<ChatMessage> msgs2Delete = new ArrayList<>();

        // Read once per batch, since every message in the batch belongs to the same session
        // binder.
        String binderId = liveSessionInteractor.getBinderId();
        for (JsonResponseData chatData : chatsData) {
            String id = chatData.stringValueWithKey("id");
            String operation = chatData.stringValueWithKey("operation");
            ChatMessage msg = messagesById.get(id);
            if (msg == null || "ADD".equals(operation)) {
                MxChatMessage mxmsg = new MxChatMessage(binderSdk, binderId, id, 1);
                msgs2Rcv.add(mxmsg);
                ChatMessage replaced = messagesById.put(id, mxmsg);
                if (replaced != null) {
                    messages.remove(replaced);
                }
                messages.add(mxmsg);
                addChats = true;
            } else {
                // A DELETE for a known id removes it from both the map and the list, and reports
                // it in the deleted batch.
                if ("DELETE".equals(operation)) {
                    ChatMessage deleted = messagesById.remove(id);
                    if (deleted != null) {
                        messages.remove(deleted);
                        msgs2Delete.add(deleted);
                    }
                } else if ("UPDATE".equals(operation)) {
                    ChatMessage update = messagesById.get(id);
                    if (update != null) {
                        msgs2Update.add(msg);
                    }
                } else {
                    // Reached only for a known id whose operation is neither ADD, DELETE nor
                    // UPDATE; such an entry is logged and left unchanged.
                    Log.e(logTag, "onChatsOperated Invalid Chat!!!");
                }
            }
        }
        // Sorting only after additions keeps messages ordered for getMessages without sorting
        // again on deletes.
        if (addChats) {
            Collections.sort(messages, messageComparator);
        }

        // Without a listener the batches are lost, but the local list has already been updated, so
        // getMessages still reflects the changes.
        if (eventListener == null) {
            Log.e(logTag, "onChatsOperated NO Event Listener!");
        } else {
            if (msgs2Rcv.size() > 0) {
                Collections.sort(msgs2Rcv, messageComparator);
                eventListener.onReceiveMessages(this, msgs2Rcv);
            }
            if (msgs2Delete.size() > 0) {
                eventListener.onDeleteMessages(this, msgs2Delete);
            }
        }
    }

    @Override
    public void onSessionReconnected() {}

    @Override
    public void onSessionReconnecting() {}

    @Override
    public void onSessionReconnectingTimeout() {}

    /**
     * Called by quitChat once, after which quitChat drops its reference to the listener.
     */
    public interface OnChatLeftListener {
        void onChatLeft();
    }
}
