/*
 * Static helpers that decide which identity details of a user the current user may see, and how
 * users and binders are labelled. Subtitles fall back through job title, email, phone and display
 * forms. When contact details may not be shown, they are replaced by the group's brand name. The
 * remaining helpers check sign-in type against the group's SSO option, pick email or phone
 * fallbacks, and send app-local broadcasts about the session timeout.
 */
package com.belrazo.mepsdk.util;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.util.Log;

public final class MEPUIUtil {

    /**
     * Only internal current users may see display IDs.
     */
    public static boolean canShowDisplayID() {
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return user.isInternalUser();
    }

    /**
     * Contact info is visible when the viewer is internal, the viewed user is external, or the
     * group allows exposing contact info to clients.
     */
    public static boolean canShowContactInfo(UserObject userObject) {
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return user.isInternalUser() || userObject.isExternalUser() || MEPCoreManager.getInstance().getGroupManager().getGroupObject().canExposeContactInfoToClients();
    }

    /**
     * A job title wins outright and is never hidden. After that the order is email, formatted
     * phone, display email, formatted display phone, then the display ID if allowed. Example: with
     * no job title and email a@b, an external viewer looking at an internal user in a group that
     * hides contact info gets the brand name instead of a@b. Returns "-" when nothing usable is
     * found.
     */
    public static String getSubtitle(UserObject userObject) {
        String subtitle = userObject.getJobTitle();
        if (!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        }
        subtitle = userObject.getEmail();
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = UserPhoneNumberUtil.formatInternational(userObject.getPhoneNum());
        }
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = userObject.getDisplayEmail();
        }
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = UserPhoneNumberUtil.formatInternational(userObject.getDisplayPhoneNum());
        }
        if (TextUtils.isEmpty(subtitle)) {
            if (!canShowDisplayID()) {
                return "-";
            }
            subtitle = userObject.getDisplayId();
            if (TextUtils.isEmpty(subtitle)) {
                return "-";
            }
        }
        if (MEPUIUtil.canShowContactInfo(userObject)) {
            return subtitle;
        } else {
            subtitle = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandNameOrName();
            return subtitle;
        }
    }

    /**
     * checkDisplayID puts the display ID first in the chain; canShowDisplayID decides whether
     * whatever was found may be returned. If nothing is found, the result is the job title or an
     * empty string. If something is found but canShowDisplayID is false, the job title replaces
     * it, or the group brand name when there is no job title.
     */
    public static String getIdentitySubtitle(UserObject userObject, boolean checkDisplayID, boolean canShowDisplayID) {
        String subTitle = "";
        if (checkDisplayID) {
            subTitle = userObject.getDisplayId();
        }

        if (TextUtils.isEmpty(subTitle)) {
            subTitle = userObject.getEmail();
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = UserPhoneNumberUtil.formatInternational(userObject.getPhoneNum());
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = userObject.getDisplayEmail();
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = UserPhoneNumberUtil.formatInternational(userObject.getDisplayPhoneNum());
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = userObject.getJobTitle();
            if (!TextUtils.isEmpty(subTitle)) {
                return subTitle;
            }
            return "";
        }
        if (canShowDisplayID) {
            return subTitle;
        }
        String jobTitle = userObject.getJobTitle();
        if (!TextUtils.isEmpty(jobTitle)) {
            return jobTitle;
        }
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandNameOrName();
    }

    /**
     * Asks receivers of this app-local action to check the session timeout now; a non-null intent
     * is attached as next_task_intent.
     */
    public static void forceCheckingSessionTimeout(Intent notificationIntent) {
        Log.d("MEPUIUtil", "forceCheckingSessionTimeout: notificationIntent={}", notificationIntent);
        Intent broadcast = new Intent();
        broadcast.setAction("com.belrazo.ACTION_FORCE_CHECKING_SESSION_TIMEOUT");
        if (notificationIntent != null) broadcast.putExtra("next_task_intent", notificationIntent);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadcast);
    }

    /**
     * App-local broadcast asking receivers of this action to hide the session timeout dialog.
     */
    public static void hideSessionTimeoutDialog() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.belrazo.action.HIDE_SESSION_TIMEOUT");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadcast);
    }

    /**
     * The external badge shows only to internal current users; for a binder, being external, a
     * relation or a collaborator conversation qualifies.
     */
    public static boolean canShowExternalBadge(UserBinder binder) {
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();

        if (!user.isInternalUser()) {
            return false;
        }

        boolean ret = binder.isExternal() || binder.isRelation() || BinderUtil.isCollaboratorConversation(binder);

        return ret;
    }

    /**
     * Deleted users never get the badge, even when they are external.
     */
    public static boolean canShowExternalBadge(UserObject user) {
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();

        if (user.isDeletedUser()) {
            return false;
        }

        if (!currentUser.isInternalUser()) {
            return false;
        }

        return user.isExternalUser();
    }

    /**
     * SSO means the group has an identity provider configured for the user's side: internal users
     * are checked against internalIdpId, all others against clientIdpId.
     */
    public static boolean isSSOUser(UserObject user) {
        SsoOption ssoOption = MEPCoreManager.getInstance().getGroupManager().getSsoOption();

        boolean ret = false;
        if (user.isInternalUser()) {
            ret = !TextUtils.isEmpty(ssoOption.internalIdpId);
        } else {
            ret = !TextUtils.isEmpty(ssoOption.clientIdpId);
        }

        return ret;
    }

    /**
     * Counts as an email user only with an email, no unique ID and no identity provider configured
     * for the user's side, which is the inverse of the isSSOUser provider test.
     */
    public static boolean isEmailUser(UserObject user) {
        if(TextUtils.isEmpty(user.getEmail())) {
            return false;
        }

        if (!TextUtils.isEmpty(user.getUniqueId())) {
            return false;
        }

        SsoOption ssoOption = MEPCoreManager.getInstance().getGroupManager().getSsoOption();

        boolean result = false;
        if (user.isInternalUser()) {
            result = TextUtils.isEmpty(ssoOption.internalIdpId);
        } else {
            result = TextUtils.isEmpty(ssoOption.clientIdpId);
        }

        return result;
    }

    /**
     * Prefers the real email and falls back to the display email, returning the fallback without
     * checking it.
     */
    public static String getDisplayEmail(UserObject user) {
        String email = user.getEmail();
        if (TextUtils.isEmpty(email)) {
            email = user.getDisplayEmail();
        }
        return email;
    }

    /**
     * Same fallback for the phone number, returned unformatted, unlike in the subtitle helpers.
     */
    public static String getDisplayPhoneNumber(UserObject user) {
        String phone = user.getPhoneNum();
        if (TextUtils.isEmpty(phone)) {
            phone = user.getDisplayPhoneNum();
        }
        return phone;
    }
}
