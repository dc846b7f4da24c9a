/*
 * Turns the name parts of users and groups into display strings. Full names follow a fixed
 * fallback chain that ends in an empty string, and initials take the starts of up to two words. A
 * Chinese surname, detected by its character range, changes the order and spacing of the join.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.GroupObject;

/**
 * Name and initials helpers shared by the entities.
 */
public class CoreStringUtil {

    private CoreStringUtil() {
    }

    /**
     * True for a CJK unified ideograph (U+4E00 to U+9FA5).
     */
    public static boolean isChinese(char c) {
        // Characters outside this block, such as ideographs in the extension ranges, count as not
        // Chinese.
        return c >= '\u4E00' && c <= '\u9FA5';
    }

    /**
     * First and last name joined as UserObject composes them: "Ann Lee", or "王小明" when the last
     * name starts with a Chinese character. With neither part, name is used, then email, then "".
     */
    public static String getFullName(String firstName, String lastName, String email, String name) {
        String fullName = joinName(firstName, lastName);
        // TextUtils.isEmpty treats "  " as non-empty, so a whitespace-only name is chosen over the
        // email and then trimmed to "".
        if (TextUtils.isEmpty(fullName)) {
            if (!TextUtils.isEmpty(name)) {
                fullName = name;
            } else if (!TextUtils.isEmpty(email)) {
                fullName = email;
            } else {
                fullName = "";
            }
        }
        return fullName.trim();
    }

    /**
     * Like getFullName, with the phone number as the last fallback before "".
     */
    public static String getFullNameForSessionRoster(String firstName, String lastName, String email,
                                                     String phoneNumber, String name) {
        String fullName = getFullName(firstName, lastName, email, name);
        // Also reached when getFullName produced "" from whitespace-only parts, because the
        // trimmed result is what is tested here.
        if (TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(phoneNumber)) {
            fullName = phoneNumber.trim();
        }
        return fullName;
    }

    /**
     * Initials of the org name: the first character of its first two words, upper-cased, e.g.
     * "Acme Widgets Inc" gives "AW". A missing group or empty name gives "".
     */
    public static String getOrgInitials(GroupObject group) {
        if (group == null) {
            return "";
        }
        String name = group.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        // Trimming first keeps split from yielding a leading empty word. An all-space name leaves
        // a single empty word, which is skipped below, so the result is "".
        for (String word : name.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            // One character per word, upper-cased in the default locale; a single-word name such
            // as "acme" gives just "A".
            initials.append(word.substring(0, 1).toUpperCase());
            if (initials.length() == 2) {
                break;
            }
        }
        return initials.toString();
    }

    public static String getGroupInitials(GroupObject group) {
        return getOrgInitials(group);
    }

    private static String joinName(String first, String last) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            return null;
        } else if (TextUtils.isEmpty(first)) {
            return last;
        } else if (TextUtils.isEmpty(last)) {
            return first;
        } else if (isChinese(last.charAt(0))) {
            // Only the first character of last is tested, and the two parts are joined without a
            // space.
            return last + first;
        } else {
            return first + " " + last;
        }
    }
}
