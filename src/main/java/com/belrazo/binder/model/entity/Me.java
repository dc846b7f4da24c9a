/*
 * Me is the signed-in user's profile. Almost every getter reads one named property through the
 * inherited property accessors, so each call returns the currently stored value. A few getters add
 * logic: the organization name prefers a branding tag, the org type has a default, and presence
 * can fall back to the superclass. The user id and member type are cached in fields after they are
 * first read. Org-level flags are read from the organization object through mBinderSdk using the
 * id from getOrgId, and teams are built from a list of team ids.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.isdk.protocol.JsonResponse;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Me extends UserObject {

	public Me() {
	}

	public Me(String orgId, String userId) {
		super(orgId, userId);
	}

	/**
	 * Filled by getUserId once user_id reads non-empty. Until then every call reads the property
	 * again.
	 */
	private String cachedUserId;
	/**
	 * Null until the first getType call. After that, member_type is never read again, so later
	 * changes to it are not seen by this object.
	 */
	private Integer cachedType;

	@Override
	public String getRawName() {
		return super.getProperty("name");
	}

	public String getLegalName() {
		return super.getProperty("legal_name");
	}

	@Override
	public String getInitials() {
		return super.getProperty("initials");
	}

	public String getInitialsText() {
		return super.getProperty("initials_text");
	}

	public boolean hasInitials() {
		return super.getPropertyBoolValue("has_initials");
	}

	public boolean hasInitialsText() {
		return super.getPropertyBoolValue("has_initials_text");
	}

	@Override
	public String getOrgId() {
		return super.getProperty("org_id");
	}

	public String getSIPConfiguration() {
		return super.getProperty("sip_configuration");
	}

	public boolean isSipRegistered() {
		return  super.getPropertyBoolValue("is_sip_registered");
	}

	public boolean hasUnreadVoiceMail() {
		return  super.getPropertyBoolValue("sip_has_unread_voice_mail");
	}

	public int getUnreadVoiceMailCount() {
		// The long property is narrowed by a cast, so a count outside int range wraps around
		// instead of being clamped.
		return (int) super.getPropertyLongValue("sip_unread_voice_mail_count");
	}
	
	@Override
	public String getDepartment() {
		return super.getProperty("department");
	}
	
	@Override
	public String getDivision() {
		return super.getProperty("division");
	}
	
	@Override
	public String getJobTitle() {
		return super.getProperty("title");
	}	

	@Override
	public String getOrgName() {
        // A branding interactor is created and cleaned up on every call. A non-empty
        // OrgConfig_BrandName tag takes priority, so tag value X is returned even when org_name
        // holds something else. An empty or missing tag falls through to org_name.
        BrandingInteractorImpl brandingInteractor = new BrandingInteractorImpl();
        String value = brandingInteractor.getTagValue("OrgConfig_BrandName", null);
        brandingInteractor.cleanup();
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
		return super.getProperty("org_name");
	}

	public String getOrgType() {
		// A missing or empty org_type yields "belrazo-business-single" rather than an empty string.
		String orgType = super.getProperty("org_type");
		if (StringUtils.isNotEmpty(orgType)) {
			return orgType;
		}
		return "belrazo-business-single";
	}

	@Override
	public String getPicture2x() {
		return super.getProperty("picture2x");
	}
	
	@Override
	public String getPicture4x(){
		return super.getProperty("picture4x");
	}
	
	@Override
	public void downloadPicture2x(final OnDownloadListener listener) {
		String requestId = UUID.randomUUID().toString();
		DownloadAdapter adapter = new DownloadAdapter("picture2x", listener) {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				super.onResponse(response, requestId);
				if (response.isRequestDone()) {
					
				}
			}

		};
		// The value is fetched asynchronously. The picture reaches the caller only through the
		// adapter and its listener, never as a return value.
		super.getPropertyValueAsync("picture2x", requestId, adapter);
	}
	
	@Override
	public void downloadPicture4x(final OnDownloadListener listener) {
		String requestId = UUID.randomUUID().toString();
		DownloadAdapter adapter = new DownloadAdapter("picture4x", listener) {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				super.onResponse(response, requestId);
				if (response.isRequestDone()) {
					
				}
			}

		};
		// Same asynchronous flow as downloadPicture2x, keyed on picture4x.
		super.getPropertyValueAsync("picture4x", requestId, adapter);
	}
	
	public boolean hasSignature(){
		return super.getPropertyBoolValue("has_signature");
	}
	
	public String getSignature(){
		return super.getProperty("signature");
	}
	
	public int getSignatureStyle(){
		return getPropertyIntValue("signature_style");
	}
	
	/**
	 * Each id in the teams string array becomes a UserTeam whose object id is the SDK's current
	 * user id, in array order. A missing array yields an empty list rather than null.
	 */
	public List<UserTeam> getTeams() {
		List<UserTeam> teams = new ArrayList<UserTeam>();
		List<String> teamIDs = super.getPropertyStringArrayValue("teams");
		if (teamIDs != null) {
			Iterator<String> iterator = teamIDs.iterator();
			while (iterator.hasNext()) {
				UserTeam team = new UserTeam();
				team.setId(iterator.next());
				team.setObjectId(mBinderSdk.getUserId());
				teams.add(team);
			}
		}
		return teams;

	}

	@Override
	public int getType() {
		if (null == cachedType) {
			cachedType = getPropertyIntValue("member_type");
		}
		return cachedType;
	}
	
	public boolean isOrgMember() {
		// Member type 3 is the only value treated as org membership. The type comes from getType,
		// so it reflects the cached first read.
		return getType() == 3;
	}

	public boolean isEmailNotificationsEnabled() {
		return getPropertyBoolValue("enable_notification_emails");
	}

    /**
     * Reads has_read_receipt from the organization object, not from this user. With no org id it
     * returns false without asking the SDK.
     */
    public boolean enableReadReceipt() {
        String orgId = getOrgId();

        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_read_receipt");
    }

    /**
     * Same pattern as enableReadReceipt, reading has_app_portal from the organization object.
     */
    public boolean hasPortal() {
        String orgId = getOrgId();

        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_portal");
    }

    /**
     * Same pattern as enableReadReceipt, reading has_app_subscription from the organization
     * object.
     */
    public boolean hasSubscription() {
        String orgId = getOrgId();

        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_subscription");
    }

    public int getMeetNotificationLevel() {
		return getPropertyIntValue("session_notification_level");
	}

	public int getBinderNotificationLevel() {
		return getPropertyIntValue("board_notification_level");
	}

	public int getLevelType() {
		return super.getPropertyIntValue("level_type");
	}

	public boolean isOrgInvited() {
		return super.getPropertyBoolValue("is_org_invited");
	}

	public boolean isOrgOwner() {
		return super.getPropertyBoolValue("is_org_owner");
	}

	@Override
	public boolean isDisabled() {
		return super.getPropertyBoolValue("is_disabled");
	}

	@Override
	public boolean isBelrazoUser() {
		return super.getPropertyBoolValue("is_belrazo_user");
	}

	@Override
	public boolean isEmailVerified() {
		return super.getPropertyBoolValue("is_email_verified");
	}

	public String getQRToken() {
		return getProperty("qr_token");
	}

	@Override
	public boolean isMyself() {
		return super.getPropertyBoolValue("is_myself");
	}

	@Override
	public String getUniqueId() {
		return super.getProperty("unique_id");
	}

	public long getUserLatestMentionMeTime() {
		return super.getPropertyLongValue("latest_mentionme_time");
	}

	public long getUserNotificationAccessedTime() {
		return getPropertyLongValue("notification_accessed_time");
	}

	public long getOOOEndTime() {
		return getPropertyLongValue("out_of_office_end_time");
	}

	public long getOOOStartTime() {
		return getPropertyLongValue("out_of_office_start_time");
	}

	public String getOOOBackupUserId() {
		return getProperty("out_of_office_backup_user_id");
	}

	public PresenceInteractor.MessageData getOOOMessage() {
		return PresenceInteractor.MessageData.fromJsonString(getProperty("out_of_office_message"));
	}

	public int getActiveUnreadCount() {
		return getPropertyIntValue("badge_number_active");
	}

	public int getInactiveUnreadCount() {
		return getPropertyIntValue("badge_number_inactive");
	}

	@Override
	public int getPresenceStatus() {
		// When the stored presence_status equals 666, the superclass's presence status is returned
		// instead. Any other value, including 0, is returned as read.
		int status = getPropertyIntValue("presence_status");
		if (status == 666) {
			status = super.getPresenceStatus();
		}

		return status;
	}

	public long getServerTime() {
		return getPropertyLongValue("appproxy_server_time");
	}

	public String getUserToken() {
		return super.getProperty("current_user_token");
	}

	@Override
	public String getUserId() {
		// A null or empty cache triggers a reread, so a user id that appears later is picked up.
		// Once non-empty, it is kept for the lifetime of this object.
		if (TextUtils.isEmpty(cachedUserId)) {
			cachedUserId = getProperty("user_id");
		}
		return cachedUserId;
	}

	public String getSipRegistrationMessage() {
		return super.getProperty("sip_registration_message");
	}


}
