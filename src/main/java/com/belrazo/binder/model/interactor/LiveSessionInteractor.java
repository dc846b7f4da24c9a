package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import java.util.List;
import java.util.Map;

/**
 * Contract for one live meet: starting or joining, roles, sharing, files and roster. Asynchronous
 * actions report through Interactor.Callback; the getters report current state with no callback.
 */
public interface LiveSessionInteractor extends Interactor {

    /**
     * Session-wide events. Disconnection, reconnection and reconnect timeout arrive here as
     * session events, together with recording state.
     */
    interface OnLiveSessionEventListener {

        void onSessionReady(String skey);

        void onSessionUpdated();

        void onSessionEnded();

        void onSessionExpired();

        void onSessionLockStateChange();

        void onSessionDisconnected();

        void onSessionReconnected();

        void onSessionReconnectingTimeout();

        void onSessionTimeElapsed(long time);

        void onSessionRecordStateChanged(int state);
    }

    /**
     * An interface for handling the event about roster change.
     */
    interface OnSessionRosterEventsListener {
        /**
         * Called when a new user join the meet.
         *
         * @param roster The new roster instance.
         */
        void onRosterEnter(Participant roster);

        /**
         * Called when an user left the meet.
         *
         * @param roster The leaving roster instance.
         */
        void onRosterLeft(Participant roster);

        /**
         * Called when the roster's properties are changed.
         *
         * @param roster The changed roster instance.
         */
        void onRosterUpdate(Participant roster);

        /**
         * Called when the presenter is changed.
         */
        void onPresenterChanged();

        /**
         * Called when the host is changed.
         */
        void onHostChanged();
    }

    /**
     * An interface for handling the event about live session component
     */
    interface ComponentStatusListener {
        /**
         * Gets called when a live session component is started.
         */
        void onComponentStarted(MxSession.ComponentType component);

        /**
         * Gets called when a live session component is stopped.
         */
        void onComponentStopped(MxSession.ComponentType component);
    }

    /**
     * Carries the answer about saving the meet files. notifySaveMeetFilesHandler takes the same
     * flag.
     */
    interface SaveMeetFilesHandler {
        void handle(boolean bConfirmed);
    }

    interface OnSaveMeetFilesListener {
        /**
         * The handler is passed along with the meet key so that the answer can be given later,
         * outside this call.
         */
        void onSaveMeetFiles(String meetKey, SaveMeetFilesHandler handler);
    }

    /**
     * Page events carry lists, so one notification can cover several pages.
     */
    interface OnFilePageEventListener {

        void onFileCreated(BinderFile file);

        void onFileDeleted(BinderFile file);

        void onFileUpdated(BinderFile file);

        void onFileConvertFailed(BinderFile file);

        void onPageCreated(List<BinderPage> pages);

        void onPageDeleted(List<BinderPage> pages);

    }

    void init(MxBinderSdk sdk, OnLiveSessionEventListener sessionListener, OnSessionRosterEventsListener rosterListener);

    void startMeet(MxSessionProvider.MxSessionConfig config, Callback<String> callback);

    /**
     * Joins from plain strings. LiveSessionInteractorImpl also joins from a prepared JsonRequest,
     * which QueryMeetCallback uses.
     */
    void joinMeet(String meetKey, String session, String binderId, String displayName, Callback<String> callback);

    void leaveMeet(Callback<Boolean> callback);

    void endMeet(Callback<Boolean> callback);

    void lockMeet(Callback<Void> callback);

    void unlockMeet(Callback<Void> callback);

    void setSaveMeetFilesListener(OnSaveMeetFilesListener listener);

    void notifySaveMeetFilesHandler(boolean bConfirmed);

    void switchToMeet(Callback<Void> callback);

    void switchToPage(String pageId, Callback<Void> callback);

    void stopPageSharing(Callback<Void> callback);

    void stopScreenSharing(Callback<Void> callback);

