package com.belrazo.meetsdk;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Entry point for a meeting session. initialize must finish before any static join call. After
 * that, an instance gives access to chat, audio, video, screen share, file presenting and
 * CoBrowse, each through its own provider delivered by callback.
 */
public abstract class MxSession {

    /**
     * Set to true only after MxSessionManager.initialize returns without throwing. Nothing in this
     * class resets it.
     */
    private static boolean initialized = false;

    public enum RecordingStatus {
        None,
        Started,
        Paused
    }

    /**
     * A enum-style class, which is used as the component type from #OnSessionEventListener
     */
    public enum ComponentType {
        Chat,
        Audio,
        Video,
        ScreenShare,
        FilePresenting,
        CoBrowse,
    }

    /**
     * This class indicates a ghost session which in the background and can resume as the main session instantly. It records the role for the current user (host/attendee),
     * the time it was enqueued and the session's ID, which can be used for the key when inserting into the ghost session pool
     */
    public static class GhostSession {
        /**
         * Public mutable fields. Callers that keep instances in a pool key them by role and
         * session id.
         */
        public boolean mIsHost;
        public long mEnqueueTime;
        public String mSessionId;

        public GhostSession(boolean isHost, long timeStamp, String sessionId) {
            mIsHost = isHost;
            mEnqueueTime = timeStamp;
            mSessionId = sessionId;
        }

        /**
         * Two ghost sessions are equal when their role and session id match. The enqueue time
         * plays no part in equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (mIsHost != that.mIsHost) return false;
            // Two null session ids compare equal.
            return mSessionId != null ? mSessionId.equals(that.mSessionId) : that.mSessionId == null;
        }

        @Override
        public int hashCode() {
            int result = (mIsHost ? 1 : 0);
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + mIsHost +
                    ", mEnqueueTime=" + mEnqueueTime +
                    ", mSessionId='" + mSessionId + '\'' +
                    '}';
        }
    }

    /**
     * All callbacks receive the session they belong to, so one listener can serve several
     * sessions. Participant events also fire for the current user.
     */
    public interface OnSessionEventListener {
        /**
         * a callback when I am kicked out of a session by the host
         *
         * @param session My MXMeetSession object
         */
        void onSessionEnded(MxSession session);

        /**
         * When network fails, SDK will reconnect to meet server automatically.
         * This callback indicates network fails and reconnect is starting.
         *
         * @param session
         */
        void onSessionStartReconnecting(MxSession session);

        /**
         * This callback indicates reconnecting is successful.
         *
         * @param session
         */
        void onSessionReconnected(MxSession session);

        /**
         * This callback indicates reconnecting is failed.
         *
         * @param session
         */
        void onSessionReconnectTimeout(MxSession session);

        /**
         * a callback when a new participant(including myself) is in. redraw participant list for this participant
         *
         * @param session     My MXMeetSession object
         * @param participant the new participant object
         */
        void onParticipantJoined(MxSession session, Participant participant);

        /**
         * a callback when a participant(including myself) is out. redraw participant list for this participant
         *
         * @param session     My MXMeetSession object
         * @param participant the leaving participant object
         */
        void onParticipantLeft(MxSession session, Participant participant);

        /**
         * a callback when some status is updated of a participant(including myself). have to repaint the row by this participant
         *
         * @param session     My MXMeetSession object
         * @param participant the participant object
         */
        void onParticipantUpdated(MxSession session, Participant participant);

        /**
         * a callback when session recording status is updated
         *
         * @param session         My MXMeetSession object
         * @param recordingStatus The current session recording status
         */
        void onRecordingStatusChanged(MxSession session, RecordingStatus recordingStatus);

        /**
         * a callback when other voip component start, such as screen-share, file-cast, so client apps can update UI accordingly
         *
         * @param session       My MXMeetSession object
         * @param componentType types of MXCyberCafeCompType
         */

