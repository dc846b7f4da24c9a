/*
 * Lists the callbacks a meet presenter uses to drive the meet panel: identity and link display,
 * audio, video, recording and sharing state, attendee and host changes, alerts, and layout
 * switches. It extends Chronometer.OnChronometerTickListener, so every implementation also
 * receives chronometer ticks. Results of start, join, leave and video session calls arrive as
 * paired success and failure methods, and the failure methods carry an error code and message.
 * setChatBadge is the only method here that declares a checked exception, the nested
 * ChatWindowAlreadyShownException.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * Meet panel view interface
 */
public interface LiveMeetView extends MvpView, Chronometer.OnChronometerTickListener {

    void setMeetId(String meetId);

    void setOrgId(String id);

    void setMeetLink(String link);

    void showCacheErrorTips();

    void selectVoIP();

    void selectTelephony();

    /* audio handling */

    void enableVoice(boolean enable);

    void showAudioProgress();

    void hideAudioProgress();

    void onSoundDevReleased();

    /**
     * Reports the speaker, wired headset and Bluetooth states in one call, so the view can update
     * all three indicators together.
     */
    void onSpeakerStateUpdated(boolean isSpeakerOn, boolean isWiredOn, boolean isBTOn);

    /**
     * The flag tells the dialog whether the user should be unmuted once it is dismissed.
     */
    void showVoiceOptionDialog(boolean unmuteAfterDismiss);

    void onAudioLeft(SessionError error);

    /**
     * Receives the caller's own roster entry, so the audio button can be set from that entry's
     * state.
     */
    void setAudioButtonStatus(SessionRoster selfRoster);

    /* video handling */

    void onCameraOpened();

    void onCameraClosed();

    /* recording handling */

    void setRecordingState(MxSession.RecordingStatus state);

    /* sharing handling */

    void promptSavingFiles();

    void setSharingButton(boolean enable);

    void setSharingButtonSelected(boolean selected);

    void onFileShareStarted();

    void onFileShareEnded();

    /**
     * The rectangle gives the screen area the menu should avoid or anchor to, and canUndo lets the
     * menu enable its undo item.
     */
    void onShowAnnotContextMenu(RectF outArea, ShapeDrawStyle style, boolean canUndo);

    void onShowBubblePlayIndicator(boolean isStart, RectF outArea);

    void onHideAnnotSelectContextMenu();

    void onScreenShareStarted();

    void onScreenShareEnded();

    void onCoBrowseStarted();

    void onCoBrowseStopped(SessionError error);

    void onEditSignature();

    void onPickImage();

    void onSharingPageSwitched();

    void onUndoRedoChanged(boolean canUndo, boolean canRedo);

    void onSnapSuccess();

    /**
     * Failure callbacks in this interface pass an integer error code together with a message
     * string, so the view can choose its wording.
     */
    void onSnapFailed(int err, String errMsg);

    void onMeetEnded();

    void onMeetLeft();

    void onMeetLeftFailed(int err, String errMsg);

    /* attendee handling */

    void setLeaveButton(boolean isHost);

    void onPresenterChanged(SessionRoster roster);

    /**
     * Pairs with onReclaimHostSuccess, and only one of the two is expected for each reclaim
     * attempt.
     */
    void onReclaimHostFailed(int err, String errMsg);

    void onReclaimHostSuccess();

    void onHostChanged(boolean enable);

    void showUserUnavailable(String reason, PresenceInteractor.PresenceData data);

    void hideUserUnavailable();

    void showPeerAvatar(String imageId, String imageUrl);

    void showPeerName(String name);

    void showFileUploadingDeniedAlert();

    void showBinderDeletedAlert();

    void showLockIndication(boolean isLocked);

    void showToastMessage(int messageResId);

    void showFileConvertFailed();

    void showUploadFileErrorDialog(int errCode, String errMsg);

    void showScreenShareDeniedAlert();

    void toggleAutoScreenOff(boolean enable);

    /* UI handling */
    void setChatBadge(int unreadCount) throws ChatWindowAlreadyShownException;

    void switchToFloating();

    void switchToPanel(int tabIndex);

    /**
     * Receives the SDK's CallState value as it is, with no mapping to a view-specific state.
     */
    void onCallStateChanged(CallState callState);

    void onCallUserExceed();

    void showMeetFilesSaving();

    /**
     * Gives the binder and folder the meet files were saved into, so the view can point the user
     * to them.
     */
    void showMeetFilesSaved(UserBinder binder, BinderFolder folder);

    void showMeetFilesSaveError();

    void onSessionError(SessionError sessionError);

    /**
     * The view copies the current page into the given entity, so the view rather than the
     * presenter owns the page content.
     */
    void copyCurrentPageTo(EntityBase objectTo);

    void copyCurrentScreenTo(String binderId, String author);

    /******* Meet Events *******/

    /**
     * Called when start session/join meet success
     */
    void onInviteDone();

    /**
     * Called when start session/join meet failed
     */
    void onInviteFailed(int err, String errMsg);

    /**
     * Called when the hosted video session join success
     */
    void onVideoSessionJoinSuccess();

    /**
     * Called when the hosted video session join failed
     * @param err The error code
     * @param errMsg The error message
     */
    void onVideoSessionJoinFailed(int err, String errMsg);

    /**
     * Called when the hosted video session leave success
     */
    void onVideoSessionLeaveSuccess();

    /**
     * This extends Exception, so it is checked. Being nested in an interface makes it implicitly
     * public and static, so it can be created without a LiveMeetView instance.
     */
    class ChatWindowAlreadyShownException extends Exception {
        /**
         * The message stays null, so callers that need details must use the other constructor.
         */
        public ChatWindowAlreadyShownException() {
        }

        public ChatWindowAlreadyShownException(String detailMessage) {
            super(detailMessage);
        }
    }
}
