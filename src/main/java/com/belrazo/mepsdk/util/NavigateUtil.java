/*
 * Builds the Intent that opens the add-account screen, using the activity class that
 * Navigator.getActivity(23) returns. Every navigateToAddAccount overload calls the nine-argument
 * getAddAccountIntent, passing null or false for the inputs it does not take, and then starts the
 * intent from the given context. String extras are added only when they are non-empty and object
 * extras only when they are non-null. The two boolean flags are always written, so the receiving
 * screen can read them without first checking that the key exists. Two overloads add more to the
 * built intent afterwards: one sets a URI as the intent data, and the other adds an SSO option and
 * an org id.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.common.Navigator;

public class NavigateUtil {

    public static Intent getAddAccountIntent(Context context) {
        // The shortest form: no optional extras are set, and both flags are written as false.
        return getAddAccountIntent(context, null, null,null, null, null, null,false, false);
    }

    public static void navigateToAddAccount(Context context) {
        context.startActivity(getAddAccountIntent(context));
    }

    public static Intent getAddAccountIntent(Context context, String domain, String email, String phone, Intent next, Bundle app,
                                             Bundle meetingLink, boolean popBiometricPrompt, boolean showInputDomainPage) {
        // 23 is the navigator's index of the add account page
        Intent intent = new Intent(context, Navigator.getActivity(23));
        // TextUtils.isEmpty treats null and "" the same way, so an empty domain leaves no "domain"
        // key at all rather than an empty value.
        if (!TextUtils.isEmpty(domain)) {
            intent.putExtra("domain", domain);
        }
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra("email", email);
        }
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone", phone);
        }
        if (next != null) {
            intent.putExtra("next_task_intent", next);
        }
        if (app != null) {
            intent.putExtra("app_link", app);
        }

        if (meetingLink != null) {
            intent.putExtra("meeting_link_bundle", meetingLink);
        }
        // Unlike the optional extras, both flags are put on every intent, even when they are
        // false.
        intent.putExtra("pop_up_biometric_prompt", popBiometricPrompt);
        intent.putExtra("show_input_domain_page", showInputDomainPage);
        return intent;
    }

    /**
     * show add account page with the given uri as intent data
     * @param context
     * @param uri url
     */
    public static void navigateToAddAccount(Context context, Uri uri) {
        Intent intent = getAddAccountIntent(context);
        // A null uri gives exactly the intent that navigateToAddAccount(context) would start.
        if(uri != null) intent.setData(uri);
        context.startActivity(intent);
    }

    public static void navigateToAddAccount(Context context, String domain, boolean popBiometricPrompt) {
        // Only the domain and the biometric flag are passed on; the domain-input page flag is
        // fixed to false.
        context.startActivity(getAddAccountIntent(context, domain, null, null, null,
                null, null,popBiometricPrompt, false));
    }

    public static void navigateToAddAccount(Context context, String domain, String email, String phone, Bundle app
            , boolean popBiometricPrompt) {
        context.startActivity(getAddAccountIntent(context, domain, email, phone, null, app, null, popBiometricPrompt, false));
    }

    public static void navigateToAddAccount(Context context, String domain, String email,String phone, Bundle app,
                                            boolean popBiometricPrompt, boolean showInputDomainPage) {
        context.startActivity(getAddAccountIntent(context, domain, email, phone,  null, app,
                null,popBiometricPrompt, showInputDomainPage));
    }

    /**
     * The follow-up intent travels as a nested Parcelable under "next_task_intent"; email and
     * phone are left unset.
     */
    public static void navigateToAddAccount(Context context, String domain, Intent next, boolean popBiometricPrompt) {
        context.startActivity(getAddAccountIntent(context, domain, null, null, next, null, null, popBiometricPrompt, false));
    }

    /**
     * show add account page with a meeting link bundle, optional SSO option and org id
     * @param context
     * @param id domain
     * @param meetingLink
     * @param ssoOption
     */
    public static void navigateToAddAccount(Context context, String id, Bundle meetingLink, SsoOption ssoOption, String orgId) {
        // id fills the domain slot, so it ends up under the "domain" extra.
        Intent intent = getAddAccountIntent(context, id, null,
                null, null, null, meetingLink,
                false, false);
        // The SSO option and org id are added after the intent is built because
        // getAddAccountIntent has no parameters for them; each is skipped when null or empty.
        if(ssoOption != null){
            intent.putExtra("sso_option", ssoOption);
        }
        if(!TextUtils.isEmpty(orgId)){
            intent.putExtra("org_id", orgId);
        }
        context.startActivity(intent);
    }

}