        void onComponentStarted(MxSession session, MxSession.ComponentType componentType);

        /**
         * a callback when other voip component stop, such as screen-share, file-cast, so client apps can update UI accordingly
         *
         * @param session       My MXMeetSession object
         * @param componentType types of MXCyberCafeCompType
         */
        void onComponentStopped(MxSession session, MxSession.ComponentType componentType);


        /**
         * The callback of the event that the session is locked/unlocked, e.g. some participant is locked/unlocked
         *
         * @param locked locked status
         */
        void onSessionLockStateChange(final boolean locked);
    }

    /**
     * Join a MXMeetSession by an access token for login user
     *
     * @param sessionID   the session id for join
     * @param accessToken access token for login user
     * @param listener    The specified session event listener.
     * @param callback    The callback notifier. If session created locally, then pass a callback
     * @return void
     * @fn init otherwise if session receive from push, don't pass no notifier
     */
    public static void joinSessionWithAccessToken(String sessionID, String userID, String accessToken, OnSessionEventListener listener, ApiCallback<MxSession> callback) throws Exception {

        // A missing initialize is reported ahead of a missing listener or callback. Both cases
        // throw a plain Exception before the session manager is reached.
        if (!initialized || listener == null || callback == null) {
            if (!initialized)
                throw new Exception("MxSession.Initialize must be called firstly");
            else
                throw new Exception("listener/callback is required!");
        }
        // The thread check runs only after the argument checks, so argument errors surface first
        // on any thread.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinSessionWithAccessToken(sessionID, userID, accessToken, listener, callback);
    }

    /**
     * Join a MXMeetSession as an anonymous user
     *
     * @param sessionID   the session id for join
     * @param listener    The specified session event listener.
     * @param callback    The callback notifier. If session created locally, then pass a callback
     * @return void
     * @fn init otherwise if session receive from push, don't pass no notifier
     */
    public static void joinSessionAsAnonymousUser(String sessionID, String name, OnSessionEventListener listener, ApiCallback<MxSession> callback) throws Exception {

        // Same precondition order as joinSessionWithAccessToken. The name is passed through
        // unchecked.
        if (!initialized || listener == null || callback == null) {
            if (!initialized)
                throw new Exception("MxSession.Initialize must be called firstly");
            else
                throw new Exception("listener/callback is required!");
        }
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinSessionAsAnonymousUser(sessionID, name, listener, callback);
    }

    /**
     * Join a MXMeetSession with a unique id
     *
     * @param sessionID   the session id for join
     * @param listener    The specified session event listener.
     * @param callback    The callback notifier.
     */
    public static void joinSessionWithUniqueId(String sessionID, String uniqueId, String orgId, String firstName, String lastName, String accessToken, OnSessionEventListener listener, ApiCallback<MxSession> callback) throws Exception {

        // Same precondition order as the other join calls. uniqueId, orgId, names and token are
        // passed through unchecked.
        if (!initialized || listener == null || callback == null) {
            if (!initialized)
                throw new Exception("MxSession.Initialize must be called firstly");
            else
                throw new Exception("listener/callback is required!");
        }
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinWithUniqueId(sessionID, uniqueId, orgId, firstName, lastName, accessToken, listener, callback);
    }

    /**
     * Installs l directly in com.belrazo.util.Log. Passing null clears any logger set earlier,
     * including one set by setLoggerListener.
     */
    public static void setLogger(Logger l) {
        Log.setLogger(l);
    }