    void setPresenterTo(Participant participant, Callback<Boolean> callback);

    void setPresenterToSelf(boolean present, Callback<Boolean> callback);

    void setHostTo(Participant host, Callback<Boolean> callback);

    /**
     * Reclaim host operator.
     *
     * @param callback callback the truth of self.
     */
    void reclaimHost(Callback<Boolean> callback);

    /**
     * promise is an ordinary Callback, whatever its name.
     */
    void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, Callback<Void> promise);

    void addOnFilePageEventListener(OnFilePageEventListener listener);

    void removeOnFilePageEventListener(OnFilePageEventListener listener);

    void setOnComponentStatusListener(ComponentStatusListener listener);

    /**
     * fetch all pages
     */
    void retrievePages(Callback<List<EntityBase>> callback);

    void setVideoStatus(String pageId, int playStatus, long timestamp, Callback<Void> callback);

    /**
     * Each list holds one kind of invitee. data and message go with the invitation.
     */
    void inviteToMeet(List<String> emails, List<String> mobile_numbers, List<String> contacts, List<String> users, List<String> federated_users, Map<String, List<String>> data, String message, Callback<Void> callback);
    String getSessionKey();
    String getSessionTopic();

    boolean isUCMeet();

    /**
     * Delete dedicated files.
     *
     * @param files            : A list of dedicated files.
     * @param completionHandler: Command request completion.
     */
    void deleteFiles(List<BinderFile> files, Callback<Void> completionHandler);

    /**
     * Delete all files in meet.
     *
     * @param completionHandler: Command request completion.
     */
    void deleteAllFiles(Callback<Void> completionHandler);

    /**
     * Ask recording url from server.
     *
     * @param completionHandler: the completionHandler will contain a url.
     */
    void fetchRecordingUrl(Callback<String> completionHandler);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback onRequestPublicViewUrlCallback);
    boolean isMeetEndPassively();

    // Meet retrieve interface start
    BinderObject getBinderObject();

    String getBinderId();

    BinderPage getPageById(String pageId);

    BinderPage getLastSharedPage();

    List<EntityBase> getAllPages();

    List<BinderFile> getAllFiles();

    UserBinder getUserBinder();
    // Meet retrieve interface end

    boolean isMeetLocked();

    List<Participant> getParticipants();

    Participant getParticipantByRosterId(String rosterID);

    Participant getParticipantBySSRC(long ssrc);

    BinderPage getSharingPage();

    /**
     * Check whether chat is started for this meet.
     *
     * @return True if chat is already started, otherwise return false.
     */
    boolean isChatStarted();

    /**
     * Check whether there is already audio conference started for this meet.
     *
     * @return True if audio conference is already started, otherwise return false.
     */
    boolean isAudioConfReady();

    /**
     * Check whether audio conference is started.
     */
    boolean isAudioStarted();

    /**
     * Check whether there is already video conference started for this meet.
     *
     * @return True if video conference is already started, otherwise return false.
     */
    boolean isVideoConfReady();

    /**
     * Check whether current user has start video conference.
     */
    boolean isVideoStarted();

    /**
     * Check whether other users have started video.
     */
    boolean isOtherVideoStarted();

    boolean hasDSPage();

    Participant getPresenter();

    Participant getMyRoster();

    Participant getHostRoster();

    boolean isHost();

    boolean isPresenter();

    boolean isPageSwitched();

    boolean isScreenShareStarted();

    boolean isScreenShareConfReady();

    String getMeetShareActionRosterId();

    List<SessionRoster> getLeftRosters();

    boolean isFileShareStarted();

    boolean isCoBrowseStarted();

    void expelUser(SessionRoster user, Callback<Void> callback);

    void sameUser(SessionRoster fromUser, SessionRoster toUser, Callback<Void> callback);

    int getRecordingState();

    boolean isFlexible();

    /**
     * Call when the meet is done with this interactor.
     */
    void cleanup();

    void postServerLog(String desc, String screenName);
}
