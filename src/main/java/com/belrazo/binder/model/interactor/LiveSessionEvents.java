/*
 * Subscribes to one binder's live-meeting event stream through the SDK and hands each server
 * notification to up to seven optional listeners. subscribeEvents registers a subscribe listener
 * under a random request id and sends a long-lived SUBSCRIBE_BOARD request. Both of that
 * listener's callbacks pass their data to handleSubscribedData, which either stores the board
 * state or walks a list of named events and calls the matching listener methods. Failed responses
 * are reported to the session listener as an ended session. Listeners can be set or replaced at
 * any time and each one is null-checked before use. cleanup unsubscribes if a subscription id is
 * held, then drops every listener and the stored state.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Holds no thread guard of its own, so listeners, the subscription id and the board state are read
 * and written from whichever thread the SDK uses for its callbacks as well as the caller's thread.
 */
public class LiveSessionEvents {
    /**
     * Values of the "status" field in MEET_DS_STATUS_UPDATED events; they are matched against the
     * event after it is cast to int.
     */
    public static final int SCREEN_SHARE_STOPPED = 0;
    public static final int SCREEN_SHARE_STARTED = 10;
    public static final int SCREEN_SHARE_PAUSED = 20;
    /**
     * Accepted by the status switch but produces no listener call, the same as an unknown status.
     */
    public static final int SCREEN_SHARE_REMOTE_CONTROL = 30;
    /**
     * Sits numerically between PAUSED (20) and REMOTE_CONTROL (30), so the values are not in
     * declaration order.
     */
    public static final int SCREEN_SHARE_RESUMED = 25;

    private static String TAG = "LiveSessionEvents";

    /**
     * Each listener is optional; a null listener means events of that kind are read and then
     * dropped.
     */
    private OnConnectionEventListener connectionListener;
    private OnDocumentShareEventListener documentShareListener;
    private OnRecordEventListener recordListener;
    private OnScreenShareEventListener screenShareListener;
    private OnSessionEventListener sessionListener;
    private OnVideoEventListener videoListener;
    private OnVoiceEventListener voiceListener;

    private MxBinderSdk sdk;
    /**
     * Binder whose board is subscribed to; it is sent as the object id of both the SUBSCRIBE_BOARD
     * and UNSUBSCRIBE_BOARD requests.
     */
    private String binderId;

    /**
     * Request id of the live subscription, or null when none is held; cleanup uses it to decide
     * whether to unsubscribe.
     */
    private String mReqIdSubscribed;
    /**
     * Last "state" string received from the server; onExecute reads it to avoid reporting a
     * session as ready a second time.
     */
    private String mBoardState;

    /**
     * Does not subscribe by itself; events only arrive after subscribeEvents is called.
     */
    public LiveSessionEvents(MxBinderSdk sdk, String binderId) {
        Log.w(TAG, "binderId = " + binderId + " this=" + this);
        this.sdk = sdk;
        this.binderId = binderId;
    }

    /**
     * Unsubscribes first while the listeners are still set, then clears them, so events that
     * arrive later find no listener to call. Safe to call with no subscription, since the id check
     * skips the unsubscribe request.
     */
    public void cleanup() {
        Log.w(TAG, "cleanup mReqIdSubscribed=" + mReqIdSubscribed);
        if (null != mReqIdSubscribed)
            unsubscribeEvents();

        voiceListener = null;
        screenShareListener = null;
        sessionListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordListener = null;
        videoListener = null;
        mBoardState = null;
    }

    public void setOnConnectionEventCallback(OnConnectionEventListener listener) {
        connectionListener = listener;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener listener) {
        Log.d(TAG, "setOnDocumentShareEventCallback listener=" + listener);
        documentShareListener = listener;
    }

    public void setOnRecordEventListener(OnRecordEventListener listener) {
        recordListener = listener;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener listener) {
        screenShareListener = listener;
    }

