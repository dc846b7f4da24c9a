/*
 * Represents one user as a set of server-side properties, each read by key through the inherited
 * EntityBase lookups. Some derived values are cached in fields on their first read, so later calls
 * do not see property changes. Presence, role, anonymity, initials and sign-field colours are
 * local state set by callers and never read from properties. Organization data mixes this user's
 * properties with the logged-in profile and the branding tag, and the avatar methods send requests
 * through the inherited SDK with DownloadAdapter callbacks.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class UserObject extends EntityBase {

    private PresenceInteractor.PresenceData presenceData;

    private String anonymousEmail;
    private boolean anonymousUser;

    private String userId; //cache

    private Long createdTime; //cache
    private Boolean myself; //cache

    private UserRole userRole;

    /**
     * Request id of the default-avatar request still in flight; while it is non-empty,
     * downloadNameInitialsAvatar sends nothing new.
     */
    private String pendingRequestId;

    private String initials;

    /**
     * -1 means "not read yet"; each of these three is filled lazily from properties by its getter.
     */
    private int userType = -1;
    private int memberType = -1;
    private int loginType = -1;

    /**
     * Starts at -1 and changes only through setPresenceStatus.
     */
    private int presenceStatus = -1;

    private int signFieldColor;
    private int signFieldHandlerColor;

    private Boolean social; //cache

    public UserObject() {
        super();
    }

    public UserObject(String id, String objectId) {
        super(id, objectId);
    }

    /**
     * Null-safe: a user counts as registered only when it exists and has a non-empty user id.
     */
    public static boolean isRegistered(UserObject user) {
        return ((user != null) && !TextUtils.isEmpty(user.getUserId()));
    }

    public String getUserId() {
        // Only a non-empty value is cached, so while "user_id" is empty the property is looked up
        // again on every call.
        if (TextUtils.isEmpty(userId)) {
            userId = getProperty("user_id");
        }
        return userId;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public long getCreatedTime() {
        // A null Long marks "not read", so any value returned by the property, zero included, is
        // cached after the first call.
        if (createdTime == null) {
            createdTime = getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    /**
     * Get the email that will be displayed in profile
     */
    public String getDisplayEmail() {
        return super.getProperty("display_email");
    }

    public String getDisplayId() {
        return getProperty("display_id");
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getJobTitle() {
        return super.getProperty("title");
    }

    public String getTeamId() {
        return super.getProperty("group_id");
    }

    /**
     * Get the organization ID for this user. For myself the ID comes from the profile.
     *
     * @return the organization ID of this user.
     */
    public String getOrgId() {
        String orgId;
        if (isMyself()) {
            orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        } else {
            orgId = super.getProperty("user_group_id");
        }
        return orgId;
    }

    /**
     * Get the current organization name. The branding name is preferred when it is set.
     *
     * @return the organization name of this user
     */
    public String getOrgName() {
        // A branding interactor is created for this one lookup and cleaned up right after reading
        // the tag, before any other branch runs.
        BrandingInteractorImpl branding = new BrandingInteractorImpl();
        String orgName = branding.getTagValue("OrgConfig_BrandName", null);
        branding.cleanup();
        if (!TextUtils.isEmpty(orgName)) {
            return orgName;
        }
        // The user's own group name is used only for someone else in a different org; for example,
        // a colleague whose getOrgId equals the profile's org id gets the profile's org name
        // instead.
        if (!isMyself() && !Objects.equals(getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())) {
            return super.getProperty("user_group_name");
        } else {
            return MyProfileInteractorImpl.getInstance().getOrgName();
        }
    }

    public String getWorkPhoneNum() {
        return super.getProperty("work_phone_number");
    }

    /**
     * Get the phone number that will be displayed in profile
     */
    public String getDisplayPhoneNum() {
        return super.getProperty("display_phone_number");
    }

    public String getExtPhoneNum() {
        return super.getProperty("extension_phone_number");
    }

    /**
     * Get first part of the name
     *
     * @return The first name
     */
    public String getFirstName() {
        return super.getProperty("first_name");
    }

    /**
     * Get second part of the name
     *
     * @return The last name
     */
    public String getLastName() {
        return super.getProperty("last_name");
    }

    /**
     * Get the name composed by first name and last name, for Chinese, last name will be prepended to first name directly,
     * for other languages, it will be composed as "firstName lastName", if can not get first name and last name, will
     * use the raw name, then the email.
     *
     * @return the composed name.
     */
    public String getName() {
        return composeName();
    }

    /**
     * Get user name without composition by first name and last name.
     */
    public String getRawName() {
        return getProperty("name");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public List<String> getUnits() {
        return super.getPropertyStringArrayValue("user_all_units");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    public boolean hasPicture() {
        return getPropertyBoolValue("has_picture");
    }

    public boolean isOnline() {
        return false;
    }

    public boolean isDeletedUser() {
        return false;
    }

    public int getUserType() {
        // Cached once the property yields a non-negative value; a negative result is read again on
        // the next call.
        if (userType < 0) {
            userType = getPropertyIntValue("user_type");
        }
        return userType;
    }

    /**
     * Is this user is service user
     */
    public boolean isServiceUser() {
        return getUserType() == 90;
    }

    public boolean isInternalUser() {
        return getUserType() == 0;
    }

    public boolean isExternalUser() {
        return getUserType() == 120;
    }

    public int getType() {
        // Reads "member_type" and caches it unless the value is -1.
        if (memberType == -1) {
            memberType = super.getPropertyIntValue("member_type");
        }

        return memberType;
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public int getLoginType() {
        // Reads the same "user_type" key as getUserType but caches it in its own field, and isBot
        // compares against that cached value.
        if (loginType == -1) {
            loginType = super.getPropertyIntValue("user_type");
        }
        return loginType;
    }

    public boolean isBot() {
        return (getLoginType() == 100);
    }

    public long getActionItemAccessTime() {
        return getPropertyLongValue("action_accessed_time");
    }

    public PresenceInteractor.PresenceData getPresenceData() {
        return presenceData;
    }

    public void setPresenceData(PresenceInteractor.PresenceData presenceData) {
        this.presenceData = presenceData;
    }

    public long getRevision() {
        return super.getPropertyLongValue("revision");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public void setUserRole(UserRole userRole) {
        this.userRole = userRole;
    }

    /**
     * Get the enable_digest_email property
     */
    public boolean enableDigestEmail() {
        return getPropertyBoolValue("enable_digest_email");
    }

    public String getAnonymousEmail() {
        return anonymousEmail;
    }

    public void setAnonymousEmail(String anonymousEmail) {
        this.anonymousEmail = anonymousEmail;
    }

    public boolean isAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(boolean anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    /**
     * Falls back from both name parts to the raw name, then to the email, then to "", so the
     * result is never null.
     */
    private String composeName() {
        String first = getFirstName();
        String last = getLastName();

        String name = null;

        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            name = getRawName();
            if (TextUtils.isEmpty(name)) {
                name = getEmail();
                if (name == null) {
                    name = "";
                }
            }
        } else if (TextUtils.isEmpty(first)) {
            name = last;
        } else if (TextUtils.isEmpty(last)) {
            name = first;
        } else {
            name = last;
            // The last name comes first with no space when its first character is Chinese, for
            // example last "王" and first "伟" give "王伟"; otherwise "Ann" and "Lee" give "Ann Lee".
            if (CoreStringUtil.isChinese(name.charAt(0))) {
                name += first;
            } else {
                name = first + " " + name;
            }
        }

        // Trimming removes stray spaces that the property values may carry, for example " Ann"
        // with an empty last name gives "Ann".
        return name.trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Besides an exact class match, both EntityBase equality and equal user ids are required;
        // two users whose ids are both null compare equal here.
        if (!super.equals(o)) return false;
        UserObject that = (UserObject) o;
        return Objects.equals(getUserId(), that.getUserId());
    }

    @Override
    public int hashCode() {
        // Hashes the same user id that equals compares, so equal users get equal hash codes.
        return Objects.hash(super.hashCode(), getUserId());
    }

    public void downloadPicture(OnDownloadListener listener) {
        // Every call uses a fresh random token, so repeated calls start separate downloads; only
        // the initials avatar is deduplicated.
        super.getPropertyValueAsync("picture", UUID.randomUUID().toString(),
                new DownloadAdapter("picture", listener) {
                    @Override
                    public void onResponse(JsonResponse response, String token) {
                        super.onResponse(response, token);
                        response.isRequestDone();
                    }
                });
    }

    public void downloadPicture2x(OnDownloadListener listener) {
        super.getPropertyValueAsync("picture2x", UUID.randomUUID().toString(),
                new DownloadAdapter("picture2x", listener) {
                    @Override
                    public void onResponse(JsonResponse response, String token) {
                        super.onResponse(response, token);
                        response.isRequestDone();
                    }
                });
    }

    /**
     * The path is appended only in onComplete; the returned string holds whatever was appended by
     * the time sendRequest returns, and otherwise it is empty.
     */
    public String getNameInitialsAvatar(String initials) {
        final StringBuilder builder = new StringBuilder();
        JsonRequest request = new JsonRequest("GET_DEFAULT_AVATAR");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mBinderSdk.getUserId());
        request.addDataItem("initials", initials);
        OnDownloadListener downloadListener = new OnDownloadListener() {

            @Override
            public void onProgressUpdate(String token, long downloadSize, long totalSize) {
            }

            @Override
            public void onError(String token, int errorCode, String errorMsg) {
            }

            @Override
            public void onComplete(String token, String path) {
                builder.append(path);
            }
        };
        mBinderSdk.sendRequest(request, new DownloadAdapter("default_avatar", downloadListener));
        return builder.toString();
    }

    public void downloadNameInitialsAvatar(String initials, OnDownloadListener listener) {
        // A second call while a request is pending returns at once, and its listener is never
        // called.
        if (!TextUtils.isEmpty(pendingRequestId)) {
            return;
        }

        JsonRequest request = new JsonRequest("GET_DEFAULT_AVATAR");
        // The id is stored before sending so that the response callback can clear it.
        pendingRequestId = UUID.randomUUID().toString();
        request.setRequestId(pendingRequestId);
        request.setObjectId(mBinderSdk.getUserId());
        request.addDataItem("initials", initials);
        mBinderSdk.sendRequest(request, new DownloadAdapter("default_avatar", listener) {
            @Override
            public void onResponse(JsonResponse response, String token) {
                super.onResponse(response, token);
                // Only a response marked done clears the guard, so progress responses keep further
                // requests blocked.
                if (response.isRequestDone()) {
                    pendingRequestId = null;
                }
            }
        });
    }

    /**
     * Get the sequence of the picture property.
     *
     * @return The sequence of the picture
     */
    public long getPictureSequence() {
        return super.getPropertyLongValue("picture_sequence");
    }

    public long getPicture2xSequence() {
        return super.getPropertyLongValue("picture2x_sequence");
    }

    public long getPicture4xSequence() {
        return super.getPropertyLongValue("picture4x_sequence");
    }

    /**
     * Is this user an enterprise admin account
     *
     * @return true - is admin account; false - not
     */
    public boolean isOrgAdmin() {
        return getPropertyBoolValue("is_org_admin");
    }

    public void downloadPicture4x(OnDownloadListener listener) {
        super.getPropertyValueAsync("picture4x", UUID.randomUUID().toString(),
                new DownloadAdapter("picture4x", listener) {
                    @Override
                    public void onResponse(JsonResponse response, String token) {
                        super.onResponse(response, token);
                        response.isRequestDone();
                    }
                });
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setSignFieldColor(int color) {
        signFieldColor = color;
    }

    public int getSignFieldColor() {
        return signFieldColor;
    }

    public void setSignFieldHandlerColor(int color) {
        signFieldHandlerColor = color;
    }

    public int getSignFieldHandlerColor() {
        return signFieldHandlerColor;
    }


    public boolean isSocial() {
        // A null Boolean marks "not read"; after the first call the cached value is returned.
        if (social == null) {
            social = getPropertyBoolValue("has_social");
        }
        return social;
    }

    /**
     * Is current user myself ?
     *
     * @return true - current user is the logged-in myself; false - not
     */
    public boolean isMyself() {
        // Cached on first call; getOrgId and getOrgName branch on this value.
        if (myself == null) {
            myself = getPropertyBoolValue("is_myself");
        }

        return myself;
    }

    @Override
    public String toString() {
        return "EntityBase{" +
                "mId='" + mId + '\'' +
                ", mObjectId='" + mObjectId + '\'' +
                '}';
    }
}