    /**
     * A null listener clears the logger. Otherwise an adapter is installed that forwards only the
     * two-argument d, i, e and w calls to l. Verbose messages, and every overload that carries a
     * Throwable, are dropped completely, message included.
     */
    public static void setLoggerListener(final LoggerListener l) {
        if (l == null) {
            Log.setLogger(null);
        } else {
            Log.setLogger(new Logger() {
                // Verbose output is discarded in both forms.
                @Override
                public void v(String tag, String msg) {

                }

                @Override
                public void v(String tag, String msg, Throwable tr) {

                }

                @Override
                public void d(String tag, String msg) {
                    l.d(tag, msg);
                }

                // The Throwable overloads discard the message as well as the throwable.
                @Override
                public void d(String tag, String msg, Throwable tr) {

                }

                @Override
                public void i(String tag, String msg) {
                        l.i(tag, msg);
                }

                @Override
                public void i(String tag, String msg, Throwable tr) {

                }

                @Override
                public void e(String tag, String msg) {
                    l.e(tag, msg);
                }

                @Override
                public void e(String tag, String msg, Throwable tr) {

                }

                @Override
                public void w(String tag, String msg) {
                        l.w(tag, msg);
                }

                @Override
                public void w(String tag, String msg, Throwable tr) {

                }
            });
        }
    }

    /**
     * Initialize SDK.
     *
     * @param context The context object corresponding to your activity, always pass application context.
     *                Must not be null, otherwise exception thrown
     * @fn initialize
     */
    public static void initialize(Application context) throws Exception {
        // The thread check comes first, so a failing call leaves initialized false.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().initialize(context);
        // Set only on success, so join calls keep throwing until an initialize call completes.
        // Calling initialize again repeats the manager's initialisation.
        initialized = true;
    }

    /**
     * Get current user's display in the current session.
     *
     * @return return current user's display in the current session
     * @fn getMyself
     */
    public abstract Participant getMyself();


    /**
     * Get list of current participant
     *
     * @return return this meeting's participant list
     * @fn getParticipants
     */

    public abstract List<Participant> getParticipants();

    /**
     * Check if the host have enabled a type of Component(including document cast, screen share)
     *
     * @param type types of MXCyberCafeCompType
     * @return If the CompType is enabled, return true. Otherwise, return false
     * @fn isComponentStarted
     */
    public abstract boolean isComponentStarted(MxSession.ComponentType type);

    /**
     * set a participant's UI tag
     *
     * @param participant The participant need to set the tag
     * @param tag         The tag nums
     */

    public abstract void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback);

    /**
     * force to end a current Meet Session. this can only operate by
     * Host, and pay attention to callback
     *
     * @param callback
     * @fn forceEndSession
     */
    public abstract void forceEndSession(@NonNull ApiCallback<Void> callback);

    /**
     * Leave current session. ( this user is unjoined) If it is instanced from
     * push, should remove itself from the in-meet list ASAP. (see the host can
     * immediately invite the corresponding user after receiving the notify) If
     * it is instanced from a call, it is likely to reuse this instanced object
     * to rejoin on second join.
     *
     * @param callback
     * @fn quitSession
     */
    public abstract void quitSession(ApiCallback<Void> callback);

    /**
     * start session recording. After recording started, call onRecordingStatusChanged.
     *
     * @param callback
     * @fn startRecording
     */
    public abstract void startRecording(ApiCallback<String> callback);

    /**
     * resume a paused recording session. After resuming success, call onRecordingStatusChanged with status change to RecordingStatus.RECORDING_STATUS_STARTED
     *
     * @param callback
     * @fn resumeRecording
     */
    public abstract void resumeRecording(ApiCallback<Void> callback);

    /**
     * pause a started session recording.
     */
    public abstract void pauseRecording(ApiCallback<Void> callback);

    /**
     * Takes Participant objects, not ids. The callback must be non-null.
     */
    public abstract void mutePeers(List<Participant> peerIds, @NonNull ApiCallback<Void> callback);

    public abstract void unmutePeers(List<Participant> peerIds, @NonNull ApiCallback<Void> callback);

    public abstract void muteAllPeers(@NonNull ApiCallback<Void> callback);

    public abstract RecordingStatus getRecordingStatus();

    /**
     * Unlike the static join calls, nothing here marks the listener as required.
     */
    public abstract void joinChat(final ChatProvider.OnChatEventListener listener, @NonNull ApiCallback<ChatProvider> callback) throws Exception;

