/*
 * Declares the contract for the signed-in user's profile. Edits to names, contact details,
 * pictures, signatures, initials, tags, org membership and notification settings report through an
 * Interactor.Callback. Getters such as getOrgName or getUserRole return their answer directly.
 * Listeners for profile, role and tag events each have a matching add and remove method. The two
 * nested enums are what getUserLoadStatus and getDataUpgradeStatus return, and PersonalRoomData is
 * the result type of fetchPersonalRoom.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * My Profile Interactor
 */

public interface MyProfileInteractor {
    /**
     * Value returned by getUserLoadStatus; it has only two states, so there is no separate state
     * for a failed load.
     */
    enum UserLoadStatus {
        LOADING,
        LOAD_COMPLETE
    }

    /**
     * Value returned by getDataUpgradeStatus; it has three states, with NONE beside the
     * in-progress and completed ones.
     */
    enum DataUpgradeStatus {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED
    }

    /**
     * Interface of the callback for my profile update
     */
    interface OnMyProfileCallback {
        /**
         * Called for my profile updates
         */
        void onProfileUpdated();


        /**
         * Called while the user is loading
         */
        void onUserLoading();

        void onUserLoadCompleted();

        void onUserUpgrading();

        void onUserUpgradeCompleted();

        void onOrgUpToDate();

        void onUserOrgUpdated();

        /**
         * Called for email verification update
         */
        void onEmailVerified();

        /**
         * Called for meet room updated
         */
        void onMeetRoomUpdated(BinderObject binder);
    }

    /**
     * Concrete implementation of OnMyProfileCallback in which every method has an empty body, so a
     * listener can extend it and override only the events it needs. A method added to
     * OnMyProfileCallback needs an empty override here too, or this class no longer compiles.
     */
    class MyProfileCallbackAdapter implements OnMyProfileCallback {
        @Override
        public void onProfileUpdated() {
        }

        @Override
        public void onUserLoading() {
        }

        @Override
        public void onUserLoadCompleted() {
        }

        @Override
        public void onUserUpgrading() {
        }

        @Override
        public void onUserUpgradeCompleted() {
        }

        @Override
        public void onOrgUpToDate() {
        }

        @Override
        public void onUserOrgUpdated() {

        }

        @Override
        public void onEmailVerified() {
        }

        @Override
        public void onMeetRoomUpdated(BinderObject binder) {
        }
    }

    /**
     * Added through addUserRoleCallback and removed through removeUserRoleCallback; it receives a
     * UserRole, the same type getUserRole returns.
     */
    interface OnUserRoleCallback {
        void onUserRoleUpdated(UserRole role);
    }

    /**
     * Added through addTagCallback and removed through removeTagCallback; each of its three
     * methods receives the affected MxTag, the type held by getTagsMap, getTags and getTag.
     */
    interface OnTagCallback {
        void onTagCreated(MxTag tag);

        void onTagupdated(MxTag tag);

        void onTagDeleted(MxTag tag);
    }

    /**
     * Fields declared in an interface are implicitly public, static and final, so these three
     * strings are shared constants for every implementer and caller.
     */
    String PREF_MOCK_ORG_CACHE = "mock_org_cache";

    String PREF_KEY_CACHED_ORG_TAGS = "tags";

    String UC_TAG = "MXSoftPhoneRegisteredDeviceIdentifier";

    void release();

    void subscribe();

    /**
     * The shorter overload takes no department or location; both report completion through the
     * same callback type.
     */
    void updateUserInfo(String firstName, String lastName, String jobTitle, Interactor.Callback<Void> completeCallback);

    void updateUserInfo(String firstName, String lastName, String jobTitle, String department, String location, Interactor.Callback<Void> completeCallback);

    void updateUserLegalName(String legalName, Interactor.Callback<Void> completeCallback);

    void clearUserProfilePicture(Interactor.Callback<Void> completeCallback);

    void updateUserProfilePicture(String pictureType, String fileName, String data, Interactor.Callback<Void> completeCallback);

    /**
     * The download result arrives through an EntityBase.OnDownloadListener rather than an
     * Interactor.Callback, as with downloadUserInitials.
     */
    void downloadUserSignature(final EntityBase.OnDownloadListener downloadListener);

    void updateUserSignature(String typeData, int signatureType, Interactor.Callback<Void> completeCallback);

    void clearUserSignature(Interactor.Callback<Void> completeCallback);

    /**
     * Marked deprecated, so callers get a compiler warning; clearUserSignature takes the same
     * single callback argument.
     */
    @Deprecated
    void deleteSignature(Interactor.Callback<Void> completeCallback);

    void updateJobTitle(String jobTitle, Interactor.Callback<Void> completeCallback);

    /**
     * Overloaded with a form that takes no password; updateUserPhone has only the form that takes
     * a password.
     */
    void updateUserEmail(String pwd, String email, Interactor.Callback<Void> completeCallback);

    void updateUserEmail(String email, Interactor.Callback<Void> completeCallback);

    void updateUserPhone(String pwd, String phone, Interactor.Callback<Void> completeCallback);

    void updateUserTimeZone(String timeZone, Interactor.Callback<Void> callbacks);

    void changePassword(String oldPwd, String newPwd, Interactor.Callback<Void> completeCallback);

    void verifyPassword(String password, Interactor.Callback<Void> callback);

    MyProfileInteractor.DataUpgradeStatus getDataUpgradeStatus();

    MyProfileInteractor.UserLoadStatus getUserLoadStatus();

