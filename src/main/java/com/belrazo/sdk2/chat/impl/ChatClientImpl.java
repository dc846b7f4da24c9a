/*
 * Implements a singleton chat client that starts, joins, rejects and tracks calls, with each call
 * carried by a live meet and a server call log. Outgoing calls follow one path: startCall or
 * startPBXCall checks that no call session is active, starts a meet, then makeOutgoingCall creates
 * a call log and makeCallSession wraps the meet in a CallSessionImpl. Incoming traffic arrives
 * through the OnUserCallLogCallback methods once setCallEventListener has subscribed with a
 * non-null listener. Those methods map logs to cached Call objects, ring the first new incoming
 * call and pass updates to the listener. cancelCall marks a callback's hash, and each asynchronous
 * step checks that mark through tryCancelCall before going on. The fields callSession,
 * lastIncomingCall and the two call maps are shared by all these paths and are cleared when the
 * listener is set to null.
 */
package com.belrazo.sdk2.chat.impl;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.ChatClient;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallClientType;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call-logs interactor that this class inits (in setCallEventListener and makeOutgoingCall)
 * gets this instance as its OnUserCallLogCallback, so call-log events from both paths come to the
 * same handlers.
 */
public class ChatClientImpl implements ChatClient, UserCallLogsInteractor.OnUserCallLogCallback {
    static final String logTag = ChatClientImpl.class.getSimpleName();
    /**
     * Regex for any character other than a digit, '*', '#' or '+'. startPBXCall deletes every
     * match, so "+1 (555) 010-2000" becomes "+15550102000".
     */
    public static final String PHONE_NUM_PATTERN = "[^0-9*#+]";
    /**
     * Calls from logs with call type 20, keyed by call id. The same Call instance is reused for
     * later events on that id instead of being rebuilt. Cleared when the listener is set to null.
     */
    private Map<String, Call> ucCalls = new HashMap<>();
    /**
     * Calls from logs with call type 10, keyed by call id and reused like ucCalls.
     * makeOutgoingCall creates its logs with this type.
     */
    private Map<String, Call> meetCalls = new HashMap<>();
    /**
     * volatile so that the double-checked locking in getInstance never shows a partly built object
     * to another thread.
     */
    private static volatile ChatClientImpl instance;
    private MeetSession meetSession;
    private UserCallLogsInteractor callLogsInteractor;
    private ChatClientUCCallEx.CallEventListener callEventListener;
    /**
     * The incoming call currently ringing. While it is non-null, handleIncomingCall does not ring
     * any other call. It is cleared when an update for the same call reaches CANCELED, DECLINED,
     * NO_ANSWER, ENDED or FAILED, when ensureCallSessionNull drops a stale session for it, or when
     * the listener is set to null.
     */
    private Call lastIncomingCall;
    /**
     * Keys are ApiCallback hash codes marked by cancelCall. A caller must pass the hashCode() of
     * the same callback object it gave to startCall, joinCall or startPBXCall, because
     * isCallCanceled looks the mark up by that value.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();
    /**
     * The active call, set only in makeCallSession. While its meet is in progress,
     * ensureCallSessionNull rejects new outgoing calls and incoming rings.
     */
    private CallSessionImpl callSession;

