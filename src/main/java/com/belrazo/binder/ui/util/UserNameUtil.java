/*
 * Turns user, roster and binder-member objects into display strings: first names, full names,
 * display names and avatar initials. Each name method walks a fixed fallback chain of the object's
 * name fields and returns the first non-empty one. Most of them first replace a deleted user with
 * the localized "Deleted User" text unless the group setting says to show the real name. Overloads
 * that take a binder, feed or UserBinder check whether the binder is an SR or ACD conversation;
 * for internal users there they return only the bare first name, and otherwise they delegate to
 * the single-argument version. The initials methods only choose which two strings to pass to
 * getInitials(String, String), which holds the per-character rules.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 用户命名时，规则：<br>
 * 1. 若生成的名为空，则获取用户name，
 * 2. 若还为空，则获取用户email
 * 3. The deleted user is to show as "Deleted User" when admin or owner wants to hide it.
 * </p>
 */
public class UserNameUtil {
    private static final String TAG = "UserNameUtil";
    /**
     * Matches one or more characters in the CJK range U+4E00 to U+9FA5; it is used both on single
     * initials and, through isChineseString, anywhere in a string.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\u4E00-\u9FA5]+");
    /**
     * Only ever matched against a single character that has already been upper-cased, so a hit
     * means the initial is a Latin letter A to Z.
     */
    private static Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]");
    private static final Pattern DIGIT_PATTERN = Pattern.compile("[0-9]"); // 数字

    /**
     * should show the user name of the deleted user or not.
     *
     * @return true, to show the real user name. false, to show "Deleted User".
     */
    private static boolean shouldShowDeletedUserName() {
        // Read from the group object on every call, so a change to the group setting takes effect
        // on the next name lookup; nothing is cached here.
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().showDeletedUserName();
    }

    /**
     * 获取 ACD or SR 的 会话人员的名字
     */
    public static String getAcdSRFirstName(UserObject user) {
        if (user == null) {
            return "";
        }

        // Deleted users are masked before any name field is read, so their stored names never
        // reach the UI while the group hides them.
        if (user.isDeletedUser() && !shouldShowDeletedUserName()) {
            return ApplicationDelegate.getString(R.string.Deleted_User);
        }

        // Fallback order is first name, last name, then name; unlike getActorFirstName there is no
        // email or "member" fallback, so a user with only an email yields an empty string.
        String text = user.getFirstName();
        if (StringUtils.isEmpty(text)) {
            text = user.getLastName();
        }
        if (StringUtils.isEmpty(text)) {
            text = user.getName();
        }
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    /**
     * 获取人的名
     */
    public static String getActorFirstName(UserObject user) {
        if (user == null) {
            return "";
        }

        if (user.isDeletedUser() && !shouldShowDeletedUserName()) {
            return ApplicationDelegate.getString(R.string.Deleted_User);
        }

        String text = null;
        // A team member returns its team name straight away and skips the personal-name chain
        // below.
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            if (member.isTeam()) {
                return member.getTeamName();
            }
        }

        // Chain is first name, last name, name, then email; for example a user with only an email
        // gets the email back.
        text = user.getFirstName();
        if (StringUtils.isEmpty(text)) {
            text = user.getLastName();
        }
        if (StringUtils.isEmpty(text)) {
            text = user.getName();
        }
        if (StringUtils.isEmpty(text)) {
            text = user.getEmail();
        }
        if (StringUtils.isEmpty(text)) {
            // Last resort that keeps the result non-empty: the localized "Member" string in lower
            // case.
            text = ApplicationDelegate.getString(R.string.Member).toLowerCase();
        }
        return text;
    }

    public static String getActorFirstName(UserObject user, BinderObject binder) {
        if (user == null) {
            return "";
        }
        // In SR or ACD binders an internal user is shown by first name alone, with no fallback, so
        // the result can be empty here; every other case, including a null binder, goes through
        // the full chain.
        if (binder != null && (binder.isSR() || binder.isACD()) && user.isInternalUser()) {
            return user.getFirstName();
        } else {
            return UserNameUtil.getActorFirstName(user);
        }
    }

    /**
     * 根据英文姓名获取首字母
     */
    public static String getEnglishInitials(UserObject user) {
        StringBuilder sb = new StringBuilder();
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        // The name field stands in only when both parts are empty; if just one part is set, only
        // that part's initial is used, so an empty first name with last name "smith" gives "S".
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            firstName = user.getName();
        }
        if (!TextUtils.isEmpty(firstName)) {
            // Example: "alice" and "smith" yield "A" and then "S", giving "AS".
            firstName = firstName.substring(0, 1).toUpperCase();
            Matcher matcher = UPPERCASE_PATTERN.matcher(firstName);
            // If the first character of either part is not A to Z after upper-casing, the whole
            // result is empty; first name "张" gives "" rather than a partial initial.
            if (!matcher.find()) {
                return "";
            }
            sb.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            lastName = lastName.substring(0, 1).toUpperCase();
            Matcher matcher = UPPERCASE_PATTERN.matcher(lastName);
            if (!matcher.find()) {
                return "";
            }
            sb.append(lastName);
        }
        return sb.toString();
    }

    /**
     * 获取人的名
     */
    public static String getFirstName(SessionRoster roster) {
        if (roster == null) {
            return "";
        }
        String text = null;
        // Same first, last, name order as getAcdSRFirstName, but read from a session roster and
        // without the deleted-user check.
        text = roster.getFirstName();
        if (StringUtils.isEmpty(text)) {
            text = roster.getLastName();
        }
        if (StringUtils.isEmpty(text)) {
            text = roster.getName();
        }
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    public static String getFirstName(UserObject user) {
        // Returns the raw first-name field with no fallback.
        return user.getFirstName();
    }

    /**
     * 根据姓名获取首字母
     */
    public static String getInitials(SessionRoster roster) {
        if (roster == null) {
            // A "#" placeholder stands in for a missing roster, unlike the empty string the name
            // methods return.
            return "#";
        }
        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            // With no first or last name the email is treated as a first name, so an email
            // starting with "b" gives "B".
            return getInitials(roster.getEmail(), null);
        } else {
            return getInitials(firstName, lastName);
        }
    }

    /**
     * 根据姓名获取首字母
     */
    public static String getInitials(UserObject user) {
        if (user == null) {
            return "#";
        }
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            // User objects try the name field before the email; the roster overload goes straight
            // to the email.
            String name = user.getName();
            if (!StringUtils.isEmpty(name)) {
                return getInitials(name, null);
            } else {
                return getInitials(user.getEmail(), null);
            }
        } else {
            return getInitials(firstName, lastName);
        }
    }

    public static String getInitials(String firstName, String lastName) {
        // Common path: ("alice", "wong") appends "A" and then "W" to give "AW"; ("7up", null)
        // gives "7".
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(firstName)) {
            // Only the first character is examined and upper-cased; digits and symbols are
            // unchanged by toUpperCase and are kept as they are below.
            String firstInitial = firstName.substring(0, 1).toUpperCase();
            Matcher matcher = UPPERCASE_PATTERN.matcher(firstInitial);
            if (matcher.find()) {
                sb.append(firstInitial);
            } else {
                // A Chinese first name is kept whole only when there is no last name; with a last
                // name this branch appends nothing, so ("明", "Wong") gives just "W".
                matcher = CHINESE_PATTERN.matcher(firstInitial);
                if (matcher.find()) {
                    // 中文名且无姓时保留整个名
                    if (StringUtils.isEmpty(lastName)) {
                        sb.append(firstName);
                    }
                } else if (DIGIT_PATTERN.matcher(firstInitial).find()) {
                    sb.append(firstInitial);
                } else {
                    //如果既不是大写英文字母:[A-Z]，也不是中文:[\u4E00-\u9FA5]，更不是数字例如emoji表情，等其他符号字符，则保留原符号（大写处理）
                    sb.append(firstInitial);
                }
            }
        }
        if (!StringUtils.isEmpty(lastName)) {
            String lastInitial = lastName.substring(0, 1).toUpperCase();
            Matcher matcher = UPPERCASE_PATTERN.matcher(lastInitial);
            if (matcher.find()) {
                sb.append(lastInitial);
            } else {
                matcher = CHINESE_PATTERN.matcher(lastInitial);
                if (matcher.find()) {
                    // 中文姓时只保留整个姓
                    sb = new StringBuilder();
                    sb.append(lastName);
                } else {
                    if (DIGIT_PATTERN.matcher(lastInitial).find()) {
                        sb.append(lastInitial);
                    } else {
                        //如果既不是大写英文字母:[A-Z]，也不是中文:[\u4E00-\u9FA5]，更不是数字例如emoji表情，等其他符号字符，则保留原符号（大写处理）
                        sb.append(lastInitial);
                    }
                }
            }
        }

        // Empty when both inputs are empty, since no branch appends anything.
        return sb.toString();
    }

    /**
     * get the display name of the member.
     *
     * @param member BinderMember object
     * @return display name.
     */
    public static String getDisplayName(BinderMember member) {
        if (member == null) {
            return "";
        }

        // This check runs before the team check, so it applies to team and org entries as well.
        if (member.isDeletedUser() && !shouldShowDeletedUserName()) {
            return ApplicationDelegate.getString(R.string.Deleted_User);
        }

        // 如果变量是team数据的话
        if (member.isTeam() || member.isOrg()) {
            // Team and org entries show their team name; personal members fall back from name to
            // email and then to an empty string, with no "member" placeholder.
            return member.getTeamName();
        } else {
            // 单独属性都无值则 设事default值
            String text = member.getName();
            if (StringUtils.isEmpty(text)) {
                text = member.getEmail();
            }

            // 只要有一个值不为空则 返回不为空 否则 返回空的
            if (StringUtils.isEmpty(text)) {
                return "";
            }
            return text;
        }
    }

    public static String getDisplayName(BinderMember member, BinderObject binder) {
        if (member == null) {
            return "";
        }
        if (binder != null && (binder.isSR() || binder.isACD()) && member.isInternalUser()) {
            return member.getFirstName();
        } else {
            return UserNameUtil.getDisplayName(member);
        }
    }

    /**
     * get the display name of the user object: the name, or the email if the name is empty.
     * Binder members are handled by {@link #getDisplayName(BinderMember)}.
     */
    public static String getDisplayName(UserObject user) {
        if (user == null) {
            return "";
        }
        String text = null;
        if (user instanceof BinderMember) {
            // Binder members are routed to the member overload so that the team, org and
            // deleted-user rules apply; other users get no deleted-user masking in this method.
            return UserNameUtil.getDisplayName((BinderMember) user);
        } else {
            text = user.getName();
        }
        if (StringUtils.isEmpty(text)) {
            text = user.getEmail();
        }
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    public static String getMemberFullName(BinderMember member) {
        if (member == null) {
            return "";
        }
        // Only isTeam is checked here, so an org entry that is not a team goes through
        // getActorFullName instead of returning its team name.
        if (member.isTeam()) {
            return member.getTeamName();
        } else {
            return getActorFullName(member);
        }
    }

    public static String getMemberFullName(BinderMember member, BinderObject binder) {
        if (member == null) {
            return "";
        }
        if (binder != null && (binder.isSR() || binder.isACD()) && member.isInternalUser()) {
            return member.getFirstName();
        } else {
            return UserNameUtil.getMemberFullName(member);
        }
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        if (feed == null) {
            // A missing feed, or a missing actor below, logs a warning and yields an empty string
            // rather than the "member" placeholder.
            Log.w(TAG, "getActorFullNameFromFeed: no feed object!");
            return "";
        }
        String actorName = "";
        BinderObject binder = feed.getBinderObject();
        UserObject actor = feed.getActor();
        if (actor != null) {
            // The SR/ACD first-name rule uses the binder attached to the feed itself.
            if (binder != null && (binder.isSR() || binder.isACD()) && actor.isInternalUser()) {
                actorName = actor.getFirstName();
            } else {
                actorName = getActorFullName(actor);
            }
        } else {
            Log.w(TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
        }
        return actorName;
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        // The effected user goes through getMemberFullName, so a team shows its team name, and the
        // SR/ACD first-name rule is not applied here.
        if (feed == null || feed.getEffectedUser() == null) {
            return "";
        }
        final BinderMember effectedActor = feed.getEffectedUser();
        return getMemberFullName(effectedActor);
    }

    /**
     * @param user: User Object
     */
    public static String getActorFullName(UserObject user) {
        if (user == null) {
            return "";
        }

        if (!shouldShowDeletedUserName() && user.isDeletedUser()) {
            return ApplicationDelegate.getString(R.string.Deleted_User);
        }

        // The full-name chain starts with the name field: name, first name, last name, email, then
        // the lower-cased "Member" string; a user with only first name "Ann" gets "Ann".
        String actorName = user.getName();
        if (StringUtils.isEmpty(actorName)) {
            actorName = user.getFirstName();
        }
        if (StringUtils.isEmpty(actorName)) {
            actorName = user.getLastName();
        }
        if (StringUtils.isEmpty(actorName)) {
            actorName = user.getEmail();
        }
        if (actorName == null || TextUtils.isEmpty(actorName)) {
            actorName = ApplicationDelegate.getString(R.string.Member).toLowerCase();
        }
        return actorName;
    }

    /**
     * Same SR/ACD rule as the BinderObject overload, for callers that hold a UserBinder.
     */
    public static String getActorFullName(UserObject user, UserBinder binder) {
        if (user == null) {
            return "";
        }
        if (binder != null && (binder.isACD() || binder.isSR()) && user.isInternalUser()) {
            return user.getFirstName();
        } else {
            return getActorFullName(user);
        }
    }

    public static String getActorFullName(UserObject user, BinderObject binder) {
        if (user == null) {
            return "";
        }
        if (binder != null && (binder.isSR() || binder.isACD()) && user.isInternalUser()) {
            return user.getFirstName();
        } else {
            return getActorFullName(user);
        }
    }

    private UserNameUtil() {
    }

    public static boolean isChineseString(String text) {
        // find looks for a match anywhere, so "Hi 你好" counts as Chinese even though most of it is
        // Latin.
        Matcher matcher = CHINESE_PATTERN.matcher(text);
        return matcher.find();
    }
}
