/*
 * Holds the host app's listeners, callbacks and config for one meet session, and picks the
 * fragment that shows it. The constructor passes the controller to ActionListenerManager under the
 * meet's ID and the interface's simple name. cleanup nulls every listener and then removes that
 * same entry. Setters and getters are plain field access, except that getMeetSessionConfig returns
 * a default config when none is set.
 */
package com.belrazo.sdk.meet.impl;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {
    private final static String TAG = MeetSessionControllerImpl.class.getSimpleName();
    /**
     * May be null; readers should go through getMeetSessionConfig, which never returns null.
     */
    private MeetSessionConfig meetSessionConfig;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ActionListener<User> memberProfileActionListener;
    /**
     * The listener is handed an ApiCallback<Boolean> rather than a plain value.
     */
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private ApiCallback<ImageButton> onAudioButtonCreatedCallback;
    private ApiCallback<ImageButton> onSpeakerButtonCreatedCallback;

    /**
     * May be null. The constructor, checkup, cleanup and createMeetFragment each check for null
     * first, while getMeetSession returns it as is.
     */
    private final MeetSession session;

    public void checkup() {
        // The session must be a MeetSessionImpl; any other MeetSession implementation makes this
        // cast throw ClassCastException.
        if (session != null) {
            ((MeetSessionImpl) session).checkup();
        }
    }

    public MeetSessionControllerImpl(MeetSession session) {
        this.session = session;
        if (session != null) {
            // Registers this controller under the session's own meet ID,
            // keyed with the interface's simple name.
            ActionListenerManager.getInstance().putObject(session.getMeet().getID(),
                    MeetSessionController.class.getSimpleName(), this);
        }
    }

    @Override
    public void cleanup() {
        // While LiveMeetManager reports a meet in progress, the whole cleanup is skipped, so
        // listeners, config and the manager entry all stay in place. Only a call made after the
        // meet ends clears them.
        if (LiveMeetManager.isMeetInProgress()) return;
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        // From here on, getMeetSessionConfig hands out fresh default configs.
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setOnAudioButtonCreatedCallback(null);
        setOnSpeakerButtonCreatedCallback(null);
        setMoreFilesActionListener(null);
        // Uses the same meet ID and key as the constructor, so the entry stored there is the one
        // removed.
        if (session != null) {
            ActionListenerManager.getInstance().removeObject(
                    session.getMeet().getID(), MeetSessionController.class.getSimpleName());
        }
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        // While no config is set, each call builds a new MeetSessionConfig. Changes made to the
        // returned object are lost unless it is passed to setMeetSessionConfig.
        return meetSessionConfig == null ? new MeetSessionConfig() : meetSessionConfig;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> endOrLeaveMeetActionListener) {
        this.endOrLeaveMeetActionListener = endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return this.endOrLeaveMeetActionListener;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        this.inviteMemberActionListener = inviteMemberActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return this.inviteMemberActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener) {
        this.switchToNormalViewActionListener = switchToNormalViewActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> switchToFloatingViewActionListener) {
        this.switchToFloatingViewActionListener = switchToFloatingViewActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener) {
        this.memberProfileActionListener = memberProfileActionListener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener) {
        twoFactorAuthActionListener = actionListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    @Override
    public void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> onAudioButtonCreatedCallback) {
        this.onAudioButtonCreatedCallback = onAudioButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    @Override
    public void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> onSpeakerButtonCreatedCallback) {
        this.onSpeakerButtonCreatedCallback = onSpeakerButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> addSharingFilesActionListener) {
        this.addSharingFilesActionListener = addSharingFilesActionListener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return this.addSharingFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> actionListener) {
        this.moreFilesActionListener = actionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return this.moreFilesActionListener;
    }

    @Override
    public MeetSession getMeetSession() {
        return session;
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(TAG, "createMeetFragment() called");
        // With no session, this logs an error and returns null, so callers must handle a null
        // fragment.
        if (session == null) {
            Log.e(TAG, "meetSession can not be null, maybe you create MeetSessionController with null!!!");
            return null;
        }
        // An active audio call takes priority: even when a meet session exists, the audio call
        // screen is returned instead of the live meet screen.
        if (MXAudioCallManager.getInstance().getCallSession() != null) {
            Log.i(TAG, "createMeetFragment: it is audio call");
            return new AudioCallFragment();
        }
        return new LiveMeetFragment();
    }
}