    /**
     * Start to receive and send audio via Voip
     *
     * @param enableMuteOnStart   -- If do mute the audio. When you enter the meet room, whether do mute on your audio
     * @param listener           -- It used to listen for the Speaker update events
     * @param callback            -- The callback of VoipProvider
     * @exception Exception
     */
    public abstract void joinAudioWithVoip(final boolean enableMuteOnStart, final VoipProvider.OnVoipEventListener listener, @NonNull ApiCallback<VoipProvider> callback) throws Exception;

    /**
     * Start to receive and send video in current session
     *
     * @param listener           -- It used to listen voip events.
     * @param callback             -- result callback, you can obtain {@link VideoProvider} from {@link ApiResult}
     * @exception Exception
     */
    public abstract void joinVideo(final VideoProvider.OnVideoEventListener listener, @NonNull ApiCallback<VideoProvider> callback) throws Exception;

    /**
     * Get the version.
     *
     * @return Return the version
     */
    public abstract String getVersion();
    /**
     * Return current session ID. SDK will assign one session id to each meeting session.
     * As a client, you need to do the following two things (1) Propagate the same session id across all participants. (2) Pass the session id into MXMeetSession::Initialize when joining room.
     * <p>
     * If you create this session for share-session purpose, we still recommend you propagate this session-id across all the participants (including yourself).
     * We recommended you keep this session ID across multiple binders. (It could be websocket server impl related.)
     *
     * @return return current session ID
     */
    public abstract String getSessionId();

    /**
     * sharing screen on android device
     *
     * @param source the first parameter of system callback onActivityResult, it's a MediaProjectionManager instance or content uri
     *@param listener     {@link ScreenShareProvider.OnScreenShareEventListener} object you implement to trigger when callback is notified
     * @param callback receives a {@link ScreenShareProvider} object
     */
    public abstract void startScreenShare(final Object source,@NonNull final ScreenShareProvider.OnScreenShareEventListener listener, @NonNull ApiCallback<ScreenShareProvider> callback) throws Exception;

    /**
     * join screen sharing if there is one other is sharing
     *
     * @param listener     {@link ScreenShareProvider.OnScreenShareEventListener} object you implement to trigger when callback is notified
     * @param callback receives a {@link ScreenShareProvider} object
     */
    public abstract void joinScreenShare( final ScreenShareProvider.OnScreenShareEventListener listener, @NonNull ApiCallback<ScreenShareProvider> callback) throws Exception;

    /**
     * start file presenting, every session can have 1 active file presenting.
     *
     * @param listener the listener of status events.
     * @param callback receives the file presenting provider.
     */
    public abstract void joinFilePresenting(final FilePresentingProvider.OnFilePresentingEventListener listener, @NonNull ApiCallback<FilePresentingProvider> callback) throws Exception;

    /**
     * Join the co-browse from another participant.
     * Text: action text,e.g "create a co-browse view in meet session"
     *
     * @param config The config to join for co-browse
     */
    public abstract void joinCoBrowse(@NonNull final CoBrowseProvider.Config config,
                                      @NonNull CoBrowseProvider.OnConnectionListener listener,
                                      @NonNull ApiCallback<CoBrowseProvider> callback) throws Exception;

    /**
     * Start to create a new co-browse
     * Text: action text,e.g "create a co-browse view in meet session"
     *
     * @param config The config to start for co-browse
     */
    public abstract void startCoBrowse(@NonNull final CoBrowseProvider.Config config,
                                       @NonNull CoBrowseProvider.OnConnectionListener listener,
                                       @NonNull ApiCallback<CoBrowseProvider> callback) throws Exception;

    /**
     * Return the actual telephony call-in numbers. Return empty list if no phone number returned from server.
     * @return list of {@Link PhoneNumberInfo}.
     */
    public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();

}
