/*
 * Declares what a live meeting session provider offers: joining with a SessionConfig or the richer
 * MxSessionConfig, host and presenter roles, shared pages and files, conference readiness and
 * recording state. Nested types carry the join settings, map numeric status codes to enums and
 * define listeners for session timing, role changes and the end of a session. The only logic held
 * here is in the config constructors, their toString methods and the code lookups.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;

import java.util.List;
import java.util.Map;

public interface MxSessionProvider {
    /**
     * Basic join settings; toString leaves out password.
     */
    public class SessionConfig {
        public String topic;
        public String sessionId;
        public boolean autoRecordEnabled;
        public String password;

        @Override
        public String toString() {
            return "SessionConfig{" +
                    "topic='" + topic + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", autoRecordEnabled=" + autoRecordEnabled +
                    '}';
        }
    }

    /**
     * Adds user identity, binder ids and video and recording flags to the basic settings; its
     * toString also leaves out password.
     */
    public class MxSessionConfig extends SessionConfig {
        public String username;
        public String email;
        /**
         * Declares its own password, which hides SessionConfig.password; code holding a
         * SessionConfig-typed reference reads the inherited field, not this one.
         */
        public String password;
        public String originalBinderId;
        public String meetBinderId;
        public boolean isUCCall;
        public boolean isAudioCall;
        public UserBinder personalRoom;
        public boolean isVideoDisabled;
        public boolean allVideoOn;
        public boolean hostVideoOn;
        public boolean participantVideoOn;
        public boolean hostMuteParticipantOn;
        public boolean hideRecordingCtrl;
        public boolean isRestart;

        @Override
        public String toString() {
            return "MxSessionConfig{" +
                    "topic='" + topic + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", autoRecordEnabled=" + autoRecordEnabled +
                    ", username='" + username + '\'' +
                    ", email='" + email + '\'' +
                    ", originalBinderId='" + originalBinderId + '\'' +
                    ", meetBinderId='" + meetBinderId + '\'' +
                    ", isUCCall=" + isUCCall +
                    ", isAudioCall=" + isAudioCall +
                    ", personalRoom=" + personalRoom +
                    ", isVideoDisabled=" + isVideoDisabled +
                    ", allVideoOn=" + allVideoOn +
                    ", hostVideoOn=" + hostVideoOn +
                    ", participantVideoOn=" + participantVideoOn +
                    ", hostMuteParticipantOn=" + hostMuteParticipantOn +
                    ", hideRecordingCtrl=" + hideRecordingCtrl +
                    ", isRestart=" + isRestart +
                    '}';
        }

        /**
         * Copies topic, session id, password and auto-record from the basic config and sets both
         * binder ids to empty strings rather than null; every other field keeps its Java default,
         * false or null.
         */
        public MxSessionConfig(SessionConfig sessionConfig) {
            this.autoRecordEnabled = sessionConfig.autoRecordEnabled;
            this.sessionId = sessionConfig.sessionId;
            this.password = sessionConfig.password;
            this.topic = sessionConfig.topic;
            this.originalBinderId = "";
            this.meetBinderId = "";
        }

        /**
         * Leaves every field at its default, so both binder ids are null here, unlike the copying
         * constructor.
         */
        public MxSessionConfig() {

        }
    }

    public enum MXVideoStatus{
        VIDEO_ON("1"),
        VIDEO_OFF("0");

        final String code;
        MXVideoStatus(String code){
            this.code = code;
        }

        public String value(){
            return this.code;
        }

        /**
         * Matches the decimal text of status against each code: valueOf(1) gives VIDEO_ON, while 0
         * and any other number such as 2 or -1 give VIDEO_OFF. This int overload sits beside the
         * enum's built-in valueOf(String).
         */
        public static MXVideoStatus valueOf(int status){
            for (MXVideoStatus item : MXVideoStatus.values()) {
                if (item.value().equals(String.valueOf(status))) {
                    return item;
                }
            }
            return VIDEO_OFF;
        }
    }

    public enum MxRecordingStatus {
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);

        final int code;

        MxRecordingStatus(int code) {
            this.code = code;
        }

        public int value() {
            return this.code;
        }

        /**
         * Looks up by exact code: 20 gives PAUSED, while a value between codes such as 15, or a
         * negative one, falls back to STOPPED.
         */
        public static MxRecordingStatus valueOf(int status) {
            for (MxRecordingStatus item : MxRecordingStatus.values()) {
                if (item.value() == status) {
                    return item;
                }
            }
            return STOPPED;
        }
    }

    public interface MxSessionEventListener {
        void onSessionExpired(MxSession session);

        void onSessionTimeElapsed(MxSession session, long timeLeft);

        void onSessionUpToDate(MxSession session);
    }

    public interface OnRosterRoleChangedListener {
        void onHostChanged();

        void onPresenterChanged();
    }

    void cleanup();

    void IsSameUser(SessionRoster sessionRoster, SessionRoster host, final Interactor.Callback<Void> callback);

    List<EntityBase> getAllPages();

    boolean isAudioConfReady();

    boolean isScreenShareConfReady();

    boolean isVideoConfReady();

    void reclaimHost(ApiCallback<Void> callback);

    void setSessionValid(boolean isValid);

    void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener);

    boolean isFilePresenting();

    MxRecordingStatus getMxRecordingStatus();

    void setMxSessionEventListener(MxSessionEventListener mxSessionEventListener);

    String getSessionTopic();

    boolean isFlexible();

    void postServerLog(String action, String params);

    boolean isHost();

    boolean isPresenter();

    boolean isAttendee();

    void setHostTo(Participant participant);

    void setPresenterTo(Participant participant);

    SessionRoster getPresenter();

    List<BinderFile> getAllFiles();

    boolean isOtherVideoStarted();

    boolean isScreenSharing();

    boolean hasFilesToSave();

    BinderObject getBinderObject();

    UserBinder getUserBinder();

    BinderPage getSharingPage();

    Bitmap getMonitorBitmap();

    LiveSessionInteractor getLiveSessionInteractor();

    void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener lifeCycleEventListener);

    /**
     * The two overloads are chosen by static type at compile time, so an MxSessionConfig passed
     * through a SessionConfig variable reaches this first one.
     */
    void joinSession(SessionConfig sessionConfig, final ApiCallback<String> callback, final MxSession.OnSessionEventListener eventListener);

    void joinSession(MxSessionConfig config, final ApiCallback<String> callback, final MxSession.OnSessionEventListener eventListener);

    void inviteToMeet(List<String> emails, List<String> phones, List<String> userIds, List<String> groups,
                      List<String> message, Map<String, List<String>> body, String from, ApiCallback<Void> callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    public interface OnLifeCycleEventListener {
        void onSessionEnded();

        void onSessionEndFailed(final MxSession.GhostSession ghostSession, final int errorCode, final String errorMsg);
    }
}
