/*
 * Sends transaction step actions as JSON POST requests to each transaction's callback URL, tracks
 * each step's outcome, and reports counts of tracked, done and failed steps to registered
 * listeners. A process call resolves the step and action and records a ProcessingInfo in the
 * shared set. It then subscribes to transaction events, posts the request, submits the step
 * locally and schedules a timeout message on the handler. Transaction update and delete events,
 * request failures and timeouts all lead to notifyProcessResult, which recounts the set, clears it
 * once every step is done, and calls each listener. Transactions without a callback URL go to the
 * chat client's transaction button listener instead. Version 200 transactions take an untracked
 * path that reports only failures, and only to one listener.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process transactions, do with web requests and etc.
 */
public final class TransactionProcessor implements TransactionManager.IAssistant {

    private final static String logTag = TransactionProcessor.class.getSimpleName();
    private final TransactionManager transactionManager;
    /**
     * Tracked step actions. An equal info is re-sent rather than added again. The set is cleared
     * when a new process call starts while nothing is pending, when every info is done, on
     * cleanup, and it loses entries whose transaction is deleted.
     */
    private final Set<ProcessingInfo> processingInfos = new ArraySet<>();
    private final ArraySet<IProcessListener> listeners = new ArraySet<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first creates the singleton. Timeout and notify messages are both handled there.
     */
    private final ProcessHandler handler = new ProcessHandler();
    /**
     * Recomputed by notifyProcessResult as "some info is neither done nor failed". It gates update
     * events and decides whether a new process call joins the running batch or starts from an
     * empty set.
     */
    private boolean processing = false;

    /**
     * One tracked action on one step of a user transaction, plus its timeout state.
     */
    public static class ProcessingInfo {
        private final int id;
        /**
         * Shared counter. Ids start at 1000 and grow by one per construction, and each id is also
         * used as the Message what of that info's timeout.
         */
        private static int nextId = 1000;
        private static int MSG_NOTIFY_RESULT = 1;
        private final UserBinderTransaction transaction;
        private final BinderTransaction.Step step;
        private final BinderTransaction.StepAction action;
        /**
         * Set by a timeout message or by postNotify when the request fails, and reset by each
         * sendRequest, so a retry starts clean.
         */
        private boolean timedOut = false;

        ProcessingInfo(
                UserBinderTransaction transaction,
                BinderTransaction.Step step,
                BinderTransaction.StepAction action) {
            this.transaction = transaction;
            this.step = step;
            this.action = action;
            // Infos built only to look up an equal tracked one still consume an id, so ids need
            // not be consecutive.
            this.id = nextId++;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ProcessingInfo that = (ProcessingInfo) o;
            return Objects.equals(transaction, that.transaction) &&
                    step.getStepId() == that.step.getStepId() &&
                    Objects.equals(action.mId, that.action.mId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(transaction, step, action);
        }

        /**
         * Done as soon as the transaction is closed or the step is finished, whatever timedOut
         * says.
         */
        public boolean isDone() {
            return transaction.isClosed() || step.isFinished();
        }

        /**
         * Failed only while the transaction is open, the step status is still 0 and timedOut is
         * set. A step whose status later changes stops counting as failed.
         */
        public boolean isFailed() {
            return !transaction.isClosed() && step.getStatus() == 0 && timedOut;
        }

        @Override
        public String toString() {
            return describe(transaction, step, action);
        }
    }

    /**
     * Handles notify-result and step timeout messages.
     */
    private class ProcessHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Timeout messages use the info id as their what, and ids start at 1000, so they never
            // collide with MSG_NOTIFY_RESULT (1). A timeout marks the info whose id the message
            // carried, if it is neither done nor failed, and each message marks at most one info.
            if (message.what == ProcessingInfo.MSG_NOTIFY_RESULT) {
                notifyProcessResult();
                return;
            }
            // A step request timed out.
            for (ProcessingInfo info : processingInfos) {
                if (info.id != message.what || info.isDone() || info.isFailed()) {
                    continue;
                }

                Log.d(logTag, "Processing timeout: {}", info);
                info.timedOut = true;
                notifyProcessResult();

                return;
            }