    /**
     * Double-checked locking builds one instance lazily. cleanup sets instance to null, so the
     * next call here creates a fresh client with empty caches and no listener.
     */
    public static ChatClientImpl getInstance() {
        if (instance == null) {
            synchronized (ChatClientImpl.class) {
                if (instance == null) {
                    instance = new ChatClientImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Cancellation works in two ways. Any meet already in progress is ended at once, whatever the
     * hash. The hash is also marked so that a pending startMeet, createCallLog or queryMeet step
     * stops at its next tryCancelCall check. For example, if the cancel arrives after startMeet is
     * issued but before onMeetStarted, onMeetStarted sees the mark, leaves the meet, removes the
     * mark and never builds a session.
     */
    @Override
    public void cancelCall(int callbackHash) {
        if (LiveMeetManager.isMeetInProgress()) {
            // cancel the existing meet now
            Log.i(logTag, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }

        Log.i(logTag, "cancelCall: callbackHash={}", callbackHash);
        // The mark stays in canceledCallbacks until removeCanceledCallback deletes it.
        canceledCallbacks.put(callbackHash, true);
    }

    /**
     * Adds a contact by user id and reports it as a UserImpl. A null or empty userId does nothing,
     * and the callback is never called. A null contact on completion also leaves apiCallback
     * uncalled, while errors are passed through.
     */
    public void addContactWithUserId(String userId, ApiCallback<User> apiCallback) {
        if (!StringUtils.isEmpty(userId)) {
            Interactor.Callback<UserContact> errorListener = new Interactor.Callback<UserContact>() {
                @Override
                public void onCompleted(UserContact contact) {
                    Log.i(logTag, "addContactWithUserId: completed");
                    if (apiCallback != null && contact != null) {
                        apiCallback.onCompleted(new UserImpl(contact));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "onError: errorCode={}, message={}", errorCode, errorMsg);
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            };
            ContactsSearchApi.getInstance().addContactWithUserId(userId, errorListener);
        }
    }

    /**
     * Teardown runs in this order: end any held meet session asynchronously, clean up the binder
     * SDK, clear the listener, then null the singleton. The later steps do not wait for the meet
     * to end.
     */
    @Override
    public void cleanup() {
        Log.i(logTag, "cleanup() called");
        // cleanup the meet session if any
        if (meetSession != null) {
            Log.w(logTag, "cleanup: meet session is not null and end it now.");
            // Success and failure run the same teardown, so the meet session is released and the
            // singleton dropped even when ending the meet fails.
            meetSession.endOrLeaveMeet(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(
                            logTag,
                            "cleanup: endOrLeaveMeet onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode,
                            errorMsg);
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }
            });
        }

        SdkFactory.getBinderSdk().cleanup();

        // setCallEventListener(null) does the listener-side teardown: it cleans up contact search,
        // drops callSession and lastIncomingCall, clears both call maps and releases the call-logs
        // interactor.
        if (callEventListener != null) {
            setCallEventListener(null);
        }

        // clear instance manually
        instance = null;
    }

    /**
     * Synchronous contact lookup by phone number. Returns null when ContactsSearchApi finds no
     * match.
     */
    public User getContactWithNumber(String phoneNum) {
        UserObject contact = ContactsSearchApi.getInstance().getContactByPhoneNum(phoneNum);
        if (contact != null) {
            return new UserImpl(contact);
        }
        return null;
    }

    /**
     * Builds a new contacts interactor for each request, subscribes, and completes with the first
     * contact whose uniqueId and orgId both match, or with null when none does. TextUtils.equals
     * treats two nulls as equal, so a null orgId matches contacts that also have a null orgId.
     * Unlike most methods here, apiCallback is used without a null check, so it must not be null.
     */
    @Override
    public void getContactWithUniqueId(
            String uniqueId, String orgId, ApiCallback<User> apiCallback) {
        Log.i(
                logTag,
                "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}",
                uniqueId,
                orgId,
                apiCallback);
        UserContactsInteractor userContactsInteractor =
                InteractorFactory.getInstance().makeUserContactsInteractor();

        userContactsInteractor.init(SdkFactory.getBinderSdk(), null);

        userContactsInteractor.subscribe(
                new Interactor.Callback<Collection<UserContact>>() {
                    @Override
                    public void onCompleted(Collection<UserContact> contacts) {
                        Log.i(
                                logTag,
                                "getContactWithUniqueId() subscribe contacts success with contact"
                                        + " size = {}",
                                contacts.size());
                        UserImpl userImpl = null;
                        // Scans in the collection's iteration order and stops at the first match.
                        // Null entries are skipped.
                        for (UserContact contact : contacts) {
                            if (contact != null
                                    && TextUtils.equals(uniqueId, contact.getUniqueId())
                                    && TextUtils.equals(orgId, contact.getOrgId())) {
                                userImpl = new UserImpl(contact);
                                break;
                            }
                        }
                        // The interactor is released before the result is reported, once the scan
                        // is done.
                        userContactsInteractor.cleanup();
                        apiCallback.onCompleted(userImpl);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(
                                logTag,
                                "getContactWithUniqueId() subscribe failed with errorCode = {},"
                                        + " errorMsg = {}",
                                errorCode,
                                errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }

    /**
     * Synchronous contact lookup by user id. Returns null when no contact is found.
     */
    public User getContactWithUserId(String userId) {
        UserObject contact = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (contact != null) {
            return new UserImpl(contact);
        }
        return null;
    }

    /**
     * False for a null contact. Otherwise PhoneNumberUtils.compare checks whether the two numbers
     * refer to the same number, so formatting differences such as "555-0100" and "5550100" still
     * compare equal.
     */
    public boolean isMobileNumber(String phoneNum, UserObject contact) {
        if (contact == null) {
            return false;
        }
        return PhoneNumberUtils.compare(phoneNum, contact.getPhoneNum());
    }

    /**
     * Which path runs depends on whether the call already has a meet id. With no meet id, this
     * side starts a new meet, marks the log CONNECTING with the new meet's ids and builds the
     * session. With a meet id, the log is marked CONNECTING first, then the existing meet is
     * joined; onMeetJoined builds the session, and the audio auto-join moves the log to CONNECTED.
     * A null call returns without calling apiCallback.
     */
    @Override
    public void joinCall(final Call call, final ApiCallback<CallSession> apiCallback) {
        Log.i(logTag, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(logTag, "joinCall: <call> cannot be null!");
            return;
        }

        // always set this flag firstly
        LiveMeetManager.getInst().setMeetFlags(true, false);

        // Used only by joinMeet in the existing-meet branch. A successful join is checked for
        // cancellation before any session is built, and a failed join is reported straight to
        // apiCallback.
        final LiveMeetManager.OnMeetJoinCallback callback =
                new LiveMeetManager.OnMeetJoinCallback() {
                    @Override
                    public void onMeetJoined(final String meetId) {
                        Log.i(logTag, "joinCall() success.");
                        if (tryCancelCall(apiCallback, null)) {
                            return;
                        }
                        makeCallSession(call, meetId, apiCallback);
                    }

                    @Override
                    public void onMeetJoinFailed(final int errorCode, final String errorMsg) {
                        Log.e(logTag, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMsg);
                        }
                    }

                    // Personal room joins need no action for a call.
                    @Override
                    public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
                    }
                };

        // A call with no meet id has no meet behind it yet, so this side must host one.
        if (StringUtils.isEmpty(call.getMeetId())) {
            // Refuses while the active session's meet is still running. Unlike startCall, this
            // returns without calling apiCallback.
            if (!ensureCallSessionNull()) {
                return;
            }

            // startup a new meet
            MxSessionProvider.MxSessionConfig meetConfig = new MxSessionProvider.MxSessionConfig();
            // The topic uses the current user's full name from getName, while startCall and
            // startPBXCall use only the first name.
            meetConfig.topic =
                    ApplicationDelegate.getString(
                            R.string._s_Call,
                            MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            meetConfig.isUCCall = true;
            LiveMeetManager.getInst().setMeetFlags(true, false);

            LiveMeetManager.getInst()
                    .startMeet(
                            meetConfig,
                            null,
                            false,
                            new LiveMeetManager.OnMeetStartCallback() {
                                @Override
                                public void onMeetStartFailed(final int errCode, final String errMsg) {
                                    Log.i(
                                            logTag,
                                            "onMeetStartFailed: errCode={}, errMsg={}",
                                            errCode,
                                            errMsg);
                                    if (apiCallback != null) {
                                        apiCallback.onError(errCode, errMsg);
                                    }
                                }

                                @Override
                                public void onMeetStarted(String meetId) {
                                    Log.i(logTag, "joinCall() success.");
                                    // The cancel check comes before the status update, so a
                                    // canceled call never has CONNECTING written. The update
                                    // attaches the new meet id and meet binder id to the call log
                                    // and passes no callback, so makeCallSession starts without
                                    // waiting for the update to finish.
                                    if (tryCancelCall(apiCallback, null)) {
                                        return;
                                    }

                                    // make the call session to be used.
                                    CallSessionImpl.updateCallStatus(
                                            call,
                                            CallState.CONNECTING,
                                            LiveMeetManager.getInst().getMeetId(),
                                            LiveMeetManager.getInst().getMeetBinderId(),
                                            null);

                                    makeCallSession(call, meetId, apiCallback);
                                }
                            });
        } else {
            // Passed to joinMeet along with callback; it handles the audio side of the join.
            LiveMeetManager.OnAudioAutoJoinCallback c = new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(logTag, "onAudioAutoJoined");
                    // If the call was canceled, tryCancelCall has already left the meet and
                    // removed the mark, so the status is not changed.
                    if (tryCancelCall(apiCallback, null)) return;
                    // The log moves to CONNECTED only for a call that still has a meet id.
                    if (!StringUtils.isEmpty(call.getMeetId())) {
                        // update the call status to CallState.CONNECTED
                        CallSessionImpl.updateCallStatus(call, CallState.CONNECTED,
                                new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void unused) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        // If CONNECTED cannot be written, the error goes to
                                        // apiCallback and the meet just joined is left, so no meet
                                        // stays running without a matching call state.
                                        if (apiCallback != null) {
                                            apiCallback.onError(errorCode, errorMsg);
                                        }

                                        // terminate the background meet
                                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                                    }
                                });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError sessionError) {
                    // A failed audio join marks the log FAILED and leaves the meet. apiCallback is
                    // not called on this path.
                    Log.e(logTag, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                            sessionError.getErrorCode(), sessionError.getErrorMessage());

                    // update the call status to CallState.FAILED
                    CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);

                    // terminate the background meet
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            };

            // CONNECTING must be stored before the join. joinMeet runs only from onCompleted, so a
            // failed update joins nothing and reports the error instead.
            CallSessionImpl.updateCallStatus(
                    call,
                    CallState.CONNECTING,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void unused) {
                            LiveMeetManager.getInst()
                                    .joinMeet(call.getMeetId(), false, callback, c);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (apiCallback != null) {
                                apiCallback.onError(errorCode, errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Maps each new log to a cached Call. Type 20 calls are collected; type 10 calls are only
     * cached. Only the first collected call is considered for ringing. For logs [type 10 A, type
     * 20 B, type 20 C] the list is [B, C], and B rings if it is INITIALIZED or RINGING, while C is
     * never rung.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> lstCalls = new ArrayList<>();

        for (UserCallLog callLog : callLogs) {
            if (callLog == null) {
                continue;
            }

            int customType = callLog.getCallType();
            if (customType == 20) {
                // An existing Call for this id is reused as it is, not rebuilt from this log.
                Call call = ucCalls.get(callLog.getCallId());
                if (call == null) {
                    // create it firstly
                    call = new Call(callLog);
                    ucCalls.put(callLog.getCallId(), call);
                }
                lstCalls.add(call);
            } else if (customType == 10) {
                Call call = meetCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    meetCalls.put(callLog.getCallId(), call);
                }
            }
        }

        if (!lstCalls.isEmpty()) {
            // handle incoming call
            Call call = lstCalls.get(0);
            Log.i(logTag, "onUserCallLogsCreated: call={}", call);
            if (call == null) {
                return;
            }
            CallState state = call.getState();
            // Only INITIALIZED or RINGING counts as an incoming call. A log created already in a
            // finished state is cached but not rung.
            if (state == CallState.INITIALIZED || state == CallState.RINGING) {
                // there is an incoming call now
                handleIncomingCall(call);
            }
        }
    }

    /**
     * Both type 20 and type 10 calls are collected here, unlike in onUserCallLogsCreated, and logs
     * of any other type are skipped. Each call may clear lastIncomingCall, and if it is the active
     * session's call, it may send a call feed, end the background meet and drop the session. The
     * collected list then goes to onCallsUpdated whenever a listener is set, even when it is
     * empty.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
        if (callLogs == null || callLogs.isEmpty()) {
            return;
        }

        List<Call> lstCalls = new ArrayList<>();
        for (UserCallLog callLog : callLogs) {
            if (callLog == null) {
                continue;
            }

            Call call = null;
            int customType = callLog.getCallType();
            if (customType == 20) {
                call = ucCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    ucCalls.put(callLog.getCallId(), call);
                }
                lstCalls.add(call);
            } else if (customType == 10) {
                call = meetCalls.get(callLog.getCallId());
                if (call == null) {
                    call = new Call(callLog);
                    meetCalls.put(callLog.getCallId(), call);
                }
                lstCalls.add(call);
            }
            // call stays null only for call types other than 20 and 10.
            if (call == null) {
                continue;
            }

            CallState state = call.getState();
            // A finished state for the ringing call frees the slot, so handleIncomingCall can ring
            // the next call.
            if (lastIncomingCall != null && lastIncomingCall.equals(call)) {
                if (state == CallState.CANCELED
                        || state == CallState.DECLINED
                        || state == CallState.NO_ANSWER
                        || state == CallState.ENDED
                        || state == CallState.FAILED) {
                    // Any of these five states counts as finished for the ringing call.
                    lastIncomingCall = null;
                }
            }

            // Matched with Call.equals against the call held by the current session.
            boolean isLastCallSession = callSession != null && call.equals(callSession.getCall());
            Log.i(
                    logTag,
                    "onUserCallLogsUpdated: call={}, isLastCallSession={}",
                    call,
                    isLastCallSession);
            if (isLastCallSession) {
                // Only outgoing calls send a feed. ENDED, DECLINED, CANCELED and NO_ANSWER each
                // send a feed carrying that same state, while FAILED and non-final states send
                // nothing.
                if (call.isOutgoing()) {
                    // send the current callLog
                    if (state == CallState.ENDED) {
                        // call already connected
                        CallSessionImpl.sendCallFeed(call, CallState.ENDED);
                    } else if (state == CallState.DECLINED) {
                        CallSessionImpl.sendCallFeed(call, CallState.DECLINED);
                    } else if (state == CallState.CANCELED) {
                        CallSessionImpl.sendCallFeed(call, CallState.CANCELED);
                    } else if (state == CallState.FAILED) {
                        // don't do any operation
                    } else if (state == CallState.NO_ANSWER) {
                        CallSessionImpl.sendCallFeed(call, CallState.NO_ANSWER);
                    }
                }

                // Only the host ends the background meet when the call finishes. A participant who
                // joined does not leave it here.
                if (state.isFinished()) {
                    if (LiveMeetManager.getInst().isHost()) {
                        Log.i(logTag, "onUserCallLogsUpdated: end background meet");
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                }

                if (state.isFinished()) {
                    // Dropping the finished session lets ensureCallSessionNull return true right
                    // away for the next call.
                    callSession = null;
                }
            }
        }

        if (callEventListener != null) {
            callEventListener.onCallsUpdated(lstCalls);
        }
    }

    /**
     * Deletions are ignored; Calls already cached in ucCalls and meetCalls stay there.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {}

    /**
     * Writes DECLINED to the call's log and passes the result through; apiCallback may be null.
     * lastIncomingCall is cleared only when an update carrying a finished state reaches
     * onUserCallLogsUpdated.
     */
    @Override
    public void rejectCall(final Call call, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        CallSessionImpl.updateCallStatus(
                call,
                CallState.DECLINED,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void unused) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * A non-null listener starts event delivery: contact search is initialized, a new call-logs
     * interactor is bound to the current user with this instance as its callback, and call logs
     * are subscribed. A null listener undoes all of this and also drops the call caches and
     * session state.
     */
    @Override
    public void setCallEventListener(ChatClientUCCallEx.CallEventListener listener) {
        callEventListener = listener;
        if (listener != null) {
            ContactsSearchApi.getInstance().initialize();

            callLogsInteractor =
                    InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.init(
                    MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            // The subscribe callback ignores both outcomes; this class acts on call logs only in
            // its OnUserCallLogCallback methods.
            callLogsInteractor.subscribeCallLogs(
                    new Interactor.Callback<List<UserCallLog>>() {
                        @Override
                        public void onCompleted(List<UserCallLog> userCallLogs) {}

                        @Override
                        public void onError(int errorCode, String errorMsg) {}
                    });
        } else {
            ContactsSearchApi.getInstance().cleanup();
            callSession = null;
            lastIncomingCall = null;
            ucCalls.clear();
            meetCalls.clear();

            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    /**
     * Steps run in this order: refuse with -3000 "Existing call session" while a session's meet is
     * running, build the meet config, check for an existing one-on-one chat with the peer, start a
     * meet, then create a UC call log for the peer through makeOutgoingCall. A user that is not a
     * UserImpl gets -3000 "No peer user info." The session check and setMeetFlags have already run
     * by then.
     */
    @Override
    public void startCall(User user, ApiCallback<CallSession> apiCallback) {
        Log.i(
                logTag,
                "startCall() called with: user = {}, apiCallback = {}",
                user,
                apiCallback);
        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig meetConfig = new MxSessionProvider.MxSessionConfig();
        meetConfig.topic =
                ApplicationDelegate.getString(
                        R.string._s_Call,
                        UserNameUtil.getFirstName(
                                MyProfileInteractorImpl.getInstance().getCurrentUser()));
        meetConfig.isUCCall = true;
        LiveMeetManager.getInst().setMeetFlags(true, false);

        Interactor.Callback<UserBinder> errorListener =
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        // The check here runs before any meet exists, so it only removes the mark.
                        // tryCancelCall would also leave a meet.
                        if (isCallCanceled(apiCallback)) {
                            Log.w(logTag, "checkPrivateChatExisting: canceled");
                            removeCanceledCallback(apiCallback);
                            return;
                        }

                        Log.i(logTag, "checkPrivateChatExisting: completed");
                        LiveMeetManager.getInst()
                                .startMeet(
                                        meetConfig,
                                        null,
                                        false,
                                        new LiveMeetManager.OnMeetStartCallback() {
                                            @Override
                                            public void onMeetStartFailed(
                                                    final int errCode, final String errMsg) {
                                                Log.e(
                                                        logTag,
                                                        "onMeetStartFailed: errorCode={},"
                                                                + " errMsg={}",
                                                        errCode,
                                                        errMsg);
                                                if (apiCallback != null) {
                                                    apiCallback.onError(errCode, errMsg);
                                                }
                                            }

                                            @Override
                                            public void onMeetStarted(String meetId) {
                                                Log.i(logTag, "onMeetStarted: meetId={}", meetId);
                                                if (tryCancelCall(apiCallback, null)) {
                                                    return;
                                                }
                                                // The peer is identified by user id with the UC
                                                // client type. The cast holds because this listener
                                                // is only passed on when user is a UserImpl.
                                                UserCallLogsInteractor.CallLogParam param =
                                                        new UserCallLogsInteractor.CallLogParam();
                                                param.peerUserId = ((UserImpl) user).getUserObject().getUserId();
                                                param.peerClientType = CallClientType.UC.getValue();
                                                makeOutgoingCall(param, meetId, apiCallback);
                                            }
                                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMsg);
                        }
                    }
                };

        if (user instanceof UserImpl) {
            Log.i(logTag, "startCall: check existing 1 on 1 binder");
            CallSessionImpl.checkPrivateChatExisting(user, true, errorListener);
        } else {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "No peer user info.");
            }
        }
    }

    /**
     * A PBX call without a known peer contact; the phone number alone identifies the peer.
     */
    @Override
    public void startPBXCall(String phoneNumber, ApiCallback<CallSession> apiCallback) {
        startPBXCall(null, phoneNumber, apiCallback);
    }

    /**
     * A null or empty number throws IllegalArgumentException, because StringUtils.isEmpty is true
     * for both. A number that has no dialable characters left after stripping returns silently,
     * and apiCallback is not called. Otherwise the flow matches startCall, except that the peer is
     * a dial string with the PHONE client type.
     */
    public void startPBXCall(
            User peerUser, String phoneNumber, ApiCallback<CallSession> apiCallback) {
        Log.i(logTag, "startPBXCall: user={}, number={}", peerUser, phoneNumber);
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // format the phone number
        String dialString = phoneNumber.replaceAll(PHONE_NUM_PATTERN, "");
        Log.i(logTag, "startPBXCall: dialString={}", dialString);
        // dialString keeps only digits, '*', '#' and '+'. For example, "ext" becomes "" and stops
        // here, while "*72 555" becomes "*72555".
        if (StringUtils.isEmpty(dialString)) {
            Log.w(logTag, "startPBXCall: empty number");
            return;
        }

        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig meetConfig = new MxSessionProvider.MxSessionConfig();
        meetConfig.topic =
                ApplicationDelegate.getString(
                        R.string._s_Call,
                        UserNameUtil.getFirstName(
                                MyProfileInteractorImpl.getInstance().getCurrentUser()));
        meetConfig.isUCCall = true;
        LiveMeetManager.getInst().setMeetFlags(true, false);
        // A non-null peerUser must be a UserImpl for this cast to succeed. Its UserObject only
        // supplies the optional peer user id in startPbxMeet.
        startPbxMeet(
                meetConfig,
                peerUser != null ? ((UserImpl) peerUser).getUserObject() : null,
                dialString,
                apiCallback);
    }

    /**
     * Removes the cancel mark by hash code. A null callback is ignored.
     */
    final void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(logTag, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * Returns true when no session exists. Returns false while the session's meet is present and
     * in progress. Otherwise the session is stale, for example when its meet ended but no finished
     * log update arrived. In that case it is dropped, together with lastIncomingCall if that call
     * belongs to it, and the method returns true.
     */
    private boolean ensureCallSessionNull() {
        if (callSession == null) {
            return true;
        }

        MeetSession meetSession = callSession.getMeetSession();
        if (meetSession != null
                && meetSession.getMeet() != null
                && meetSession.getMeet().isInProgress()) {
            Log.w(logTag, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(logTag, "ensureCallSessionNull: the last call session is invalid");
        if (lastIncomingCall != null && lastIncomingCall.equals(callSession.getCall())) {
            Log.i(logTag, "ensureCallSessionNull: reset last incoming call");
            lastIncomingCall = null;
        }
        callSession = null;
        return true;
    }

    /**
     * Starts the meet for a PBX call and, after a cancel check, logs an outgoing call whose peer
     * is the dial string as a SIP address with the PHONE client type. The peer user id is set only
     * when a contact was given.
     */
    private void startPbxMeet(
            final MxSessionProvider.MxSessionConfig meetConfig,
            final UserObject peerUser,
            final String phoneNumber,
            final ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.getInst()
                .startMeet(
                        meetConfig,
                        null,
                        false,
                        new LiveMeetManager.OnMeetStartCallback() {
                            @Override
                            public void onMeetStartFailed(final int errCode, final String errMsg) {
                                if (apiCallback != null) {
                                    apiCallback.onError(errCode, errMsg);
                                }
                            }

                            @Override
                            public void onMeetStarted(String meetId) {
                                if (tryCancelCall(apiCallback, null)) {
                                    return;
                                }
                                UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
                                param.peerUserId = peerUser != null ? peerUser.getUserId() : null;
                                param.peerSipAddress = phoneNumber;
                                param.peerClientType = CallClientType.PHONE.getValue();
                                makeOutgoingCall(param, meetId, apiCallback);
                            }
                        });
    }

    /**
     * Logs the outgoing call of the meet just started (its peer set in param), then hands the meet
     * on as joinCall does. A failed log reports the error and ends the meet.
     */
    private void makeOutgoingCall(UserCallLogsInteractor.CallLogParam param, final String meetId,
            final ApiCallback<CallSession> apiCallback) {
        // Outgoing logs use call type 10, which onUserCallLogsCreated caches in meetCalls without
        // ringing. They start in INITIALIZED with this side as a UC client. The meet binder id is
        // read from LiveMeetManager at this point.
        param.callType = 10;
        param.callStatus = CallState.INITIALIZED.getValue();
        param.clientType = CallClientType.UC.getValue();
        param.meetId = meetId;
        param.meetBinderId = LiveMeetManager.getInst().getMeetBinderId();
        UserCallLogsInteractor callLogs = InteractorFactory.getInstance().makeUserCallLogsInteractor();
        callLogs.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
        callLogs.createCallLog(param, new Interactor.Callback<UserCallLog>() {
            @Override
            public void onCompleted(UserCallLog callLog) {
                // Passing the new log means a cancel that arrives now also updates that log with
                // status 200 before the meet is left.
                if (tryCancelCall(apiCallback, callLog)) {
                    return;
                }
                makeCallSession(new Call(callLog), meetId, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "createCallLog: errorCode={}, message={}", errorCode, errorMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMsg);
                }
                // The meet was started only for this call, so a failed log creation leaves it
                // rather than keeping a meet with no call log.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Runs only after a meet is running. The new CallSessionImpl is stored in callSession, which
     * makes ensureCallSessionNull block further calls until it finishes. A null apiCallback is
     * skipped.
     */
    private void makeCallSession(
            final Call call, String meetId, final ApiCallback<CallSession> apiCallback) {
        // The meet's binder is fetched so that MeetSessionImpl can be built from it.
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryMeet(meetId, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(logTag, "queryMeet: completed");
                        // The last cancel point. No call log is passed, so a cancel here leaves
                        // the meet without updating the log.
                        if (tryCancelCall(apiCallback, null)) {
                            return;
                        }
                        MeetSessionImpl meetSession = new MeetSessionImpl(userBinder);
                        // Replaces any earlier session; from now on, ensureCallSessionNull and
                        // onUserCallLogsUpdated refer to this one.
                        callSession = new CallSessionImpl(call, meetSession);
                        if (apiCallback != null) {
                            apiCallback.onCompleted(callSession);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(
                                logTag,
                                "makeCallSession error with errorCode = {}, errorMessage = {}.",
                                errorCode,
                                errorMsg);
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Returns false when the callback has no cancel mark. When it has one: if a log is given, the
     * log is updated with status 200 through a fresh interactor whose result is only logged; then
     * the meet is left or ended and the mark removed. It returns true so the caller stops its
     * flow.
     */
    final boolean tryCancelCall(ApiCallback<CallSession> apiCallback, UserCallLog callLog) {
        if (isCallCanceled(apiCallback)) {
            Log.i(logTag, "tryCancelCall: cancel -> {}", apiCallback);
            if (callLog != null) {
                Log.i(
                        logTag,
                        "tryCancelCall: update call status to CANCELED. calllog={}",
                        callLog);
                UserCallLogsInteractor userCallLogsInteractor =
                        InteractorFactory.getInstance().makeUserCallLogsInteractor();
                userCallLogsInteractor.updateCallLog(
                                callLog,
                                200,
                                new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void unused) {
                                        Log.i(logTag, "tryCancelCall: completed");
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(
                                                logTag,
                                                "tryCancelCall: errorCode={}, message={}",
                                                errorCode,
                                                errorMsg);
                                    }
                                });
            }
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    /**
     * A null callback is never treated as canceled, and SparseBooleanArray.get returns false for
     * unmarked hashes.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    /**
     * Rings only when no session or meet is active and no other incoming call is ringing. It
     * writes RINGING to the log and then tells the listener through onCallsReceived.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(logTag, "handleIncomingCall: begin");
        if (!ensureCallSessionNull() || LiveMeetManager.isMeetInProgress()) {
            Log.w(logTag, "handleIncomingCall: already in a call/meet!");
            return;
        }

        // lastIncomingCall is set before the asynchronous update runs, so a second created event
        // that arrives meanwhile is dropped instead of ringing too.
        if (lastIncomingCall == null) {
            // it is a new call now
            Log.i(logTag, "handleIncomingCall: received a new call");
            // keep a ref to this call temporarily.
            lastIncomingCall = call;

            // update the calllog to ring
            CallSessionImpl.updateCallStatus(
                    call,
                    CallState.RINGING,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void unused) {
                            Log.i(logTag, "handleIncomingCall: completed");
                            if (callEventListener != null) {
                                callEventListener.onCallsReceived(Arrays.asList(call));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(
                                    logTag,
                                    "handleIncomingCall: errorCode={}, message={}",
                                    errorCode,
                                    errorMsg);
                            // If writing RINGING fails but the Call already shows RINGING, the
                            // listener is still notified so the ringing call appears.
                            if (call != null && call.getState() == CallState.RINGING) {
                                // the call already in ring, so show an UI.
                                Log.i(logTag, "handleIncomingCall: already in ring");
                                if (callEventListener != null) {
                                    callEventListener.onCallsReceived(Arrays.asList(call));
                                }
                            }
                        }
                    });
        } else {
            Log.w(logTag, "handleIncomingCall: call existing");
        }

        Log.i(logTag, "handleIncomingCall: end");
    }
}