    long getContentEditInterval();

    String getLegalName();

    String getOrgId();

    String getOrgName();

    String getOrgAlias();

    void setOrgUserAlias(String alias, Interactor.Callback<Void> callback);

    void getOrgResource(String name, Interactor.Callback<String> callback);

    void readAppResource(String name, Interactor.Callback<String> callback);

    UserRole getUserRole();

    String getOrgUserAlias();

    String getOrgType();

    JSONObject getOrgTags();

    void updateActionAccessTime();

    void addUserRoleCallback(OnUserRoleCallback callback);

    void removeUserRoleCallback(OnUserRoleCallback callback);

    void addMyProfileCallback(OnMyProfileCallback callback);

    void removeMyProfileCallback(OnMyProfileCallback callback);

    void createUserTag(String name, String color, Interactor.Callback<Void> callback);

    void updateUserTag(MxTag tag, String name, Interactor.Callback<Void> callback);

    void deleteUserTag(MxTag tag, Interactor.Callback<Void> callback);

    void addTagCallback(OnTagCallback callback);

    void removeTagCallback(OnTagCallback callback);

    /**
     * Tags are exposed three ways: as a map keyed by String, as a list, and one at a time by id
     * through getTag.
     */
    HashMap<String, MxTag> getTagsMap();

    /**
     * @return List<MxTag>
     */
    List<MxTag> getTags();

    MxTag getTag(String id);

    int getUserLevelType();

    boolean isSIPConfigured();

    boolean isSipRegistered();

    boolean isSIPVoiceMailConfigured();

    String getUCDeviceIdentifier();

    boolean hasSIPCall();

    int getUnreadVoiceMailCount();

    boolean hasUnreadVoiceMail();

    String getSipRegistrationMessage();

    int getDefaultNotificationSettings();

    void updateDefaultNotificationSettings(int settings, Interactor.Callback<Void> callback);

    void updateEnableDigestEmail(boolean enable, Interactor.Callback<Void> callback);

    int getSignatureStyle();

    boolean hasSignature();

    /**
     * Unlike most mutators here, logout and logoutWithNotification return an int as well as taking
     * a completion callback.
     */
    int logout(Interactor.Callback<Void> completeCallback);

    int logoutWithNotification(Interactor.Callback<Void> completeCallback);

    String getSignature();

    void inviteOrgMembers(InviteesVO pm, Interactor.Callback<Void> callback);

    void createOrg(String orgNameInput, String orgAliasInput, Interactor.Callback<Void> callback);

    boolean isOrgOwner();

    boolean isOrgMember();

    boolean isOrgInvited();

    String getInitialsText();

    boolean hasInitialsText();

    /**
     * updateUserInitials has two overloads: this one takes initials text, and the other takes a
     * type and a data string.
     */
    void updateUserInitials(String initialsText, Interactor.Callback<Void> callback);

    void clearUserInitials(Interactor.Callback<Void> callback);

    void downloadUserInitials(final EntityBase.OnDownloadListener downloadListener);

    void updateUserInitials(String type, String data, Interactor.Callback<Void> callback);

    String getInitials();

    boolean hasInitials();

    UserBinder getPersonalRoom();

    String getPersonalUrl();

    String getOriginalPersonalUrl();

    /**
     * Here the callback comes first and the topic second, the reverse of the argument order used
     * elsewhere in this interface; the callback delivers a String.
     */
    void createPersonalRoom(final Interactor.Callback<String> callback, final String meetTopic);

    void fetchPlanPackage(Interactor.Callback<JSONObject> callback);

    /**
     * Delivers a PersonalRoomData carrying a meet key and a binder id.
     */
    void fetchPersonalRoom(String groupId, String binderId, Interactor.Callback<PersonalRoomData> callback);

    void setMeetNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setBinderNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setEmailNotificationEnabled(boolean enable, Interactor.Callback<Void> callback);

    /**
     * checkIsMeetRoom and subscribeMeetRoom both deliver a BinderObject, while unsubscribeMeetRoom
     * takes only the binder id and no callback.
     */
    void checkIsMeetRoom(String binderId, Interactor.Callback<BinderObject> callback);

    void subscribeMeetRoom(String binderId, Interactor.Callback<BinderObject> callback);

    void notifyMeetRoomUpdated(BinderObject binder);

    void unsubscribeMeetRoom(String binderId);

    void sendUCCallFeed(String binderId, String from, String to, long fromTime, long toTime, int status, Interactor.Callback<Void> callback);

    void requestEmailVerification(Interactor.Callback<Void> callback);

    void createQRToken(Interactor.Callback<String> callback);

    void createInviteToken(Interactor.Callback<String> callback);

    void sendBusinessProInfo(Interactor.Callback<Void> callback);

    void getAnonymousUser(final Interactor.Callback<String> callback);

    void fetchAllBots(Interactor.Callback<List<BizGroupMember>> completeCallback);

    void fetchMockOrgId(String orgcode, Interactor.Callback<GroupObject> completeCallback);

    void acceptOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    void declineOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    void sendFeedback(String name, String email, String subject, String content, Interactor.Callback<Void> callback);

    String getSIPConfiguration();

    boolean hasDelegate();

    Me getCurrentUser();

    /**
     * Plain result holder with two public mutable fields and only the default constructor, so both
     * fields stay null until a producer assigns them.
     */
    class PersonalRoomData {
        public String meetKey;
        public String binderId;
    }
}
