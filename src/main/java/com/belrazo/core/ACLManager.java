/*
 * Answers permission and feature questions for the current user by combining the group settings
 * object from GroupManager with a UserRole taken from MyProfileInteractor. Most checks fetch the
 * group object from groupManager on each call, while a few read the groupObject field that is set
 * at construction or replaced by the mock-group callback. The role starts from the profile
 * interactor and may be overwritten asynchronously by retrieveGuestRole. It is also replaced, with
 * subscribed listeners notified, whenever the interactor reports a role change. Group-setting
 * updates notify a separate listener set, and release detaches both subscriptions.
 */
package com.belrazo.core;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ACLManager {
    private static final String TAG = "ACLManager";
    /**
     * Notified after each role change; because ArraySet holds each listener once, subscribing the
     * same listener twice still gives one call.
     */
    private final Set<Listener> listeners = new ArraySet<>();
    /**
     * Notified only when the subscribed group object reports an update, kept apart from the role
     * listeners.
     */
    private final Set<Listener> groupSettingListeners = new ArraySet<>();
    private final GroupManager groupManager;
    private final MyProfileInteractor myProfileInteractor;
    /**
     * Cached group used by canShareInternally, isCalendarEnabled, isIdleAlertEnable and release;
     * every other group check goes through getGroupObject().
     */
    private GroupObject groupObject;
    /**
     * Read by every role-based check without a null test, so it must be set before those checks
     * are called.
     */
    private UserRole userRole;

    public interface Listener {
        /**
         * Called when the ACL data is updated
         */
        void onUpdated();
    }

    private final MyProfileInteractor.OnUserRoleCallback userRoleCallback = new MyProfileInteractor.OnUserRoleCallback() {
        @Override
        public void onUserRoleUpdated(UserRole userRole) {
            // The role is stored before listeners run, so a listener that queries this manager
            // inside onUpdated already sees the new role.
            ACLManager.this.userRole = userRole;
            List<Listener> list = new ArrayList<>(listeners); //avoid modified while iterating.
            for (Listener listener : list) {
                listener.onUpdated();
            }
        }
    };

    private final GroupObject.OnSubscribeListener groupSubscribeListener = new GroupObject.OnSubscribeListener() {
        @Override
        public void onSubscribed() {

        }

        @Override
        public void onUpdated() {
            // The cached groupObject field is not touched here; listeners are only told to query
            // again.
            List<Listener> list = new ArrayList<>(groupSettingListeners); //avoid modified while iterating.
            for (Listener listener : list) {
                listener.onUpdated();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {

        }
    };

    ACLManager(GroupManager groupManager, MyProfileInteractor myProfileInteractor) {
        this.groupManager = groupManager;
        this.groupObject = groupManager.getGroupObject();
        // An empty object id means no real group is loaded yet. A mock group is fetched and
        // replaces the cached field when it arrives, and no group subscription is made in this
        // branch.
        if (TextUtils.isEmpty(groupObject.getObjectId())) {
            groupManager.retrieveMockGroup(new Interactor.Callback<GroupObject>() {
                @Override
                public void onCompleted(GroupObject arg) {
                    ACLManager.this.groupObject = arg;
                }

                @Override
                public void onError(int errorCode, String error) {

                }
            });
        } else {
            groupObject.subscribe(groupSubscribeListener);
        }
        this.myProfileInteractor = myProfileInteractor;
        Me user = myProfileInteractor.getCurrentUser();
        userRole = myProfileInteractor.getUserRole();
        // Without a signed-in user id, the profile role is only a starting value, and
        // retrieveGuestRole may later replace it with the default-domain guest role.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            retrieveGuestRole();
        }
        // Registered after the initial role is read, so any later role change overwrites both the
        // initial role and a guest role.
        myProfileInteractor.addUserRoleCallback(userRoleCallback);
    }

    public boolean autoRecordMeet() {
        // True only when the group enables both meeting recording and auto-recording.
        return isMeetRecordingEnable() && isAutoRecordMeetEnable();
    }

    public boolean canAccessBusinessDirectory() {
        return userRole.canAccessBusinessDirectory();
    }

    public boolean canAddFile() {
        return userRole.canAddFile();
    }

    public boolean canCreateAcknowledgement() {
        return getGroupObject().enableAcknowledgement();
    }

    public boolean canCreateApproval() {
        return getGroupObject().enableApproval();
    }

    public boolean canCreateClip() {
        return userRole.canCreateClip();
    }

    public boolean canCreateFileRequest() {
        return getGroupObject().enableFileRequest();
    }

    public boolean canCreateLocation() {
        return userRole.canCreateLocation();
    }

    public boolean canCreateNote() {
        return userRole.canCreateNote();
    }

    public boolean canCreateRelation() {
        return userRole.canCreateRelation();
    }

    public boolean canCreateSign() {
        // Needs the group's e-sign setting and the role's sign permission, the same group gate
        // that canSignFile uses.
        return getGroupObject().isESignEnabled() && userRole.canCreateSign();
    }

    public boolean canCreateWhiteboard() {
        return userRole.canCreateWhiteboard();
    }

    public boolean canDeleteConversation() {
        return userRole.canCreateConversation();
    }

    public boolean canDownloadFile() {
        return userRole.canDownloadFile();
    }

    public boolean canInviteContactFromConversation() {
        return userRole.canInviteContactFromConversation();
    }

    public boolean canOwnerRemoveMember() {
        return userRole.canOwnerRemoveMember();
    }

    public boolean canScheduleMeet() {
        return getGroupObject().enableCall() && userRole.canScheduleMeet();
    }

    public boolean canSendChatMessage() {
        return userRole.canSendChatMessage();
    }

    public boolean canSendVoiceMessage() {
        // Uses the role's chat-message permission, gated by the group's voice-message setting.
        return getGroupObject().enableVoiceMessage() && userRole.canSendChatMessage();
    }

    @Deprecated
    public boolean canShareExternally() {
        return userRole.canShareExternally();
    }

    public boolean canShareFile() {
        return getGroupObject().canShareFile() && userRole.canShareFile();
    }

    public boolean canShareInternally() {
        // With no cached group the role alone decides; for example, a null group and a role that
        // allows internal sharing give true.
        if (groupObject == null) {
            return userRole.canShareInternally();
        }
        return groupObject.isCopyToEnabled() && userRole.canShareInternally();
    }

    public boolean canShareScreen() {
        return getGroupObject().canShareScreen() && userRole.canShareScreen();
    }

    public boolean canSignFile() {
        return getGroupObject().isESignEnabled() && userRole.canSignFile();
    }

    public boolean canStartConversation() {
        // Starting a conversation needs both the create permission and the permission to invite
        // contacts into it.
        return userRole.canCreateConversation() && userRole.canInviteContactFromConversation();
    }

    public boolean canStartMeet() {
        return getGroupObject().enableCall() && userRole.canStartMeet();
    }

    public boolean canUploadFile() {
        return getGroupObject().canUploadFile();
    }
    
    public long getContentEditTime() {
        return getGroupObject().getContentEditInterval();
    }

    public boolean isAutoRecordMeetEnable() {
        boolean autoRecording;
        // The enable_meet_auto_recording value wins when the group carries that field; otherwise
        // the group's autoRecordMeet() decides.
        if (getGroupObject().isEnableMeetAutoRecordingFiledExist()) {
            autoRecording = getGroupObject().enableMeetAutoRecording();
            Log.d(TAG, "isAutoRecordMeetEnable enable_meet_auto_recording exist autoRecording = {}", autoRecording);
        } else {
            autoRecording = getGroupObject().autoRecordMeet();
            Log.d(TAG, "isAutoRecordMeetEnable enable_meet_auto_recording not exist autoRecording = {}", autoRecording);

        }
        return autoRecording;
    }

    public boolean isCalendarEnabled() {
        return groupObject.enableCalendar();
    }

    public boolean isContentLibraryEnable() {
        return getGroupObject().isContentLibraryEnable();
    }

    public boolean isIdleAlertEnable() {
        return groupObject.isIdleAlertEnable();
    }

    public boolean isMeetRecordingEnable() {
        return getGroupObject().enableRecordingMeetings();
    }

    public boolean isMeetingEnabled() {
        return getGroupObject().enableCall();
    }

    public boolean isReadReceiptShown() {
        return userRole.isReadReceiptShown();
    }

    public boolean isVcfEnabled() {
        return getGroupObject().enableVCF();
    }

    /**
     * Asynchronous: the role is replaced when the callback runs, and role listeners are not
     * notified of that change.
     */
    public void retrieveGuestRole() {
        if (groupManager == null) {
            return;
        }
        groupManager.getGroupObjectWithDefaultDomain(new Interactor.Callback<GroupObject>() {
            @Override
            public void onCompleted(GroupObject arg) {
                // Falls back to the profile role when the default-domain group has no guest role,
                // and also on error, so userRole is reassigned in every outcome.
                userRole = arg.getGuestUserRole();
                if (userRole == null) {
                    userRole = myProfileInteractor.getUserRole();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                userRole = myProfileInteractor.getUserRole();
            }
        });
    }

    public boolean showConversationEmail() {
        return getGroupObject().showConversationEmail();
    }

    public boolean showDashboard() {
        return userRole.showDashboard();
    }

    public boolean showMeetLink() {
        return getGroupObject().showMeetLink();
    }

    public boolean showMeetVideo() {
        return getGroupObject().showMeetVideo() && userRole.canTurnOnCamera();
    }

    public boolean showTimeline() {
        return userRole.showTimeline();
    }

    public boolean showToDo() {
        return getGroupObject().showToDo();
    }

    public void subscribe(Listener listener) {
        listeners.add(listener);
    }

    public void subscribeGroupSettingListeners(Listener listener) {
        groupSettingListeners.add(listener);
    }

    public void unsubscribe(Listener listener) {
        listeners.remove(listener);
    }

    public void unsubscribeGroupSettingListeners(Listener listener) {
        groupSettingListeners.remove(listener);
    }

    /**
     * Fetches the group object from groupManager on each call instead of using the cached field.
     */
    private GroupObject getGroupObject() {
        return groupManager.getGroupObject();
    }

    /**
     * Package-private teardown; afterwards no group or role event reaches listeners through this
     * manager.
     */
    void release() {
        listeners.clear();
        groupSettingListeners.clear();
        groupObject.unsubscribe(groupSubscribeListener);
        myProfileInteractor.removeUserRoleCallback(userRoleCallback);
    }
}