            // Reached when no tracked info carries this id or that info is already done or failed,
            // so stale timeouts are ignored.
            super.handleMessage(message);
        }
    }

    /**
     * Listens for updates and deletions of the processing transactions.
     */
    private final MXObjectsListener<UserBinderTransaction> transactionListener =
                                                                        new MXObjectsListener<UserBinderTransaction>() {
                @Override
                public void onCreated(Collection<UserBinderTransaction> collection) {
                }

                @Override
                public void onUpdated(Collection<UserBinderTransaction> collection) {
                    if (processingInfos.isEmpty()) {
                        return;
                    }

                    // Updates are ignored while nothing is pending, for example when every tracked
                    // step is done or failed.
                    if (!processing) {
                        return;
                    }

                    boolean handled = false;
                    for (ProcessingInfo info : processingInfos) {
                        for (UserBinderTransaction tran : collection) {
                            if (tran.equals(info.transaction)) {
                                // Once the step has closed, its pending timeout is cancelled so it
                                // cannot mark a finished step as timed out.
                                if (isStepClosed(info.transaction, info.step)) {
                                    handler.removeMessages(info.id);
                                }
                                handled = true;
                                // Only the inner loop ends, so every tracked info is checked
                                // against the updated transactions.
                                break;
                            }
                        }
                    }

                    if (handled) {
                        Log.d(logTag, "Processing, update event received.");
                        // Any update to a tracked transaction triggers a recount, even if its step
                        // is still open.
                        notifyProcessResult();
                    }
                }

                @Override
                public void onDeleted(Collection<UserBinderTransaction> collection) {
                    if (processingInfos.isEmpty()) {
                        return;
                    }

                    boolean removed = false;
                    for (Iterator<ProcessingInfo> iterator = processingInfos.iterator(); iterator
                            .hasNext(); ) {
                        final ProcessingInfo info = iterator.next();
                        for (UserBinderTransaction del : collection) {
                            if (del.equals(info.transaction)) {
                                // Deleted transactions leave tracking entirely, so they count
                                // neither as done nor failed and the total shrinks.
                                iterator.remove();
                                removed = true;
                                break;
                            }
                        }
                    }

                    // Listeners hear about deletions only while processing is true.
                    if (removed && processing) {
                        Log.d(logTag, "Processing, delete event received.");
                        notifyProcessResult();
                    }
                }
            };

    /**
     * Creates the singleton on first use. Cleanup sets it back to null, so the next call builds a
     * new instance that registers itself as assistant again.
     */
    public static TransactionProcessor getInstance() {
        if (instance == null) {
            instance = new TransactionProcessor();
        }
        return instance;
    }

    private TransactionProcessor() {
        this.transactionManager = MEPCoreManager.getInstance().getTransactionManager();
        // Registering as assistant is paired with unregisterAssistant in cleanup.
        this.transactionManager.registerAssistant(this);
    }

    @Override
    public void cleanup() {
        // Remove all posted messages
        for (ProcessingInfo info : processingInfos) {
            final int msgId = info.id;
            handler.removeMessages(msgId);
        }

        this.processingInfos.clear();
        this.listeners.clear();

        this.transactionManager.unsubscribe(transactionListener);
        this.transactionManager.unregisterAssistant(this);

        this.processing = false;
        instance = null;
    }

    /**
     * Takes the binder-side transaction, step and action and maps them to the user transaction
     * copies by binder id, sequence, step id and action id. Only the user copies are tracked and
     * sent.
     */
    public void process(BinderTransaction tran, BinderTransaction.Step step,
                        BinderTransaction.StepAction action) {
        Log.d(logTag, "Process, step(binder={}, transaction={}, step={}, action={})",
                tran.getBinderId(), tran.getSequence(), step.getStepId(), action.mId);

        // Version 200 transactions go straight to processV2 with no listener, before any tracking
        // or argument check. Nothing from that path reaches the registered listeners.
        if (tran.getVersion() == 200) {
            processV2(tran, step, action, null);
            return;
        }

        // When nothing is pending, leftover done or failed infos are dropped so counts start
        // fresh. While processing, the new step joins the running batch and the totals grow.
        if (!processing) {
            this.processingInfos.clear();
        }

        if (tran instanceof UserBinderTransaction) {
            throw new IllegalArgumentException("Parameter should NOT be UserBinderTransaction!");
        }

        // Steps already closed, or in closed transactions, are not sent.
        if (isStepClosed(tran, step)) {
            return;
        }

        if (TextUtils.isEmpty(tran.getCallbackUrl())) {
            // SDK mode...
            dispatchToSdk(tran.getBinderId(), tran, step, action);
            return;
        }

        UserBinderTransaction userTran = null;
        // The user transaction is matched by binder id and sequence, and the first match wins.
        for (UserBinderTransaction item : this.transactionManager.retrieve()) {
            if (item.getBinderId().equals(tran.getBinderId())
                    && item.getSequence() == tran.getSequence()) {
                userTran = item;
                break;
            }
        }

        if (userTran == null) {
            Log.w(logTag, "Process: No corresponding user transaction(binder={}, id={}) found.",
                    tran.getBinderId(),
                    tran.getSequence());
            return;
        }

        BinderTransaction.Step userStep = null;
        // The step is matched by step id within the user transaction.
        for (BinderTransaction.Step item : userTran.getSteps()) {
            if (item.getStepId() == step.getStepId()) {
                userStep = item;
                break;
            }
        }

        if (userStep == null) {
            Log.w(logTag, "Process: No corresponding step({}) found from transaction(binder={}, " +
                    "id={})", step.getStepId(), tran.getBinderId(), tran.getSequence());
            return;
        }

        BinderTransaction.StepAction userAction = null;
        // The action is matched by its id within the user step.
        for (BinderTransaction.StepAction item : userStep.getActions()) {
            if (item.mId.equals(action.mId)) {
                userAction = item;
                break;
            }
        }

        if (userAction == null) {
            Log.w(logTag, "Process: No corresponding action({}) found from step(binder={}, " +
                            "transaction={}, id={}).", action.mId,
                    tran.getBinderId(), tran.getSequence(), step.getStepId());
            return;
        }

        // Holds at most one info: either the tracked equal one or the new one.
        List<ProcessingInfo> processing = new ArrayList<>(1);
        ProcessingInfo userInfo = new ProcessingInfo(userTran, userStep, userAction);
        for (ProcessingInfo pInfo : this.processingInfos) {
            if (pInfo.equals(userInfo)) {
                // Just re-send request.
                processing.add(pInfo);
                break;
            }
        }

        // A new info is tracked only when no equal info exists, so sending the same action twice
        // re-sends one info.
        if (processing.isEmpty()) {
            this.processingInfos.add(userInfo);
            processing.add(userInfo);
        }

        // Subscribed before the request goes out, so update events that close the step during the
        // request reach the listener.
        this.transactionManager.subscribe(transactionListener);
        this.processing = true;

        for (ProcessingInfo info : processing) {
            sendRequest(info);
        }

        // Notified right away so listeners see the new total before any response.
        notifyProcessResult();
    }

    /**
     * Prunes done infos and re-sends only failed ones. Infos still pending are left alone. For
     * example, with one done, one failed and one pending info, the set keeps two and one request
     * is sent.
     */
    public void retry() {
        List<ProcessingInfo> retries = new ArrayList<>(this.processingInfos.size());
        Iterator<ProcessingInfo> iterator = this.processingInfos.iterator();
        while (iterator.hasNext()) {
            ProcessingInfo info = iterator.next();
            if (info.isDone()) {
                iterator.remove();
                continue;
            }

            if (info.isFailed()) {
                retries.add(info);
            }
        }

        if (retries.isEmpty()) {
            return;
        }

        this.transactionManager.subscribe(transactionListener);
        this.processing = true;

        for (ProcessingInfo info : retries) {
            sendRequest(info);
        }

        notifyProcessResult();
    }

    /**
     * Matches on binder id, sequence and step id, ignoring the action. Done or failed infos do not
     * count as processing.
     */
    public boolean isProcessing(BinderTransaction tran, BinderTransaction.Step step) {
        for (ProcessingInfo info : this.processingInfos) {
            if (info.isDone() || info.isFailed()) {
                continue;
            }

            if (!info.transaction.getBinderId().equals(tran.getBinderId())) {
                continue;
            }

            if (info.transaction.getSequence() != tran.getSequence()) {
                continue;
            }

            if (info.step.getStepId() != step.getStepId()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Process a bulk of steps.
     *
     * @param steps map of transactions and steps.
     */
    public void process(ArrayMap<UserBinderTransaction, BinderTransaction.Step> steps) {
        Log.d(logTag, "Process, size={}", steps.size());

        if (!processing) {
            this.processingInfos.clear();
        }

        List<ProcessingInfo> processing = new ArrayList<>();
        for (Map.Entry<UserBinderTransaction, BinderTransaction.Step> entry : steps.entrySet()) {

            UserBinderTransaction tran = entry.getKey();
            BinderTransaction.Step step = entry.getValue();

            // Closed steps are skipped without being tracked.
            if (isStepClosed(tran, step)) {
                continue;
            }

            BinderTransaction.StepAction primaryAction = null;
            for (BinderTransaction.StepAction action : step.getActions()) {
                if (action.mIsPrimary) {
                    primaryAction = action;
                    break;
                }
            }

            if (primaryAction == null) {
                Log.w(logTag,
                        "Bulk process: malformed step({}) - No primary action found from " +
                                "transaction(binder={}, id={}).",
                        step.getStepId(), tran.getBinderId(), tran.getSequence());
                continue;
            }

            if (TextUtils.isEmpty(tran.getCallbackUrl())) {
                // SDK mode...
                dispatchToSdk(tran.getBinderId(), tran, step, primaryAction);
                continue;
            }

            ProcessingInfo userInfo = new ProcessingInfo(tran, step, primaryAction);
            ProcessingInfo toProcess = null;
            for (ProcessingInfo pInfo : this.processingInfos) {
                if (pInfo.equals(userInfo)) {
                    // Just re-send request.
                    toProcess = pInfo;
                    break;
                }
            }

            if (toProcess == null) {
                this.processingInfos.add(userInfo);
                processing.add(userInfo);
            } else {
                processing.add(toProcess);
            }
        }

        // When every entry was closed, malformed or dispatched to the chat client, nothing is
        // subscribed or notified.
        if (processing.isEmpty()) {
            return;
        }

        this.transactionManager.subscribe(transactionListener);
        this.processing = true;

        for (ProcessingInfo info : processing) {
            sendRequest(info);
        }

        notifyProcessResult();
    }

    /**
     * Hands the action to the chat client's transaction button listener as TransactionData, with
     * the step id as a string and the step timeout. Such actions are not tracked and get no
     * timeout message.
     */
    private void dispatchToSdk(String binderId,
                               BinderTransaction tran,
                               BinderTransaction.Step step,
                               BinderTransaction.StepAction action) {
        ActionListener<TransactionData> transactionCallback = ChatClientDelegateImpl.getInstance()
                .getOnTransactionButtonListener();
        if (transactionCallback == null) {
            Log.w(logTag, "handleSDK(): no transaction callback!");
            return;
        }

        TransactionData data = new TransactionData(
                binderId,
                tran.getSequence(),
                String.valueOf(step.getStepId()),
                action.mId,
                action.mPayload,
                tran.getCallbackUrl(),
                tran.getStepTimeout());
        transactionCallback.onAction(null, data);
    }

    /**
     * Sends the same JSON body as sendRequest, but without tracking, local step submission or a
     * timeout message. Only failures are reported, as a one-step batch with one failure, and
     * nothing is reported on success.
     */
    public void processV2(
            BinderTransaction transaction,
            BinderTransaction.Step step,
            BinderTransaction.StepAction action,
            IProcessListener listener) {
        String url = transaction.getCallbackUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String json = buildRequestBody(transaction, step, action);
        if (json == null) {
            notifyFailure(listener);
            return;
        }

        // The step timeout is used only as the connection timeout.
        long timeoutInMS = transaction.getStepTimeout();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutInMS, TimeUnit.MILLISECONDS)
                .build();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // OkHttp runs these callbacks on its own threads, so the listener is called off the
        // handler thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(
                        logTag,
                        "send request for " + describe(transaction, step, action) + " caught " +
                                "exception, {}",
                        e);
                // A step that has closed in the meantime is not reported as failed.
                if (isStepClosed(transaction, step)) {
                    return;
                }

                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(logTag, "send request for {}, receive response({})",
                        describe(transaction, step, action), response);
                if (isStepClosed(transaction, step)) {
                    return;
                }

                // Any status other than 200 counts as a failure.
                if (response.code() != 200) {
                    notifyFailure(listener);
                    return;
                }

                try {
                    // A body that is not a JSON object makes the parse throw, which is reported as
                    // a failure in the catch below.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject error = json.optJSONObject("error");
                    // A top-level "error" object counts as a failure only when the top-level
                    // "message" is absent or empty.
                    if (error != null) {
                        String message = json.optString("message", "");
                        if (TextUtils.isEmpty(message)) {
                            notifyFailure(listener);
                        }
                    }
                } catch (Exception e) {
                    Log.d(logTag, "send request for " + describe(transaction, step, action) +
                            ", parse response caught exception.", e);
                    notifyFailure(listener);
                }
            }
        });
    }

    /**
     * Answers asynchronously whether the binder holds a transaction whose sequence, written in
     * decimal, equals the given string. If the queried binder is itself a transaction binder, its
     * retrieved transactions are checked directly. Otherwise the binder is loaded and checked from
     * the first transaction list delivered. A null binder answers false.
     */
    public static void hasTransaction(
            String binderId, String sequence, final Interactor.Callback<Boolean> listener) {
        final String seqId = sequence;
        Interactor.Callback<UserBinder> intent = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder == null) {
                    listener.onCompleted(Boolean.FALSE);
                    return;
                }

                if (binder.isTransaction()) {
                    listener.onCompleted(hasMatchingSequence(binder.retrieveTransactions()));
                    return;
                }

                loadTransactions();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onError(errorCode, errorMessage);
                }
            }

            private void loadTransactions() {
                // This interactor is cleaned up on every completion or error path below.
                final BinderInteractor interactor = new BinderInteractorImpl();
                Interactor.Callback<List<BinderTransaction>> intent = new Interactor
                        .Callback<List<BinderTransaction>>() {
                    @Override
                    public void onCompleted(List<BinderTransaction> transactions) {
                        boolean hasTransaction = hasMatchingSequence(transactions);
                        interactor.cleanup();
                        // Answers from the first list delivered by the subscription, after the
                        // interactor is cleaned up.
                        listener.onCompleted(hasTransaction);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        interactor.cleanup();
                        if (listener != null) {
                            listener.onError(errorCode, errorMsg);
                        }
                    }
                };

                // The binder must be initialised and loaded before transactions can be subscribed,
                // so the subscription starts only from the load success callback.
                interactor.init(new BinderInteractor.EmptyOnBinderCallback() {
                    @Override
                    public void onBinderLoadSuccess(boolean isNew) {
                        interactor.subscribeTransactions(intent);
                    }

                    @Override
                    public void onBinderLoadError(int errorCode, String errMsg) {
                        interactor.cleanup();
                        onError(errorCode, errMsg);
                    }

                    @Override
                    public void onBinderLoadFailed(int errorCode, String errMsg) {
                        interactor.cleanup();
                        onError(errorCode, errMsg);
                    }
                });
                // Starts the load whose result drives the init callbacks above.
                interactor.load(binderId, null);
            }

            // The comparison is textual. Sequence 7 matches "7" but not "07".
            private boolean hasMatchingSequence(List<? extends BinderTransaction> transactions) {
                for (BinderTransaction tran : transactions) {
                    if (String.valueOf(tran.getSequence()).equals(seqId)) {
                        return true;
                    }
                }

                return false;
            }
        };

        new UserBindersInteractorImpl().queryBinder(binderId, intent);
    }

    public void registerProcessListener(IProcessListener listener) {
        // An ArraySet keeps each listener once, however often it is registered.
        this.listeners.add(listener);
    }

    public void unregisterProcessListener(IProcessListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns {total, done, failed}. Done is checked first, so a timed-out info whose step later
     * closed counts only as done. For example, with four infos where two are done, one failed and
     * one pending, the result is {4, 2, 1}.
     */
    public int[] getProcessResult() {
        int totalDone = 0;
        int totalFailed = 0;

        for (ProcessingInfo info : this.processingInfos) {
            if (info.isDone()) {
                totalDone++;
            } else if (info.isFailed()) {
                totalFailed++;
            }
        }

        return new int[]{this.processingInfos.size(), totalDone, totalFailed};
    }

    public interface IProcessListener {
        /**
         * done plus failure can be less than total while some steps are still pending.
         */
        void onProcessResult(int total, int done, int failure);
    }

    /**
     * Builds the callback request body: binder_id, transaction_id, step_id, button_id and payload,
     * with the ids as strings. An assignee object holds only non-empty user_id, email and
     * unique_id, so it can be empty. Returns null on JSONException, and callers treat that as a
     * failure.
     */
    private static String buildRequestBody(BinderTransaction tran,
                                           BinderTransaction.Step step,
                                           BinderTransaction.StepAction action) {
        JSONObject json = new JSONObject();

        try {
            json.put("binder_id", tran.getBinderId());
            json.put("transaction_id", String.valueOf(tran.getSequence()));
            json.put("step_id", String.valueOf(step.getStepId()));
            json.put("button_id", action.mId);
            json.put("payload", action.mPayload);

            BinderMember assignee = step.getAssignee();
            if (assignee != null) {
                JSONObject assigneeObj = new JSONObject();
                String uid = assignee.getUserId();
                if (!TextUtils.isEmpty(uid)) {
                    assigneeObj.put("user_id", uid);
                }
                String email = assignee.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    assigneeObj.put("email", email);
                }
                String uniqId = assignee.getUniqueId();
                if (!TextUtils.isEmpty(uniqId)) {
                    assigneeObj.put("unique_id", uniqId);
                }

                json.put("assignee", assigneeObj);
            }
        } catch (JSONException e) {
            Log.i(logTag, "Failed to composite Json body for " + describe(tran, step, action), e);
            return null;
        }

        return json.toString();
    }

    /**
     * Used for log lines and for ProcessingInfo.toString.
     */
    private static String describe(BinderTransaction tran, BinderTransaction.Step step,
                                   BinderTransaction.StepAction action) {
        return "ProcessingAction{binder=" + tran.getBinderId() +
                ", id=" + tran.getSequence() +
                ", step=" + step.getStepId() +
                ", action=" + action.mId + "}";
    }

    ///////////////////////////////////////////////////////////
    //
    // Privates...
    //
    ///////////////////////////////////////////////////////////
    private static volatile TransactionProcessor instance;

    /**
     * Send request could be regarded as a new one or re-send, like on retry.
     *
     * @param info the processing info of send request.
     */
    private void sendRequest(final ProcessingInfo info) {
        String url = info.transaction.getCallbackUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        info.timedOut = false;  // On retry, should always reset this flag.

        String json = buildRequestBody(info.transaction, info.step, info.action);
        if (json == null) {
            // A body that cannot be built marks the info failed at once.
            postNotify(info);
            return;
        }

        // The step timeout serves both as the connection timeout and as the delay of the timeout
        // message below.
        long timeoutInMS = info.transaction.getStepTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutInMS, TimeUnit.MILLISECONDS)
                .build();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // These callbacks run on OkHttp threads. They only set timedOut and post to the handler,
        // so recounting happens on the handler thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(logTag, "send request for " + info.toString() + " caught exception, {}", e);
                if (isStepClosed(info.transaction, info.step)) {
                    return;
                }

                postNotify(info);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(logTag, "send request for {}, receive response({})", info.toString(),
                        response);
                if (isStepClosed(info.transaction, info.step)) {
                    return;
                }

                // Any non-200 status marks the info failed.
                if (response.code() != 200) {
                    postNotify(info);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject error = json.optJSONObject("error");
                    // An "error" object counts as a failure only when the top-level "message" is
                    // absent or empty. Other 200 responses leave the info pending until an update
                    // event or the timeout arrives.
                    if (error != null) {
                        String message = json.optString("message", "");
                        if (TextUtils.isEmpty(message)) {
                            postNotify(info);
                        }
                    }
                } catch (Exception e) {
                    Log.d(logTag, "send request for " + info.toString() + ", parse response " +
                            "caught exception.", e);
                    postNotify(info);
                }
            }
        });

        // Submit this step simultaneously
        info.transaction.submitStep(info.step, null);

        // No timeout is posted if the local submission already closed the step, or if a fast
        // failure callback has already marked the info failed.
        if (!isStepClosed(info.transaction, info.step) && !info.isFailed()) {
            // Post a delayed message to notify time out.
            handler.sendEmptyMessageDelayed(info.id, timeoutInMS);
        }
    }

    private boolean isStepClosed(BinderTransaction tran, BinderTransaction.Step step) {
        // Any status other than 0 counts as closed, which can differ from isDone, since that uses
        // isFinished.
        return tran.isClosed() || step.getStatus() != 0;
    }

    /**
     * Marks the info failed and collapses notifications. Removing the queued notify message before
     * sending a new one keeps at most one in the queue, so several failures at once trigger a
     * single recount.
     */
    private void postNotify(ProcessingInfo info) {
        info.timedOut = true;
        handler.removeMessages(ProcessingInfo.MSG_NOTIFY_RESULT);
        handler.sendEmptyMessage(ProcessingInfo.MSG_NOTIFY_RESULT);
    }

    /**
     * An empty set returns without calling listeners. For example, with three infos where one is
     * done and one failed, processing stays true because 3 > 2. With two done and one failed,
     * processing becomes false but the set is kept so retry can re-send the failed step. With all
     * three done, the set is cleared and the subscription dropped, and listeners still get the
     * final counts.
     */
    private void notifyProcessResult() {
        if (this.processingInfos.isEmpty()) {
            return;
        }

        int[] result = getProcessResult();
        this.processing = result[0] > (result[1] + result[2]);

        if (result[0] == result[1]) {
            // Done, cleanup...
            this.processingInfos.clear();
            this.transactionManager.unsubscribe(transactionListener);
        }

        Log.d(logTag, "notifyProcessResult, total={}, done={}, failure={}", result[0], result[1],
                result[2]);

        for (IProcessListener listener : this.listeners) {
            listener.onProcessResult(result[0], result[1], result[2]);
        }
    }

    /**
     * Reports a one-step batch in which that step failed. A null listener is ignored.
     */
    private void notifyFailure(IProcessListener listener) {
        if (listener != null) {
            listener.onProcessResult(1, 0, 1);
        }
    }
}