    public void setOnSessionEventCallback(OnSessionEventListener listener) {
        sessionListener = listener;
    }

    public void setOnVideoEventCallback(OnVideoEventListener callback) {
        videoListener = callback;
    }

    public void setOnVoiceEventCallback(OnVoiceEventListener callback) {
        voiceListener = callback;
    }

    public void subscribeEvents() {
        Log.d(TAG, "subscribeEvents this=" + this);
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        // A fresh random id is generated on each call and kept so unsubscribeEvents can unregister
        // the same listener later.
        mReqIdSubscribed = UUID.randomUUID().toString();
        request.setRequestId(mReqIdSubscribed);
        request.setObjectId(binderId);
        // The listener is registered under the request id before sendLongRequest, so it is already
        // in place under that id when the request goes out.
        sdk.registerSubscribeListener(mReqIdSubscribed, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // A successful response with no data reports the session as ready, unless
                // mBoardState already equals MEET_STATE_UPTODATE, because handleSubscribedData has
                // then already called onSessionReady for that state.
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas == null) {
                        Log.i(TAG, "onExecute response.getDatas() IS NULL!");
                        if (sessionListener != null) {
                            if (!"MEET_STATE_UPTODATE".equals(mBoardState)) {
                                sessionListener.onSessionReady();
                            }
                        }
                    } else {
                        handleSubscribedData(datas);
                    }
                } else if (!response.isRequestPending()) {
                    Log.e(TAG, "onExecute response=" + response + " requestId=" + requestId);
                    if (null != sessionListener) {
                        Log.e(TAG, "onExecute think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "onResponse response=" + response + " requestId=" + requestId);
                // Unlike onExecute, any response that is not done, including a pending one, is
                // reported as an ended session.
                if (response.isRequestDone()) {
                    handleSubscribedData(response.getDatas());
                } else {
                    Log.e(TAG, "onResponse response=" + response);
                    if (null != sessionListener) {
                        Log.e(TAG, "onResponse think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }

        });
        sdk.sendLongRequest(request);
    }

    /**
     * Clears the stored id before the request is sent, so a later cleanup does not try to
     * unsubscribe again. The server's reply is only logged and never reaches the listeners.
     */
    public void unsubscribeEvents() {
        Log.w(TAG, "unsubscribeEvents");
        sdk.unregisterSubscribeListener(mReqIdSubscribed);
        mReqIdSubscribed = null;
        JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    Log.d(TAG, "unsubscribeEvents onReponse response=" + response);
                } else {
                    Log.e(TAG, "unsubscribeEvents onResponse response=" + response);
                }
            }
        });
    }

    /**
     * Handles one data payload: a payload with a "state" key is treated only as a state update,
     * and any "event" key in that same payload is not processed.
     */
    private void handleSubscribedData(JsonResponseData dataResp) {
        Log.d(TAG, "onSubscribed dataResp = " + dataResp + " this=" + this);
        if (dataResp == null) {
            Log.e(TAG, "onSubscribed dataResp IS NULL!");
            return;
        }
        if (dataResp.hasKey("state")) {
            mBoardState = dataResp.stringValueWithKey("state");
            Log.i(TAG, "onSubscribed: mBoardState= " + mBoardState);
            // Only MEET_STATE_UPTODATE triggers onSessionReady here. For example,
            // "BOARD_STATE_READY" is stored but notifies nobody, and "MEET_STATE_UPTODATE" passes
            // both outer tests and then calls onSessionReady.
            if (!"BOARD_STATE_READY".equals(mBoardState) &&
                    !"BOARD_STATE_UPTODATE".equals(mBoardState)) {
                if ("MEET_STATE_UPTODATE".equals(mBoardState)) {
                    if (null != sessionListener) {
                        sessionListener.onSessionReady();
                    }
                }
            }
        } else if (dataResp.hasKey("event")) {
            // Events are handled one at a time in the order the server lists them, so one payload
            // can call several listeners in turn.
            for (JsonResponseData eventData : dataResp.datasWithKey("event")) {

                String eventName = eventData.stringValueWithKey("name");
                Log.d(TAG, "onSubscribed eventName= " + eventName + " this=" + this);

                // eventName must not be null, because a switch on a null String throws
                // NullPointerException. Names that match no case fall to the empty default and are
                // ignored.
                switch (eventName) {
                    case "MEET_ENDED":
                        if (null != sessionListener) {
                            sessionListener.onSessionEnded();
                        }
                        break;
                    case "MEET_EXPIRED":
                        if (null != sessionListener) {
                            sessionListener.onSessionExpired();
                        }
                        break;
                    case "MEET_ELAPSED_TIME":
                        // Read as an int and widened to long by the listener method's parameter.
                        int elapsedTime = eventData.intValueWithKey("elapsed_time");
                        if (null != sessionListener) {
                            sessionListener.onSessionTimeEasped(elapsedTime);
                        }
                        break;
                    case "MEET_AUDIO_CONF_UPDATED":
                        if (null != voiceListener) {
                            voiceListener.onAudioConfUpdated();
                        }
                        break;
                    // Also signals a session update so that session-level observers learn a
                    // conference component began; the voice listener is called first.
                    case "MEET_AUDIO_CONF_STARTED":
                        if (null != voiceListener) {
                            voiceListener.onAudioConfStarted();
                        }
                        if (null != sessionListener) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_ENDED":
                        if (null != voiceListener) {
                            voiceListener.onAudioConfEnded();
                        }
                        break;
                    case "MEET_AUDIO_MUTED_BY_HOST":
                        if (null != voiceListener) {
                            voiceListener.onAudioMutedByHost();
                        }
                        break;
                    case "MEET_AUDIO_UNMUTED_BY_HOST":
                        if (null != voiceListener) {
                            voiceListener.onAudioUnmutedByHost();
                        }
                        break;
                    // As with the audio and screen-share starts, the session listener also gets
                    // onSessionUpdated after the component-specific call.
                    case "MEET_VIDEO_CONF_STARTED":
                        if (null != videoListener) {
                            videoListener.onVideoConfStarted();
                        }
                        if (null != sessionListener) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_VIDEO_CONF_ENDED":
                        if (null != videoListener) {
                            videoListener.onVideoConfEnded();
                        }
                        break;
                    case "MEET_VIDEO_CONF_UPDATED":
                        if (null != videoListener) {
                            videoListener.onVideoConfUpdated();
                        }
                        break;
                    case "MEET_DISCONNECTED":
                        if (null != connectionListener) {
                            connectionListener.onDisconnected();
                        }
                        break;
                    case "MEET_RECONNECTED":
                        if (null != connectionListener) {
                            connectionListener.onReconnected();
                        }
                        break;
                    case "MEET_TIMEOUT":
                        if (null != connectionListener) {
                            connectionListener.onReconnectingTimeout();
                        }
                        break;
                    case "MEET_PRESENTER_CHANGED":
                        if (null != sessionListener) {
                            sessionListener.onPresenterChange();
                        }
                        break;
                    case "MEET_HOST_CHANGED":
                        if (null != sessionListener) {
                            sessionListener.onHostChange();
                        }
                        break;
                    case "MEET_DS_STATUS_UPDATED":
                        if (null != screenShareListener) {
                            // The status is read as a long and cast to int before matching. For
                            // example, 25 calls onScreenShareResumed, 30 falls through to the
                            // empty default, and an unknown value such as 40 does nothing.
                            int iStatus = (int) eventData.longValueWithKey("status");
                            String pageId = eventData.stringValueWithKey("page_id");
                            switch (iStatus) {
                                case SCREEN_SHARE_STARTED:
                                    screenShareListener.onScreenShareStarted(pageId);
                                    break;
                                case SCREEN_SHARE_STOPPED:
                                    screenShareListener.onScreenShareStopped(pageId);
                                    break;
                                case SCREEN_SHARE_PAUSED:
                                    screenShareListener.onScreenSharePaused();
                                    break;
                                case SCREEN_SHARE_RESUMED:
                                    screenShareListener.onScreenShareResumed();
                                    break;
                                case SCREEN_SHARE_REMOTE_CONTROL:
                                default:
                            }
                        }
                        break;
                    // Calls the screen-share listener, then the session listener, as with the
                    // other conference-start events.
                    case "MEET_DS_CONF_STARTED":
                        if (null != screenShareListener) {
                            screenShareListener.onScreenShareConfStarted();
                        }
                        if (null != sessionListener) {
                            sessionListener.onSessionUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_ENDED":
                        if (null != screenShareListener) {
                            screenShareListener.onScreenShareConfEnded();
                        }
                        break;
                    case "MEET_DS_CONF_UPDATED":
                        if (null != screenShareListener) {
                            screenShareListener.onScreenShareConfUpdated();
                        }
                        break;
                    case "MEET_PAGE_SHARING_SWITCHED":
                        if (null != documentShareListener) {
                            documentShareListener.onPageSharingSwitched();
                        }
                        break;
                    case "MEET_PAGE_SHARING_STOPPED":
                        if (null != documentShareListener) {
                            documentShareListener.onPageSharingStopped();
                        }
                        // Stopping page sharing also ends any screen share view
                        if (null != screenShareListener) {
                            // Passes null as the page id, because this event's page_id field is
                            // not read.
                            screenShareListener.onScreenShareStopped(null);
                        }
                        break;
                    case "MEET_LOCK_STATUS_CHANGED":
                        if (null != sessionListener) {
                            sessionListener.onSessionLockStateChange();
                        }
                        break;
                    case "MEET_RECORDING_UPDATE":
                        // The status is read even when no record listener is set, and it is passed
                        // on unchanged as the new recording state.
                        int status = eventData.intValueWithKey("status");
                        if (null != recordListener) {
                            recordListener.onRecordStateChanged(status);
                        }
                        break;
                    // Braces give each case its own scope, so the local pageId can be declared
                    // again in the laser-pointer cases.
                    case "MEET_VIDEO_STATUS_UPDATE": {
                        if (documentShareListener != null) {
                            String pageId = eventData.stringValueWithKey("page_id");
                            int playStatus = eventData.intValueWithKey("status");
                            long timestamp = eventData.longValueWithKey("timestamp");
                            documentShareListener.onVideoStatusUpdate(pageId, playStatus, timestamp);
                        }
                    }
                    break;
                    case "MEET_LASER_POINT_MOVED": {
                        if (documentShareListener != null) {
                            String pageId = eventData.stringValueWithKey("page_id");
                            // Coordinates are passed on exactly as the server sends them, with no
                            // scaling or range check.
                            long px = eventData.longValueWithKey("laser_px");
                            long py = eventData.longValueWithKey("laser_py");
                            documentShareListener.onLaserPointerMoved(pageId, px, py);
                        }
                    }
                    break;
                    case "MEET_LASER_POINT_CLEARED": {
                        if (documentShareListener != null) {
                            String pageId = eventData.stringValueWithKey("page_id");
                            documentShareListener.onLaserPointerCleared(pageId);
                        }
                    }
                    break;
                    default:

                }
            }
        }
    }

    /**
     * An interface for handling the event about audio conference.
     */
    public interface OnVoiceEventListener {

        /**
         * Called for MEET_AUDIO_CONF_UPDATED events, with no detail of what changed.
         */
        void onAudioConfUpdated();

        /**
         * Called when the audio conference is started.
         */
        void onAudioConfStarted();

        /**
         * Called when the current conference call is ended.
         */
        void onAudioConfEnded();

        /**
         * Called when host mutes the participant.
         */
        void onAudioMutedByHost();

        /**
         * Called when host unmutes the participant.
         */
        void onAudioUnmutedByHost();
    }

    /**
     * An interface for handling the event about video conference.
     */
    public interface OnVideoEventListener {
        /**
         * Called when the video conference is started successfully.
         */
        void onVideoConfStarted();

        /**
         * Called when the video conference is ended.
         */
        void onVideoConfEnded();

        /**
         * Called when the video conference is updated.
         */
        void onVideoConfUpdated();
    }

    /**
     * An interface for handling the event about connection status.
     */
    public interface OnConnectionEventListener {

        /**
         * Called when the current conference call is disconnected.
         */
        void onDisconnected();

        /**
         * Called when the conference call is reconnected successfully.
         */
        void onReconnected();

        /**
         * Called when reconnecting operation is timeout.
         */
        void onReconnectingTimeout();
    }

    /**
     * An interface for handling the event about screen share conference.
     */
    public interface OnScreenShareEventListener {
        /**
         * Called when the screen share is started.
         */
        void onScreenShareStarted(String pageID);

        /**
         * Called when the screen share is stopped.
         */
        void onScreenShareStopped(String pageID);

        /**
         * Called when the screen share conference is started.
         */
        void onScreenShareConfStarted();

        /**
         * Called when the screen share conference is ended.
         */
        void onScreenShareConfEnded();

        /**
         * Called when the screen share conference is updated.
         */
        void onScreenShareConfUpdated();

        /**
         * Called when the screen share is paused.
         */
        void onScreenSharePaused();

        /**
         * Called when the screen share is resumed.
         */
        void onScreenShareResumed();
    }

    /**
     * An interface for handling the event about recording.
     */
    public interface OnRecordEventListener {
        /**
         * Gets called when the recording state is changed.
         *
         * @param state The new recording state.
         */
        void onRecordStateChanged(int state);
    }

    /**
     * An interface for handling the event about meeting.
     */
    public interface OnSessionEventListener {
        /**
         * Called when the session data is ready.
         */
        void onSessionReady();

        /**
         * Called when the session is updated.
         */
        void onSessionUpdated();

        /**
         * Called when the session is ended.
         */
        void onSessionEnded();

        /**
         * Called when the host of the current session is changed.
         */
        void onHostChange();

        /**
         * Called when a new presenter is assigned for the current session.
         */
        void onPresenterChange();

        /**
         * Called when the lock state of the session is changed(lock or unlock).
         */
        void onSessionLockStateChange();

        /**
         * Called when the elapsed time of the current session is reported.
         *
         * @param elapsedTime The current meet elapsed time.
         */
        void onSessionTimeEasped(long elapsedTime);

        /**
         * Called when the current session has expired.
         */
        void onSessionExpired();
    }

    /**
     * Receives page-sharing, shared-video playback and laser-pointer events, all routed from
     * handleSubscribedData.
     */
    public interface OnDocumentShareEventListener {

        /**
         * Called for MEET_PAGE_SHARING_SWITCHED; the new page is not passed in.
         */
        void onPageSharingSwitched();

        /**
         * Called for MEET_PAGE_SHARING_STOPPED, just before the screen-share listener gets
         * onScreenShareStopped(null).
         */
        void onPageSharingStopped();

        /**
         * pageId, playStatus and timestamp are the event's page_id, status and timestamp fields,
         * passed on unchanged.
         */
        void onVideoStatusUpdate(String pageId, int playStatus, long timestamp);

        /**
         * px and py are the event's laser_px and laser_py values.
         */
        void onLaserPointerMoved(String pageId, long px, long py);

        /**
         * Called for MEET_LASER_POINT_CLEARED with that event's page_id.
         */
        void onLaserPointerCleared(String pageId);

    }

    /**
     * Lets one object handle five event groups; it must still be passed to each matching setter.
     * Screen-share and recording events are not included.
     */
    public interface OnAllSessionEventsListener extends OnSessionEventListener, OnVoiceEventListener, OnVideoEventListener, OnDocumentShareEventListener, OnConnectionEventListener {
    }
}
