/*
 * Keeps the last signed-in user's email or phone number, and the server domains, in one private
 * SharedPreferences file named "last_user". Saving an email or a phone number also writes a
 * login_type and clears the other identifiers, so after either save only one of them is stored.
 * The getters read these back and return null when a key is absent. clearLastUser empties the
 * whole file, domains included.
 */
package com.belrazo.mepsdk;

import android.content.Context;
import android.content.SharedPreferences;

class LastUserPrefs {

    private static final String LAST_USER_PREFS = "last_user";

    /**
     * Stores the three domain strings without touching the user keys; commit writes synchronously
     * before returning.
     */
    public static void saveDomains(Context context, String domain, String httpsDomain, String wssDomain) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("base_domain", domain);
        editor.putString("https_domain", httpsDomain);
        editor.putString("wss_domain", wssDomain);
        editor.commit();
    }

    // get last user's email
    public static String getLastEmail(Context context) {
        SharedPreferences lastUserSp = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE);
        return null != lastUserSp ? lastUserSp.getString("email", null) : null;
    }

    // get last user's phone number
    public static String getLastPhoneNumber(Context context) {
        SharedPreferences lastUserSp = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE);
        return null != lastUserSp ? lastUserSp.getString("phone_number", null) : null;
    }

    public static void saveLastPhoneNumber(Context context,String phoneNumber) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("phone_number", phoneNumber);
        editor.putInt("login_type", 30);
        // A null value removes the key in SharedPreferences, so any email or unique_id saved
        // earlier is gone after this commit.
        editor.putString("email", null);
        editor.putString("unique_id", null);
        editor.commit();
    }

    public static void saveLastEmail(Context context, String email) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("email", email);
        editor.putInt("login_type", 10);
        editor.putString("unique_id", null);
        editor.putString("phone_number", null);
        editor.commit();
    }

    public static void clearLastUser(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
