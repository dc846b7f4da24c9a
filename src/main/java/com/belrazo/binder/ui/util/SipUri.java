/*
 * Splits a SIP contact string into display name, scheme, user and domain in parseSipContact, and
 * ParsedSipContactInfos.getContactAddress joins the address parts back together. isPhoneNumber and
 * getPhoneNumber decide whether the user part is a dialable number.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SIP addresses of the form {@code "Display Name" <sip:user@host>} (display name and angle
 * brackets optional).
 */
public class SipUri {

    /**
     * Group 1 is the display name, with optional quotes, and group 2 is the text inside the angle
     * brackets. Without brackets, the whole trimmed text lands in group 3.
     */
    private static final Pattern CONTACT = Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*<([^>]*)>|(.*?))\\s*$");
    /**
     * Allows an optional leading plus, then digits and the dialing characters * # - ( ) . and
     * space, with at least one digit somewhere.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9*#\\-(). ]*[0-9][0-9*#\\-(). ]*$");

    public static class ParsedSipContactInfos {
        public String displayName;
        public String userName;
        public String domain;
        public String scheme;

        /**
         * The address without the display name, e.g. "sip:user@host".
         */
        public String getContactAddress() {
            // Missing parts are skipped along with their separators, so a user name alone comes
            // back unchanged.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(scheme)) {
                sb.append(scheme).append(':');
            }
            if (userName != null) {
                sb.append(userName);
            }
            if (!TextUtils.isEmpty(domain)) {
                sb.append('@').append(domain);
            }
            return sb.toString();
        }
    }

    /**
     * Trace: "Front Desk" <sip:100@host;transport=tcp> gives the display name Front Desk. The
     * scheme sip is then cut off at the colon, the parameters after the semicolon are dropped, and
     * the split at @ gives user 100 and domain host. A null input returns an object with all
     * fields null.
     */
    public static ParsedSipContactInfos parseSipContact(String sipContact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (sipContact == null) {
            return infos;
        }
        Matcher m = CONTACT.matcher(sipContact);
        String address = sipContact.trim();
        if (m.matches()) {
            if (m.group(2) != null) {
                infos.displayName = m.group(1) != null ? m.group(1).trim() : null;
                address = m.group(2).trim();
            } else if (m.group(3) != null) {
                address = m.group(3).trim();
            }
        }
        int colon = address.indexOf(':');
        // Only a run of letters before the colon counts as a scheme, so a colon that follows a
        // number or other characters is left in place.
        if (colon > 0 && address.substring(0, colon).matches("[a-zA-Z]+")) {
            infos.scheme = address.substring(0, colon);
            address = address.substring(colon + 1);
        }
        int semicolon = address.indexOf(';');
        if (semicolon >= 0) {
            address = address.substring(0, semicolon);
        }
        int at = address.indexOf('@');
        if (at >= 0) {
            infos.userName = address.substring(0, at);
            infos.domain = address.substring(at + 1);
        } else {
            // Without an @, the whole remainder, for example a bare number, becomes the user name
            // and the domain stays null.
            infos.userName = address;
        }
        return infos;
    }

    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && PHONE.matcher(number).matches();
    }

    /**
     * The user part when it is a phone number; null otherwise.
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        if (infos != null && isPhoneNumber(infos.userName)) {
            return infos.userName;
        }
        return null;
    }
}
