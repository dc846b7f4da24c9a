/*
 * Decides whether meeting, file and chat features are available by combining several sources:
 * branding switches, Flaggr resource flags, user capabilities, remote meet tag integers, the local
 * MeetFlags from MXUIFeatureCustomizeConfigure and, when one is registered for the live meet ID,
 * the MeetSessionController's session config. Most checks AND these sources, so any one of them
 * can turn a feature off, and the remote tag integer is applied last. Some checks build on others:
 * hasVideoForAttendee and hasAutoStartVideo need hasVideo, hasAutoJoinVOIP needs hasVOIP, and
 * hasInviteForAttendee and hasInviteViaSMS need hasInviteParticipant. Static fields hold app-set
 * toggles that are shared process-wide; setters overwrite them and getters read them back.
 */
package com.belrazo.binder.sdk;

import androidx.databinding.ObservableField;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.AddFileEntryOptions;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

public class MXUIFeatureConfig {
    private static boolean editMessageEnabled = true;
    /**
     * Starts false, unlike the other message toggles, and hasSaveMeetFile returns it unchanged
     * until setHasSaveMeetFile is called.
     */
    private static boolean saveMeetFileEnabled = false;
    private static boolean voiceMessageEnabled = true;
    /**
     * Null until getFileEntryOptions builds a default or setFileEntryOptions assigns one; setting
     * it to null makes the next get build a fresh default.
     */
    private static AddFileEntryOptions fileEntryOptions;

    /**
     * Public observable so UI bindings can watch it, but isUserPresenceEnabled() also requires the
     * group's presence setting, so true here is not enough on its own.
     */
    public static ObservableField<Boolean> isUserPresenceEnabled = new ObservableField<>(
            true);
    public static ObservableField<Boolean> isShowOOOOnly = new ObservableField<>(
            false);

    /**
     * Final fallback for isDownloadEnabled: the per-user-type Flaggr switches can only turn
     * download off, never on when this is false.
     */
    private static boolean downloadEnabled = true;

