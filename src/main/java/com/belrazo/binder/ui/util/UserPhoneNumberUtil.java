/*
 * Formats phone numbers for display using the libphonenumber library. Each display method reads a
 * number from a user or a contact and returns it untouched when it is empty. Otherwise it passes
 * the number to formatInternational, which reformats only numbers that the library both parses and
 * validates.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * Utility class to parse and format phone numbers. Cannot be instantiated.
 */
public final class UserPhoneNumberUtil {

    private UserPhoneNumberUtil() {
    }

    public static String formatInternational(String phoneNumber) {
        String formattedNum = phoneNumber;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // The region is null, so only numbers written in international form with a leading
            // plus can be parsed; other input throws, the empty catch absorbs it, and the input
            // comes back unchanged.
            Phonenumber.PhoneNumber phoneNumberObj = phoneNumberUtil.parse(formattedNum, null);
            if (phoneNumberUtil.isValidNumber(phoneNumberObj)) {
                // For example "+14155552671" becomes "+1 415-555-2671"; a number that parses but
                // is invalid is returned as given.
                formattedNum = phoneNumberUtil.format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (Exception e) {
        }
        return formattedNum;
    }

    /**
     * 格式化国际电话
     *
     * @param user: 用户
     */
    public static String getDisplayPhoneNumber(UserObject user) {
        String phoneNum = user.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            // An empty or null number is returned as it is rather than turned into an empty
            // string.
            return phoneNum;
        } else {
            return formatInternational(phoneNum);
        }
    }

    public static String getFISDisplayPhoneNumber(UserObject user) {
        // Same formatting as getDisplayPhoneNumber, but it starts from the user's display phone
        // field rather than the raw phone field.
        String phoneNum = user.getDisplayPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            return phoneNum;
        } else {
            return formatInternational(phoneNum);
        }
    }

    /**
     * 格式化国际电话
     *
     * @param info: 联系人信息
     */
    public static String getDisplayPhoneNumber(ContactInfo info) {
        final String phoneNum = info.getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            return phoneNum;
        } else {
            return formatInternational(phoneNum);
        }
    }
}
