/*
 * Chooses avatar sources for users: their own picture when present, otherwise a name-initials
 * image keyed by lowercase English initials, and nothing for deleted users. Scale 1, 2 or 4
 * selects the picture variant for both cached paths and downloads, while initials avatars ignore
 * scale. Server URLs for business-card pictures and initials images are built from the current
 * provider's domain URL.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.util.TextUtils;

import java.util.Locale;

public final class UserAvatarUtil {

    private UserAvatarUtil() {

    }

    /**
     * Returns "" when the user has no initials; otherwise asks the user object for the avatar tied
     * to those initials.
     */
    private static String getInitialsAvatar(UserObject user) {
        String nameInitials = getInitials(user);
        if (TextUtils.isEmpty(nameInitials)) {
            return "";
        } else {
            return user.getNameInitialsAvatar(nameInitials);
        }
    }

    /**
     * Lowercasing with Locale.ROOT keeps the result independent of the device locale, so "JD"
     * always becomes "jd".
     */
    private static String getInitials(UserObject user) {
        String initials = UserNameUtil.getEnglishInitials(user);
        return initials.toLowerCase(Locale.ROOT);
    }

    private static boolean hasInitials(UserObject user) {
        return !TextUtils.isEmpty(getInitials(user));
    }

    /**
     * True only for a non-deleted user who has either a picture or non-empty initials.
     */
    public static boolean hasAvatar(UserObject user) {
        return !user.isDeletedUser()
                && (hasPictureAvatar(user) || hasInitials(user));
    }

    private static boolean hasPictureAvatar(UserObject user) {
        return user.hasPicture();
    }


    /**
     * Returns null when the member has no picture. Otherwise it builds
     * domain/group/orgId/member/sequence/pictureSequence?t=token, with the two sequences formatted
     * as integers by %d.
     */
    public static Uri getBusinessCardAvatar(BizGroupMember member, String token) {
        if (member.hasPicture()) {
            String provider = ApplicationDelegate
                    .getInstance()
                    .getBizServerFactory()
                    .getProvider()
                    .getDomainUrl();
            String url = String.format(Locale.ROOT, "%s/group/%s/member/%d/%d?t=%s",
                    provider,
                    member.getOrgId(),
                    member.getSequence(),
                    member.getPictureSequence(),
                    token);
            return Uri.parse(url);
        }
        return null;
    }

    /**
     * Scales 2 and 4 pick the matching picture variant, and any other value, including 1, falls to
     * the default picture. Users without a picture get the initials avatar, which may be "".
     */
    private static String getCachedAvatarBySize(UserObject user, int scale) {
        if (user.isDeletedUser()) {
            return "";
        }
        if (hasPictureAvatar(user)) {
            switch (scale) {
                case 2:
                    return user.getPicture2x();

                case 4:
                    return user.getPicture4x();

                default:
                    return user.getPicture();
            }
        } else {
            return getInitialsAvatar(user);
        }
    }

    public static void downloadAvatar(UserObject user, EntityBase.OnDownloadListener listener) {
        downloadAvatarBySize(user, listener, 1);
    }

    public static void downloadAvatar2x(UserObject user, EntityBase.OnDownloadListener listener) {
        downloadAvatarBySize(user, listener, 2);
    }

    public static void downloadAvatar4x(UserObject user, EntityBase.OnDownloadListener listener) {
        downloadAvatarBySize(user, listener, 4);
    }

    /**
     * Deleted users, and users with neither picture nor initials, get onError with code -1 when a
     * listener is given. Otherwise the matching picture or initials download is started with the
     * listener.
     */
    private static void downloadAvatarBySize(UserObject user, EntityBase.OnDownloadListener listener, int scale) {
        if (user.isDeletedUser()) {
            if (listener != null) {
                listener.onError("", -1, "deleted user has no avatar");
            }
        } else if (hasPictureAvatar(user)) {
            switch (scale) {
                case 2:
                    user.downloadPicture2x(listener);
                    return;

                case 4:
                    user.downloadPicture4x(listener);
                    return;

                default:
                    user.downloadPicture(listener);
            }
        } else if (hasInitials(user)) {
            user.downloadNameInitialsAvatar(getInitials(user), listener);
        } else if (listener != null) {
            listener.onError("", -1, "user has no avatar");
        }
    }

    public static String getCachedAvatar(UserObject user) {
        return getCachedAvatarBySize(user, 1);
    }

    public static String getCachedAvatar2x(UserObject user) {
        return getCachedAvatarBySize(user, 2);
    }

    public static String getCachedAvatar4x(UserObject user) {
        return getCachedAvatarBySize(user, 4);
    }

    /**
     * Returns null when initials are empty. Otherwise it returns domain + "/web/assets/initials/"
     * + initials + ".png", so initials "jd" end in "/initials/jd.png". Deleted users are not
     * checked here.
     */
    public static Uri getNameInitialAvatarUri(UserObject user) {
        String nameInitials = getInitials(user);
        if (TextUtils.isEmpty(nameInitials)) {
            return null;
        } else {
            String provider = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getDomainUrl();
            String url = provider + "/web/assets/initials/" + nameInitials + ".png";
            return Uri.parse(url);
        }
    }
}