    public static boolean hasTelephony() {
        // The disable_telephony switch returns before any other source is read or logged.
        if (Flaggr.getInstance().isEnabled(R.bool.disable_telephony)) {
            return false;
        }
        boolean isSupported = Branding.getInstance().hasMeetTelephony();
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean enabled = UserCapUtil.getAllowMeetTelephony();
        // Inside a running meet the meet owner's capability must also allow telephony; outside a
        // meet only the current user's capability counts.
        if (LiveMeetManager.isMeetInProgress()) {
            enabled = enabled && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }
        boolean bizEnabled = enabled && isSupported;
        // The session controller is looked up by the live meet ID; when none is registered, the
        // session config is skipped and the branding and capability result stands.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            bizEnabled = bizEnabled && controller.getMeetSessionConfig().isTelephonyEnabled();
        }
        // bizPkg logs the capability result alone, before branding and the session config are
        // folded in.
        Log.i("MXUIFeatureConfig", "hasTelephony bizPkg = " + enabled +
                " branding = " + isSupported +
                " tagSetting = " + flag + " result = " + bizEnabled);
        // tag value 2 defers to the local result; otherwise only tag value 0 allows the feature
        if (flag == 2) {
            return bizEnabled;
        } else {
            // Example: with bizEnabled true, tag 0 returns true, tag 2 returns true and tag 1
            // returns false.
            return bizEnabled && (flag == 0);
        }
    }

    /**
     * Combines branding, the local MeetFlags.shareScreenEnabled and the hasSharing tag under the
     * same tag rule as hasTelephony; no session controller is consulted here.
     */
    public static boolean hasShareScreen() {
        boolean isSupported = Branding.getInstance().hasScreenShare();
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        if (flag == 2) {
            return isSupported && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        } else {
            return isSupported && (flag == 0) && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        }
    }

    /**
     * There is no user capability or Flaggr check: only branding, the session config when a
     * controller exists, and the hasVideo tag decide.
     */
    public static boolean hasVideo() {
        boolean isSupported = Branding.getInstance().hasMeetVideo();
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        boolean enabled = isSupported;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enabled = enabled && controller.getMeetSessionConfig().isVideoEnabled();
        }
        if (flag == 2) {
            return enabled;
        } else {
            return enabled && (flag == 0);
        }
    }


    /**
     * Mirrors hasTelephony with the VoIP capability, branding and session switches, and reads the
     * same hasAudio tag, so one tag value gates both audio paths; there is no Flaggr switch here.
     */
    public static boolean hasVOIP() {
        boolean isSupported = Branding.getInstance().hasMeetVoIP();
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean enabled = UserCapUtil.getAllowMeetVOIP();
        if (LiveMeetManager.isMeetInProgress()) {
            enabled = enabled && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        boolean bizEnabled = enabled && isSupported;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            bizEnabled = bizEnabled && controller.getMeetSessionConfig().isVoIPEnabled();
        }
        Log.i("MXUIFeatureConfig", "hasVOIP bizPkg = " + enabled +
                " branding = " + isSupported +
                " tagSetting = " + flag + " result = " + bizEnabled);
        if (flag == 2) {
            return bizEnabled;
        } else {
            return bizEnabled && (flag == 0);
        }
    }

    public static boolean hasUnmuteForAttendee() {
        // Only tag value 1 turns the feature off; any other value, including 0 and 2, leaves it
        // on, subject to the session config. The returned value is true when attendees may unmute.
        boolean isDisabled = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee == 1 ? false
                : true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            isDisabled = isDisabled && controller.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }
        return isDisabled;
    }

    public static boolean hasUnMuteAttendeeForHost() {
        // Returns false without reading MeetFlags.unMuteAttendeeForHostEnabled or any tag.
        return false;
    }

    public static boolean hasUnMuteAttendeeForPresenter() {
        return false;
    }

    public static boolean hasVideoForAttendee() {
        // Meeting video is required first, so a false hasVideo() skips the tag and session checks.
        if (!hasVideo()) {
            return false;
        }
        int hasVideoForAttendee = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;
        // Same rule as hasUnmuteForAttendee: only tag value 1 disables, and the session's
        // camera-by-attendee switch can then disable it as well.
        boolean isDisabled = hasVideoForAttendee == 1 ? false
                : true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            isDisabled = isDisabled && controller.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
        }
        return isDisabled;
    }

    public static boolean isAddFilesEnable() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Defaults to true when no session controller is registered; otherwise the session's
        // add-file switch alone decides.
        boolean isDisabled = true;
        if (controller != null) {
            isDisabled = controller.getMeetSessionConfig().isAddFileEnabled();
        }
        return isDisabled;
    }


    public static boolean hasShareDocument() {
        // Combines the hasSharingFiles tag, MeetFlags.shareDocumentEnabled and isAddFilesEnable;
        // no branding check applies to documents.
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        if (flag == 2) {
            return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        } else {
            return flag == 0 && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        }
    }

    public static boolean canAddFile() {
        // The internal and external checks are independent: each user type needs only its own
        // Flaggr switch, and a user who is neither skips both and goes straight to the ACL check.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_add_file_for_internal_user)) {
                Log.d("MXUIFeatureConfig", "canAddFile: enable_add_file_for_internal_user is false!");
                return false;
            }
        }
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_add_file_for_client_user)) {
                Log.d("MXUIFeatureConfig", "canAddFile: enable_add_file_for_client_user is false!");
                return false;
            }
        }

        // Without an ACL manager the answer defaults to true; otherwise the ACL manager's
        // canAddFile decides.
        return (MEPCoreManager.getInstance().getACLManager() == null) ? true : MEPCoreManager.getInstance().getACLManager().canAddFile();
    }

    public static boolean hasImportFromAnotherBinder(ChatControllerImpl chatController) {
        boolean branding = Branding.getInstance().hasCopyMoveToAnotherBinder();
        // A null chat controller or a null chat config means there is no chat-level restriction,
        // so branding alone decides.
        return branding && (chatController == null || chatController.getChatConfig() == null || chatController.getChatConfig().isImportFromOtherChatEnabled());
    }

    public static boolean hasBinderDuplicationOption() {
        return true;
    }

    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    public static boolean hasAutoShareFile() {
        return false;
    }

    public static boolean isAutoRecordingEnabled() {
        if (!hasMeetRecording()) {
            return false;
        }

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Stays false when no session controller is registered, because auto recording has no
        // default-on source.
        boolean isDisabled = false;
        if (controller != null) {
            isDisabled = controller.getMeetSessionConfig().isAutoRecordingEnabled();
        }
        return isDisabled;
    }

    public static boolean hasMeetRecording() {
        // The group's recording authorization is checked first; when it is false, user
        // capabilities are never read.
        boolean isBizAuthorized = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableRecordingMeetings();
        if (!isBizAuthorized) {
            return false;
        }
        boolean enabled = UserCapUtil.getAllowMeetRecording();
        if (LiveMeetManager.isMeetInProgress()) {
            enabled = enabled && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }

        MeetSessionControllerImpl strategy = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        boolean bizEnabled = false;
        if (strategy != null) {
            bizEnabled = enabled && strategy.getMeetSessionConfig().isRecordingEnabled();
        } else {
            // Without a session controller the capability result is returned unchanged.
            bizEnabled = enabled;
        }
        return bizEnabled;
    }

    public static boolean hasDownload() {
        return isDownloadEnabled();
    }

    public static boolean isDownloadEnabled() {
        // A user matching neither type falls through to downloadEnabled alone.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_download_for_internal_user)) {
                return false;
            }
            return downloadEnabled;
        } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_download_for_client_user)) {
                return false;
            }
            return downloadEnabled;
        }

        return downloadEnabled;
    }


    public static void setDownloadEnabled(boolean downloadEnabled) {
        MXUIFeatureConfig.downloadEnabled = downloadEnabled;
    }


    public static boolean hasInviteParticipant() {
        int serverSettings = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;
        // Starts true, so only the session config and the hasInviteParticipants tag can turn
        // inviting off.
        boolean isEnabled = true;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            isEnabled = isEnabled && controller.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        if (serverSettings == 2) {
            return isEnabled;
        } else {
            return isEnabled && (serverSettings == 0);
        }
    }

    public static boolean hasInviteForAttendee() {
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;
        if (flag == 2) {
            // Also requires hasInviteParticipant and the local MeetFlags.inviteForAttendee, with
            // the hasInviteForAttendee tag applied under the same 2/0 rule.
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        } else {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && (flag == 0);
        }
    }

    public static boolean hasAutoJoinVOIP() {
        if (!hasVOIP()) {
            return false;
        }
        // Auto-join audio is on unless branding disables it, and it is only reached when hasVOIP
        // is true.
        boolean autoJoinAudio = !Branding.getInstance().disableAutoJoinMeetAudio();
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            autoJoinAudio = autoJoinAudio && controller.getMeetSessionConfig().isAutoJoinVoIPEnabled();
        }
        if (flag == 2) {
            return autoJoinAudio;
        } else {
            return autoJoinAudio && (flag == 0);
        }
    }

    public static boolean hasAutoStartVideo() {
        if (!hasVideo()) {
            return false;
        }
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            // With a controller, the session config alone decides; without one, auto-start video
            // is off even when hasVideo is true.
            return controller.getMeetSessionConfig().isAutoStartVideoEnabled();
        }
        return false;
    }

    public static boolean hasAutoStartDS() {
        if (!hasShareScreen()) {
            return false;
        }

        return false;
    }

    public static boolean hasMeetID() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetIDEnabled();
        }
        // Showing the meet ID defaults to true when no session controller is registered.
        return true;
    }

    public static boolean hasMeetLink() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetLinkEnabled();
        }
        // Without a session controller, the local MeetFlags.meetLinkEnabled is the fallback.
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    public static boolean hasInviteViaSMS() {
        if (!hasInviteParticipant()) {
            return false;
        }
        // SMS invites need inviting enabled, hasMeetLink and the local inviteViaSMS flag.
        return hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    public static boolean hasAnnotateOfParticipants() {
        int  remoteTagSetting = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        boolean localEnable = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        if (remoteTagSetting == 2){
            return localEnable;
        } else {
            return localEnable && (remoteTagSetting == 0);
        }
    }

    public static boolean hasParticipantsList() {
        // The remote tag follows the usual 2/0 rule, while the local field of the same name is
        // negated because true there hides the panel. Example: tag 0 with local false returns
        // true, and tag 1 returns false.
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        boolean config = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        if (flag == 2) {
            return !config;
        }
        return flag == 0 && !config;
    }

    public static boolean joinMeetWithMuted() {
        int flag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        // Only tag value 0 starts attendees muted: value 2 does not defer to a local setting here
        // and yields false.
        boolean enable = flag == 0;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            enable = enable && controller.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
        }
        return enable;
    }

    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }

    public static boolean isUserPresenceEnabled() {
        // Requires both the group's presence setting and the observable's value.
        boolean isEnable = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePresenceStatus()
                && isUserPresenceEnabled.get().booleanValue();
        Log.d("MXUIFeatureConfig", "isUserPresenceEnabled: {}", isEnable);
        return isEnable;
    }

    public static void setUserPresenceEnabled(boolean isEnable) {
        isUserPresenceEnabled.set(isEnable);
    }

    public static boolean isShowOOOOnly() {
        boolean isEnable = isShowOOOOnly.get().booleanValue();
        Log.d("MXUIFeatureConfig", "isShowOOOOnly: {}", isEnable);
        return isEnable;
    }

    public static void setShowOOOOnly(boolean isEnable) {
        isShowOOOOnly.set(isEnable);
    }

    public static AddFileEntryOptions getFileEntryOptions() {
        // Created lazily on the first get, so callers receive the same instance until
        // setFileEntryOptions replaces it.
        if (fileEntryOptions == null) {
            fileEntryOptions = new AddFileEntryOptions();
        }
        return fileEntryOptions;
    }
    public static void setFileEntryOptions(AddFileEntryOptions fileEntryOptions) {
        MXUIFeatureConfig.fileEntryOptions = fileEntryOptions;
    }

    public static boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }
    public static void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        MXUIFeatureConfig.voiceMessageEnabled = voiceMessageEnabled;
    }

    public static boolean isEditMessageEnabled() {
        return editMessageEnabled;
    }
    public static void setEditMessageEnabled(boolean enabled) {
        editMessageEnabled = enabled;
    }

    public static boolean hasSaveMeetFile() {
        return saveMeetFileEnabled;
    }

    public static void setHasSaveMeetFile(boolean saveMeetFileEnabled) {
        MXUIFeatureConfig.saveMeetFileEnabled = saveMeetFileEnabled;
    }

    public static boolean hasClipMeetScreen(){
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Clipping the meet screen defaults to true when no session controller is registered.
        if (controller != null) {
            return controller.getMeetSessionConfig().isClipMeetScreenEnabled();
        }
        return true;
    }

    public static boolean hasAddFileMore() {
        return true;
    }
}
