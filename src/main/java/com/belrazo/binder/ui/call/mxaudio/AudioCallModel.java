/*
 * Places and joins one-to-one audio calls through LiveMeetManager and hands the resulting
 * CallSession to the caller's ApiCallback. An outgoing call first resolves a chat binder, either
 * the one given or one found by checkPrivateChatExisting. It then starts a meet, queries the
 * meet's binder, builds an AudioCallSessionImpl and sends the invitation; joining builds the
 * session once the meet is joined. cancelCall records the callback's hash, and each later
 * asynchronous step checks that record and stops, ending the meet if one exists. Most failures
 * report the error to the callback and then leave or end the meet.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPStartMeetOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.util.Log;

public class AudioCallModel implements CallModel {

    private static final String TAG = AudioCallModel.class.getSimpleName();

    /**
     * Hashes of callbacks whose calls were cancelled. Matching is by hashCode(), so cancelCall
     * must receive the hash of the same callback that startCall or joinCall got. An entry is
     * deleted once a step acts on it.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void cancelCall(int callbackHash) {
        // A meet already in progress is ended right away. The hash is still recorded so that steps
        // still pending for that callback stop when they fire.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }

        Log.d(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.OnMeetJoinCallback joinCallback =
                new LiveMeetManager.OnMeetJoinCallback() {
                    @Override
                    public void onMeetJoined(String meetId) {
                        Log.d(TAG, "joinCall() success.");
                        // A call cancelled during the join ends the meet, and apiCallback is never
                        // called.
                        if (tryCancelCall(apiCallback)) {
                            return;
                        }

                        // Casts meet to MeetImpl to reach its binder. The session is built with a
                        // null peer.
                        MeetSessionImpl meetSession =
                                new MeetSessionImpl(((MeetImpl)meet).getUserBinder());
                        AudioCallSessionImpl callSession = new AudioCallSessionImpl(null, meet, meetSession);
                        apiCallback.onCompleted(callSession);
                    }

                    @Override
                    public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

                    }

                    @Override
                    public void onMeetJoinFailed(int errorCode, String msg) {
                        Log.e(TAG, "joinCall: errCode={}, errMsg={}", errorCode, msg);

                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, msg);
                        }
                        // Runs after the error is reported to the callback, so the callback fires
                        // before the meet is left or ended.
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                };
        LiveMeetManager.getInst().joinMeet(meet.getID(), true, joinCallback, null);
    }

    @Override
    public void startCall(final UserBinder originalBinder, final User user,
                          final String topic, final CallConfig config, final ApiCallback<CallSession> apiCallback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        final MxSessionProvider.MxSessionConfig sessionConfig =
                new MxSessionProvider.MxSessionConfig();

        // An empty topic falls back to the _Meet string formatted with the current user's first
        // name.
        sessionConfig.topic = StringUtils.isEmpty(topic)? ApplicationDelegate.getString(R.string._Meet,
                UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser())) : topic;
        sessionConfig.isAudioCall = true;
        // config is used without a null check on this path, unlike in startMeetForCall.
        sessionConfig.allVideoOn = config.isVideoOn;

        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);
        // With a binder given, the meet starts at once as a scheduled meet on it. Otherwise the
        // private chat with user is looked up first, passing config.autoCreateBinder.
        if (originalBinder != null) {
            sessionConfig.originalBinderId = originalBinder.getBinderId();
            startMeetForCall(config, sessionConfig, user, originalBinder, apiCallback);
        } else {
            CallSessionImpl.checkPrivateChatExisting(
                    user, config.autoCreateBinder, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            Log.d(TAG, "checkPrivateChatExisting: completed");
                            // Cancelled during the lookup: no meet has started, so only the record
                            // is dropped, and apiCallback is never called.
                            if (isCallCanceled(apiCallback)) {
                                Log.w(TAG, "checkPrivateChatExisting: canceled");
                                removeCanceledCallback(apiCallback);
                                return;
                            }

                            // A null binder leaves originalBinderId unset. Because originalBinder
                            // is still null, startMeetForCall starts a new meet rather than a
                            // scheduled one either way.
                            if (binder != null) {
                                sessionConfig.originalBinderId = binder.getBinderId();
                            }
                            startMeetForCall(config, sessionConfig, user, originalBinder, apiCallback);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}",
                                    errorCode, errorMessage);
                            if (apiCallback != null) {
                                apiCallback.onError(errorCode, errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Ignores a null callback, since isCallCanceled never matches one.
     */
    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * When the callback was cancelled, ends the meet, clears its record and returns true; callers
     * then return without reporting anything to the callback.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> apiCallback) {
        if (isCallCanceled(apiCallback)) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
            return true;
        }

        return false;
    }

    private void startMeetForCall(final CallConfig config,
            final MxSessionProvider.MxSessionConfig sessionConfig, final User user,
            final UserBinder originalBinder, final ApiCallback<CallSession> apiCallback) {

        LiveMeetManager.OnMeetStartCallback callback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                // config is null on the options-based startCall path, so the meet flags are not
                // set there.
                if (config != null) {
                    LiveMeetManager.getInst().setMeetFlags(config.isAudioOn, config.isVideoOn);
                }

                // Uses LiveMeetManager's current meet ID, not the meetId passed to this callback.
                queryMeetAndInvite(user, LiveMeetManager.getInst().getMeetId(), apiCallback);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String msg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, msg);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, msg);
                }
                // Error code 258 skips the leave-or-end step; every other code ends the meet after
                // the error is reported.
                if (errorCode != 258) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            }
        };

        // Apply the record setting for the audio call
        if (sessionConfig != null && config != null) {
            // The options-based startCall sets autoRecordEnabled itself and passes a null config,
            // so this override applies only to the CallConfig path.
            sessionConfig.autoRecordEnabled = config.isRecordOn;
        }
        if (originalBinder == null) {
            LiveMeetManager.getInst().startMeet(sessionConfig, null, true, callback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(originalBinder, sessionConfig, callback);
        }
    }

    @Override
    public void startCall(MEPStartMeetOptions options, final User user, final ApiCallback<CallSession> apiCallback) {
        Log.d(TAG, "startCall: options={}", options);
        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();

        String topic = options.getTopic();
        sessionConfig.topic = StringUtils.isEmpty(topic)? ApplicationDelegate.getString(R.string._Meet,
                UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser())) : topic;
        sessionConfig.isAudioCall = true;
        sessionConfig.autoRecordEnabled = options.isAutoRecordingEnabled();
        sessionConfig.hideRecordingCtrl = options.hideRecordingCtrl();
        // The chat ID goes into originalBinderId, but originalBinder is passed as null. So this
        // path does no binder lookup, starts a new meet rather than a scheduled one, and sets no
        // meet flags.
        sessionConfig.originalBinderId = options.getChatID();

        startMeetForCall(null, sessionConfig, user, null, apiCallback);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> callback) {

    }

    /**
     * Looks up the started meet's binder, builds an audio session for user, and reports success
     * only after the invitation is sent. A failed lookup or invitation reports the error and then
     * leaves or ends the meet.
     */
    private void queryMeetAndInvite(final User user, String meetId, final ApiCallback<CallSession> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(TAG, "queryMeet: success.");
                // A call cancelled while the lookup was running ends here, before any session is
                // built or an invitation sent.
                if (tryCancelCall(apiCallback)) {
                    return;
                }

                MeetImpl meet = new MeetImpl(binder);
                final MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                final CallSession session = new AudioCallSessionImpl(user, meet, meetSession);
                session.sendInvitation(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (apiCallback != null) {
                            apiCallback.onCompleted(session);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMessage);
                        }
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.",
                        errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * False for a null callback. Otherwise it looks up the hash, and SparseBooleanArray.get
     * returns false for a hash never recorded or already deleted.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }
}
