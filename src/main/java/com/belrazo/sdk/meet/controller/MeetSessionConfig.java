/*
 * A mutable set of options with no validation or cross-checks: each getter returns exactly what
 * the last setter stored, so, for example, auto recording may be on while recording is off. Fields
 * are plain and unsynchronized, and the object holds no reference to a meet or controller.
 */
package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-meet UI options kept in plain fields with fixed defaults, set by the app through
 * MeetSessionController.setMeetSessionConfig. Most features start enabled; auto recording, auto
 * start video, auto sharing the host's location and joining VoIP muted start disabled.
 */
public class MeetSessionConfig {

    /**
     * Null until setExtraAddFileEntries is called. Entries use the chat's AddFileEntry type.
     */
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;
    /**
     * The default is ChatConfig.AnnotationToolConfig.ALL (-1), which allows every tool.
     */
    private int mAnnotationToolsConfig = ChatConfig.AnnotationToolConfig.ALL;
    /**
     * Feature flags start on unless noted; each is an independent boolean read and written only
     * through its own getter and setter pair.
     */
    private boolean mActivateCameraByAttendeeEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mAnnotationEnabled = true;
    /**
     * Starts false, so attendees join VoIP unmuted until the app turns this on.
     */
    private boolean mAttendeeJoinVoIPMutedEnabled = false;
    /**
     * Independent of the muted flag above: with both on, an attendee joins VoIP automatically but
     * muted.
     */
    private boolean mAutoJoinVoIPEnabled = true;
    /**
     * Starts off while mRecordingEnabled starts on; nothing ties the two, so turning recording off
     * leaves this value as it was.
     */
    private boolean mAutoRecordingEnabled = false;
    /**
     * Lacks the Enabled suffix, as do its accessors isAutoShareHostLocation and
     * setAutoShareHostLocation.
     */
    private boolean mAutoShareHostLocation = false;
    /**
     * Starts off and is separate from mVideoEnabled, which starts on.
     */
    private boolean mAutoStartVideoEnabled = false;
    private boolean mChatEnabled = true;
    private boolean mClipMeetScreenEnabled = true;
    private boolean mInviteParticipantEnabled = true;
    private boolean mMeetIDEnabled = true;
    private boolean mMeetLinkEnabled = true;
    private boolean mMinimizeViewEnabled = true;
    private boolean mProximityMonitoringEnabled = true;
    private boolean mRecordingEnabled = true;
    /**
     * Starts on and is stored separately from mVoIPEnabled, so either can be turned off alone.
     */
    private boolean mTelephonyEnabled = true;
    /**
     * The three unmute flags, by attendee, host and presenter, are separate and all start on.
     */
    private boolean mUnmuteByAttendeeEnabled = true;
    private boolean mUnmuteByHostEnabled = true;
    private boolean mUnmuteByPresenterEnabled = true;
    private boolean mVideoEnabled = true;
    private boolean mVoIPEnabled = true;

    /**
     * Only the field initializers run, so every new instance carries the defaults and a null
     * extraAddFileEntries.
     */
    public MeetSessionConfig() {
    }

    /**
     * Returns the stored int, ChatConfig.AnnotationToolConfig.ALL until a set call.
     */
    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    /**
     * Stores the value as is; nothing checks its range or meaning.
     */
    public void setAnnotationToolsConfig(int config) {
        this.mAnnotationToolsConfig = config;
    }

    /**
     * Returns the stored list itself, not a copy, or null before any set call; it is typed as List
     * while the setter demands an ArrayList.
     */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through the getter;
     * passing null returns to the unset state.
     */
    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> extraEntries) {
        this.extraAddFileEntries = extraEntries;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return mActivateCameraByAttendeeEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean enabled) {
        this.mActivateCameraByAttendeeEnabled = enabled;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public void setAddFileEnabled(boolean enabled) {
        this.mAddFileEnabled = enabled;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.mAnnotationEnabled = enabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return mAttendeeJoinVoIPMutedEnabled;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean enabled) {
        this.mAttendeeJoinVoIPMutedEnabled = enabled;
    }

    /**
     * True on a fresh instance, independent of isVoIPEnabled.
     */
    public boolean isAutoJoinVoIPEnabled() {
        return mAutoJoinVoIPEnabled;
    }

    public void setAutoJoinVoIPEnabled(boolean enabled) {
        this.mAutoJoinVoIPEnabled = enabled;
    }

    public boolean isAutoRecordingEnabled() {
        return mAutoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean enabled) {
        this.mAutoRecordingEnabled = enabled;
    }

    public boolean isAutoShareHostLocation() {
        return mAutoShareHostLocation;
    }

    public void setAutoShareHostLocation(boolean enabled) {
        this.mAutoShareHostLocation = enabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return mAutoStartVideoEnabled;
    }

    public void setAutoStartVideoEnabled(boolean enabled) {
        this.mAutoStartVideoEnabled = enabled;
    }

    public boolean isChatEnabled() {
        return mChatEnabled;
    }

    public void setChatEnabled(boolean enabled) {
        this.mChatEnabled = enabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return mClipMeetScreenEnabled;
    }

    public void setClipMeetScreenEnabled(boolean enabled) {
        this.mClipMeetScreenEnabled = enabled;
    }

    public boolean isInviteParticipantEnabled() {
        return mInviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean enabled) {
        this.mInviteParticipantEnabled = enabled;
    }

    public boolean isMeetIDEnabled() {
        return mMeetIDEnabled;
    }

    public void setMeetIDEnabled(boolean enabled) {
        this.mMeetIDEnabled = enabled;
    }

    public boolean isMeetLinkEnabled() {
        return mMeetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean enabled) {
        this.mMeetLinkEnabled = enabled;
    }

    public boolean isMinimizeViewEnabled() {
        return mMinimizeViewEnabled;
    }

    public void setMinimizeViewEnabled(boolean enabled) {
        this.mMinimizeViewEnabled = enabled;
    }

    public boolean isProximityMonitoringEnabled() {
        return mProximityMonitoringEnabled;
    }

    public void setProximityMonitoringEnabled(boolean enabled) {
        this.mProximityMonitoringEnabled = enabled;
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    public void setRecordingEnabled(boolean enabled) {
        this.mRecordingEnabled = enabled;
    }

    public boolean isTelephonyEnabled() {
        return mTelephonyEnabled;
    }

    public void setTelephonyEnabled(boolean enabled) {
        this.mTelephonyEnabled = enabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return mUnmuteByAttendeeEnabled;
    }

    public void setUnmuteByAttendeeEnabled(boolean enabled) {
        this.mUnmuteByAttendeeEnabled = enabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return mUnmuteByHostEnabled;
    }

    public void setUnmuteByHostEnabled(boolean enabled) {
        this.mUnmuteByHostEnabled = enabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return mUnmuteByPresenterEnabled;
    }

    public void setUnmuteByPresenterEnabled(boolean enabled) {
        this.mUnmuteByPresenterEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        this.mVideoEnabled = enabled;
    }

    public boolean isVoIPEnabled() {
        return mVoIPEnabled;
    }

    /**
     * Changes only mVoIPEnabled; mAutoJoinVoIPEnabled keeps its value, so a config may ask for
     * auto join while VoIP is off.
     */
    public void setVoIPEnabled(boolean enabled) {
        this.mVoIPEnabled = enabled;
    }
}
