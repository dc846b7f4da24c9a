/*
 * Declares the operations that a live meet screen's presenter offers to its LiveMeetView, which is
 * bound through MvpPresenter with Void as the second type argument. The calls fall into groups:
 * roster and host queries, audio, video, recording, content sharing, meet locking and invitation,
 * and leaving or ending the meet. The view calls the query methods to decide what to show, and
 * calls the action methods in response to user input. The interface fixes no call order beyond its
 * own comments. Where a call can fail and the caller needs the outcome, the call takes an
 * ApiCallback.
 */
package com.belrazo.binder.ui.meet;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

public interface LiveMeetPresenter<T> extends MvpPresenter<LiveMeetView, Void> {

    /**
     * Returns the recording status type defined by the SDK's session provider, not the
     * MxSession.RecordingStatus type that LiveMeetView.setRecordingState receives.
     */
    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    /* attendees handling */

    UserBinder getUserBinder();

    String getBinderId();

    SessionRoster getMyself();

    boolean isHost();

    boolean isPresenter();

    List<BinderMember> getTeams();

    void muteAll();

    void muteMyself();

    void unmuteMyself();

    /* audio handling */

    boolean isVoIPSupported();

    boolean isAudioStarted();

    /**
     * The flag is passed through unchanged; how it selects the way of joining is up to the
     * implementation.
     */
    void joinAudioConf(boolean useCallback);

    void leaveAudioConf();

    boolean isInAudio();

    void turnonSpeaker(boolean enable);

    /* video handling */

    boolean isVideoSupported();

    void turnOnCamera(int cameraType);

    void turnoffCamera();

    void checkVideoStatus();

    /* recording handling */

    void startRecording();

    void stopRecording();

    void pauseRecording();

    /* sharing handling */

    boolean isSharingSupported();

    boolean isCoBrowseStarted();

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    /**
     * One overload takes a file system path and the other takes a content Uri, so callers that
     * only hold a Uri from a picker need no path.
     */
    void startShareFile(String filePath);

    void startShareFile(Uri fileUri);

    void startShareExistFiles();

    void startShareVideoFile(ImageProcessor.VideoInfo videoInfo);

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String url);

    /**
     * Takes a target binder id together with the files to share from it, so files from a binder
     * other than getBinderId() can be shared.
     */
    void startShareBinderFiles(String binderId, List<BinderFile> entryList);

    void startShareAgentFiles(XeAgent agent, Entry entry);

    void startShareUrlFile(String url, String title);

    void startShareWebNote(String id, String url);

    void startWhiteBoard(String name);

    /**
     * Takes the projection as a plain Object, so this interface needs no import of a platform
     * projection type.
     */
    void startScreenSharing(Object projection);

    boolean hasFileToSave();

    void startSnap(EntityBase object);

    void stopCoBrowse();

    /**
     * Pause sharing, call only after the sharing started
     */
    void pauseScreenShare(boolean needSaveFiles);

    boolean isSessionInfoReady();

    /**
     * Resume sharing, call only after the sharing started
     */
    void resumeScreenShare(boolean needSaveFiles);

    /**
     * The forceStop flag is passed to the implementation and is not interpreted here.
     */
    void stopSharing(boolean forceStop);

    boolean isAllowDeny();

    /**
     * Completion and failure are reported through the callback instead of a return value, so the
     * result arrives asynchronously.
     */
    void forceEndFilePresenting(ApiCallback<Void> callback);

    void forceEndScreenSharing(ApiCallback<Void> callback);

    boolean isMeetLocked();

    void lockMeet();

    void unLockMeet();

    void inviteToMeet(List<ContactInfo> attendeeList);

    void leaveMeet();

    void endCall();

    void sendDtmfCode(String code);

    void markChatMessagesAsRead();
}
