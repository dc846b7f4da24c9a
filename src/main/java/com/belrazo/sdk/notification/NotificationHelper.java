/*
 * Turns push-notification Intent extras into the text shown to the user and decides whether a push
 * should be handled at all. preProcessMXNotification (also reached through
 * isValidRemoteNotification) applies three filters in a fixed order: the push must carry the
 * "belrazo" marker, must not target the binder that is open now, and must belong to a signed-in
 * user. generateNotificationMessage (reached through getNotificationMessageText and
 * getMXNotificationText) then picks the text: a ready "body" extra first, then a generic privacy
 * text, then a string template chosen by the "action_loc_key" extra and filled from the "arg1" to
 * "arg4" extras. Nothing is cached here; opened-binder, user and context lookups are read from
 * ApplicationDelegate on each call.
 */
package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXContextWrapper;
import com.belrazo.binder.ui.notification.NotificationStorage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and both fields are final constants, so callers use the class without an
 * instance and calls share no state.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Extra key holding the binder id of a push; isValidBelrazoMessage compares it with the id of
     * the binder that is currently open.
     */
    public static final String BINDER_ID = "board_id";


    /**
     * Resolution order is: a non-empty "body" extra is returned as is, a privacy push gets a
     * generic text, and otherwise "action_loc_key" selects a template. For example action "SAA"
     * with arg1 "u1" and arg2 "c1" yields R.string.SAM formatted with "u1" then "c1". An action
     * that matches no branch returns the original body value, which at that point is null or "".
     */
    public static String generateNotificationMessage(Context context, Intent intent) {
        Context mContext = context;
        // Templates below are resolved through the MXContextWrapper, while the privacy path
        // further down is given the unwrapped context.
        mContext = new MXContextWrapper(mContext, null);
        if (intent == null) {
            return null;
        }
        String msg = intent.getStringExtra("body");
        // TextUtils.isEmpty treats null and "" alike, so both fall through; msg keeps that value
        // and it becomes the result when no action branch assigns a new one.
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }

        // The privacy test runs before any arg extra is read, so for a privacy push none of the
        // names or contents in the args reach the text.
        if (isPrivacyMessage(intent)) {
            return getPrivacyNotificationText(context, intent);
        }

        String action = intent.getStringExtra("action_loc_key");

        // GMA and GIA return at once; every later action only assigns msg and the method finishes
        // at the final return.
        if ("GMA".equals(action)) {
            return mContext.getString(R.string.you_ve_got_a_new_message);
        }

        if ("GIA".equals(action)) {
            String userName = intent.getStringExtra("arg1");
            String companyName = intent.getStringExtra("arg2");
            return mContext.getString(R.string.Msg_Team_Invitation, userName, companyName);

        } else if ("MIA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.MIM, hostName);

        } else if ("MAA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            String meetTitle = intent.getStringExtra("arg2");
            String userName = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.MAM, hostName, meetTitle, userName);

        } else if ("MCA".equals(action)) {

            // MCA fills its template from arg2 only, not from arg1.
            String meetTitle = intent.getStringExtra("arg2");
            intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.MCM, meetTitle);

        } else if ("MDA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String meetTitle = intent.getStringExtra("arg2");
            String hostName = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.MDM, userName, meetTitle, hostName);

        } else if ("MUA".equals(action)) {

            // MUA takes the meeting title from arg2 and the host name from arg3, in that order for
            // the template.
            String meetTitle = intent.getStringExtra("arg2");
            String hostName = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.MUM, meetTitle, hostName);

        } else if ("MVA".equals(action) || "MHA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String meetTitle = intent.getStringExtra("arg2");
            String meetDate = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.MVM, userName, meetTitle, meetDate);

        } else if ("SFA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.SFM, hostName);

        } else if ("SAA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String cityName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SAM, userName, cityName);

        } else if ("SHA".equals(action)) {

            // SHA and SCA both take their single name argument from arg2.
            String userName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SHM, userName);

        } else if ("SSA".equals(action)) {

            String senderName = intent.getStringExtra("arg1");
            String content = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SSM, senderName, content);

        } else if ("SCA".equals(action)) {

            String userName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SCM, userName);

        } else if ("SDA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String cityName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SDM, userName, cityName);

        } else if ("SEA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            String eventName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SEM, hostName, eventName);

        } else if ("SGA".equals(action)) {

            String senderName = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.SGM, senderName);
        }

        // The chains that follow are separate if statements, but every compared literal is
        // different, so at most one block assigns msg for a given action.
        if ("ACA".equals(action)) {
            String callerName = intent.getStringExtra("arg1");
            // ACA falls back in two steps: arg1, then the caller parsed from the "request" JSON,
            // then the localized Unknown text, so the call message always has a name.
            if (StringUtils.isEmpty(callerName)) {
                callerName = getSipCallerName(intent);
            }

            if (StringUtils.isEmpty(callerName)) {
                callerName = mContext.getString(R.string.Unknown);
            }
            msg = mContext.getString(R.string.Call_from, callerName);
        } else
        if ("BEA".equals(action)) {
            String binderName = intent.getStringExtra("arg1");
            msg = mContext.getString(R.string.BEM, binderName);
        }

        if ("TCRA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.FCRM, todoContent);
        } else
        if ("TUPA".equals(action)) {
            String userName = intent.getStringExtra("arg1");
            // TUPA skips arg2 and fills the template from arg1 and arg3.
            String companyName = intent.getStringExtra("arg3");
            msg = mContext.getString(R.string.TUPM, userName, companyName);
        } else
        if ("TDLA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            String userName = intent.getStringExtra("arg3");
            msg = mContext.getString(R.string.TDLM, todoContent, userName);
        } else
        if ("TASA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FASM, todoContent);
        } else
        if ("TDDA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            String userName = intent.getStringExtra("arg3");
            msg = mContext.getString(R.string.TDDM, todoContent, userName);
        } else
        if ("TCPA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FCPM, todoContent);
        } else
        if ("TCMA".equals(action)) {
            String content = intent.getStringExtra("arg1");
            String userName = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.TCMM, content, userName);

        } else if ("TATA".equals(action)) {

            String content = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.TATM, content);

        } else if ("TRMA".equals(action)) {
            String content = intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FRMM, content);

        } else if ("TRPA".equals(action)) {
            String content = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FRPM, content);

        } else if ("TDAA".equals(action)) {
            // The date in arg4 only gates the text and is not put into it; if
            // DateFormatUtil.formatDate returns null, msg keeps the null or empty body value and
            // that is returned.
            String content = intent.getStringExtra("arg2");
            String date = intent.getStringExtra("arg4");
            if (DateFormatUtil.formatDate(date) != null) {
                msg = mContext.getString(R.string.FDAM, content);
            }
        }


        // From here each action is tested with its own if, and the body of each only reads the
        // args its template needs.
        if ("BIA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            msg = mContext.getString(R.string.BIM, hostName);

        }

        if ("BDA".equals(action)) {

            String binderName = intent.getStringExtra("arg1");
            String hostName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.BDM, binderName, hostName);

        }

        if ("BJA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.BJM, hostName, binderName);

        }

        if ("BLA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.BLM, hostName, binderName);

        }

        if ("CIA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.CIM, hostName);

        }

        if ("BCA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");
            String binderName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.BCM, hostName, binderName);

        }

        if ("BAA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.BAM, hostName);

        }

        if ("BFA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.BFM, hostName);

        }

        // BFDA passes binder name (arg1) before host name (arg2), the same order as BDA, PDA and
        // PCA.
        if ("BFDA".equals(action)) {

            String binderName = intent.getStringExtra("arg1");
            String hostName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.BFDM, binderName, hostName);

        }

        if ("BPA".equals(action)) {
            String host = intent.getStringExtra("arg1");
            msg = mContext.getString(R.string.BPM, host);
        }

        if ("BVA".equals(action)) {
            String host = intent.getStringExtra("arg1");
            msg = mContext.getString(R.string.BVM, host);
        }

        if ("BMA".equals(action)) {
            String host = intent.getStringExtra("arg1");
            msg = mContext.getString(R.string.BMM, host);
        }

        if ("BNA".equals(action)) {
            String host = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.BNM, host);
        }

        // PA is compared exactly, so actions such as PAA, PDA or PCA do not enter this branch.
        if ("PA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.PM, hostName);

        }

        if ("PDA".equals(action)) {

            String binderName = intent.getStringExtra("arg1");
            String hostName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.PDM, binderName, hostName);

        }

        if ("PCA".equals(action)) {

            String binderName = intent.getStringExtra("arg1");
            String hostName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.PCM, binderName, hostName);

        }

        if ("PAA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.PAM, hostName);

        }

        if ("TIA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.TIM, hostName);

        }

        if ("TAA".equals(action)) {

            String userName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.TAM, userName);

        }

        if ("CJA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.CJM, hostName);

        }

        if ("CLA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.CLM, hostName);

        }

        if ("CDA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.CDM, hostName);

        }

        if ("LSA".equals(action)) {

            String hostName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.LSM, hostName);

        }


        if ("PPA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.PPM, userName, fileName);

        } else if ("FRA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String fileName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.FRM, userName, fileName);

        } else if ("FRAA".equals(action)) {

            String userName = intent.getStringExtra("arg1");

            // FRAA formats the BAM template with the user name from arg1.
            msg = mContext.getString(R.string.BAM, userName);

        } else if ("FAA".equals(action)) {

            String userName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.FAM, userName);

        } else if ("FPA".equals(action)) {

            String userName = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.FPM, userName);

        } else if ("FCA".equals(action)) {

            String content = intent.getStringExtra("arg1");

            msg = mContext.getString(R.string.FCM, content);

        } else if ("FDDA".equals(action)) {
            // FDDA uses its own FDDM template, unlike TDDA which uses TDDM; both take content from
            // arg1 and the user from arg3.
            String todoContent = intent.getStringExtra("arg1");

            String userName = intent.getStringExtra("arg3");

            msg = mContext.getString(R.string.FDDM, todoContent, userName);
        } else if ("FDAA".equals(action)) {
            // Same gating as TDAA: the FDAM text is produced only when arg4 formats to a non-null
            // date.
            String content = intent.getStringExtra("arg2");

            String date = intent.getStringExtra("arg4");

            if (DateFormatUtil.formatDate(date) != null) {
                msg = mContext.getString(R.string.FDAM, content);
            }
        }

        if ("FCRA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FCRM, todoContent);
        } else if ("FASA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FASM, todoContent);
        } else if ("FRMA".equals(action)) {
            String content = intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FRMM, content);
        } else if ("FCPA".equals(action)) {
            String todoContent = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FCPM, todoContent);
        } else if ("FRPA".equals(action)) {
            String content = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FRPM, content);
        } else if ("FTDA".equals(action)) {
            String content = intent.getStringExtra("arg1");
            intent.getStringExtra("arg2");
            msg = mContext.getString(R.string.FTDM, content);
        }

        // PMA, TRAA and TREA produce fixed texts that take no arguments.
        if ("PMA".equals(action)) {

            msg = mContext.getString(R.string.PMM);

        }

        if ("MRA".equals(action)) {

            intent.getStringExtra("arg1");
            String userName = intent.getStringExtra("arg2");

            msg = mContext.getString(R.string.MRM, userName);

        }

        if ("BOA".equals(action)) {

            String userName = intent.getStringExtra("arg1");
            String ownerName = intent.getStringExtra("arg2");

            // BOA passes arg1 then arg2 to the x_made_you_the_owner_of_x template in that order.
            msg = mContext.getString(R.string.x_made_you_the_owner_of_x, userName, ownerName);

        }

        if ("TRAA".equals(action)) {

            msg = mContext.getString(R.string.TRAM);

        }

        if ("TRSA".equals(action)) {

            // TRSA reads arg1 and arg4, leaving arg2 and arg3 untouched.
            String hostName = intent.getStringExtra("arg1");
            String tripName = intent.getStringExtra("arg4");

            msg = mContext.getString(R.string.TRSM, hostName, tripName);

        }

        if ("TRUA".equals(action)) {

            String tripName = intent.getStringExtra("arg4");

            msg = mContext.getString(R.string.TRUM, tripName);

        }
        // TREA is decided last by a conditional so it needs no branch of its own; every other
        // action returns whatever msg holds by now.
        return "TREA".equals(action) ? mContext.getString(R.string.TREA) : msg;
    }

    // Privacy notifications only get a generic text for their kind
    private static String getPrivacyNotificationText(Context context, Intent intent) {
        // A missing key is treated as empty, because switching on a null String throws NullPointerException.
        // Keys not listed fall to the generic new-message text.
        switch (StringUtils.defaultString(intent.getStringExtra("original_loc_key"))) {
            // The case labels are template names ending in M (BNM, TATM, MAM), not the action
            // names ending in A that generateNotificationMessage switches on.
            case "BNM":
            case "BVM":
                return context.getString(R.string.You_have_received_a_video_clip);

            case "BCM":
            case "PCM":
                return context.getString(R.string.you_ve_got_a_new_message);

            case "PAM":
                return context.getString(R.string.You_have_a_document_annotation);

            case "BPM":
                return context.getString(R.string.You_have_received_an_image);

            case "TATM":
            case "TCPM":
            case "TRPM":
            case "TCRM":
                return context.getString(R.string.You_have_a_todo_update);

            case "TDAM":
                return context.getString(R.string.You_have_a_todo_due);

            case "TASM":
                return context.getString(R.string.You_have_a_todo_assigned);

            case "TRMM":
                return context.getString(R.string.You_have_a_todo_reminder);

            case "MAM":
                return context.getString(R.string.Your_meeting_accepted);

            case "MCM":
                return context.getString(R.string.Your_meeting_cancelled);

            case "MDM":
                return context.getString(R.string.Your_meeting_declined);

            case "MUM":
                return context.getString(R.string.Your_meeting_updated);

            case "MIM":
            case "PMM":
                return context.getString(R.string.You_are_invited_to_a_meet);

            case "MHM":
            case "MVM":
                return context.getString(R.string.You_have_a_new_meet_invite);

            // Several different document-type keys collapse into one generic new-document text, so
            // the privacy text reveals only the kind of event.
            case "PM":
            case "BEM":
            case "BMM":
            case "BFM":
            case "LSM":
                return context.getString(R.string.You_have_a_new_document);

            default:
                return context.getString(R.string.you_ve_got_a_new_message);
        }
    }

    /**
     * Returns 0 when the Intent has no extras or no action key, 200 for any action starting with
     * "M" and 100 for all others; for example "MRA" gives 200 and "BIA" gives 100. The Intent
     * itself must not be null, since getExtras is called on it without a check.
     */
    public static int getValidNotificationType(Intent intent) {
        Log.d(TAG, "getValidNotificationType() called.");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return 0;
        }

        String action = extras.getString("action_loc_key");
        if (action == null) {
            return 0;
        }

        // Meet notifications have their own type
        if (action.startsWith("M")) {
            return 200;
        }
        return 100;
    }

    /**
     * Only the presence of a String "belrazo" extra counts, and its value is never inspected.
     * Bundle.getString returns the default null when the key holds a non-String value, so such a
     * push is rejected.
     */
    public static boolean isBelrazoMessage(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "isBelrazoMessage, intent is null");
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "isBelrazoMessage, no extras");
            return false;
        }
        Log.d(TAG, "isBelrazoMessage extras=" + extras);
        // Only a String value is accepted here, so the check holds for any text, including
        // "false".
        String isBelrazo = extras.getString("belrazo", null);
        if (isBelrazo == null) {
            Log.d(TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + isBelrazo);
            return false;
        }
        return true;
    }

    /**
     * Check if this message belong to current login user.
     */
    public static boolean isMyMessage(String userId) {
        // With site names enabled the message must match one of the stored accounts; otherwise it
        // is compared only with the last signed-in user id.
        if (AndroidUtils.isSiteNameEnabled(ApplicationDelegate.getContext())) {

            AccountListInteractorImpl presenter = new AccountListInteractorImpl();
            List<Account> accounts = presenter.retrieve();
            // An empty account list skips the check, so every message is accepted in that case.
            if (accounts.size() > 0) {
                boolean needToDrop = true;
                for (Account account : accounts) {
                    // A null or empty userId never matches, so with at least one stored account
                    // such a message is dropped; for example userId "u2" against accounts "u1" and
                    // "u2" is kept, "u3" is dropped.
                    if (!TextUtils.isEmpty(userId)
                            && TextUtils.equals(userId, account.getUserId())) {
                        needToDrop = false;
                        break;
                    }
                }
                if (needToDrop) {
                    Log.w(TAG, "Multi accounts: get message didn't belong to current logged in user.");
                    return false;
                }
            }
        } else {
            // In single-user mode a null or empty userId is accepted, and only a non-empty id that
            // differs from getLastUserId rejects the message.
            if (!TextUtils.isEmpty(userId) && !userId.equals(ApplicationDelegate.getLastUserId())) {
                Log.w(TAG, "Get message didn't belong to current logged in user.");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the "user_id" extra; the Intent must be non-null, which preProcessMXNotification
     * ensures by checking isBelrazoMessage first.
     */
    public static boolean isMyMessage(Intent intent) {
        return isMyMessage(intent.getStringExtra("user_id"));
    }

    public static boolean isPrivacyMessage(Intent intent) {
        // Boolean.valueOf returns true only for the text "true" in any letter case, so a missing
        // value, another text, or a non-String value read back as null all give false.
        return intent.hasExtra("is_privacy") && Boolean.valueOf(intent.getStringExtra("is_privacy"));
    }

    public static boolean isValidBelrazoMessage(Intent intent) {
        // If no intent, just go back
        if (intent == null)
            return false;
        // A push without extras is rejected here even though the binder test below would otherwise
        // accept it.
        if (intent.getExtras() == null) {
            return false;
        }
        String stringExtra = intent.getStringExtra(BINDER_ID);
        // When no binder is open, or the push has no binder id, the push is always valid; only a
        // match with the open binder's id makes it invalid.
        UserBinder mBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        // Messages for the binder that is open right now are not valid
        return !(!TextUtils.isEmpty(stringExtra) && mBinder != null && TextUtils.equals(stringExtra, mBinder.getBinderId()));
    }

    /**
     * Pure delegation kept as a separate entry point; the text depends only on
     * generateNotificationMessage.
     */
    public static String getMXNotificationText(Context context, Intent intent) {
        return generateNotificationMessage(context, intent);
    }

    /**
     * Returns the result of the full filter chain in preProcessMXNotification, adding only a log
     * line.
     */
    public static boolean isValidRemoteNotification(Intent intent) {
        Log.d(TAG, "isValidRemoteNotification called.");
        return preProcessMXNotification(intent);
    }

    /**
     * Reaches generateNotificationMessage through getMXNotificationText with the same arguments.
     */
    public static String getNotificationMessageText(Context context, Intent intent) {
        Log.d(TAG, "getNotificationMessageText called.");
        return getMXNotificationText(context, intent);
    }

    /**
     * Cancels the tray notification stored for this binder; NotificationStorage reports -1 when
     * none is stored, and then nothing is cancelled.
     */
    public static void clearNotificationByBinderId(String binderId) {
        // Clear system tray notification
        int systemTrayNotificationId = NotificationStorage.getExistingNotificationID(ApplicationDelegate.getContext(), binderId);
        if (systemTrayNotificationId != -1) {
            // The notification id comes from NotificationStorage, so this only clears
            // notifications whose id was recorded there for the same binder id.
            NotificationManager notificationManager = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(systemTrayNotificationId);
        }
    }

    public static void cleanup() {
    }

    /**
     * The order matters: isBelrazoMessage is the only check that handles a null Intent, so it must
     * run before the binder and user checks, which call methods on the Intent directly. Returns
     * true only when all three pass.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        Log.d(TAG, "preProcessMXNotification called.");
        // If this is not our notification just ignore it
        if (!NotificationHelper.isBelrazoMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        }

        // If this is not a valid notification just ignore it
        if (!isValidBelrazoMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }

        // Check account id
        if (!isMyMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }
        return true;
    }

    // Reads the caller's name from the SIP address of the first call log in the request
    private static String getSipCallerName(Intent intent) {
        // Starts as "" so any missing field, bad JSON or unparseable address yields an empty name,
        // which the ACA branch then replaces with the Unknown text.
        String name = "";
        String request = intent.getStringExtra("request");
        Log.i(TAG, "getNameFromSipAddress: request={}", request);
        if (!StringUtils.isEmpty(request)) {
            JSONObject jsonObject = null;
            JSONObject data = null;
            JSONObject user = null;
            JSONArray call_log = null;
            JSONObject log = null;
            try {
                // Expected path is object.user.call_logs[0].peer.sip_address; org.json's
                // getJSONObject, getJSONArray and getString throw JSONException when a key is
                // missing or of the wrong type, and that exception ends the lookup.
                jsonObject = new JSONObject(request);
                data = jsonObject.getJSONObject("object");
                if (data != null) {
                    user = data.getJSONObject("user");
                    if (user != null) {
                        call_log = user.getJSONArray("call_logs");
                        // An empty call_logs array leaves the name empty; only the first log entry
                        // is ever read.
                        if (call_log != null && call_log.length() > 0) {
                            log = call_log.getJSONObject(0);
                            if (log != null) {
                                JSONObject peer = log.getJSONObject("peer");
                                if (peer != null) {
                                    String sipUri = peer.getString("sip_address");
                                    if (!StringUtils.isEmpty(sipUri)) {
                                        SipUri.ParsedSipContactInfos parsedInfo = SipUri.parseSipContact(sipUri);
                                        // The display name is preferred, and the user part of the
                                        // SIP address is used only when no display name is
                                        // present.
                                        if (!StringUtils.isEmpty(parsedInfo.displayName)) {
                                            name = parsedInfo.displayName;
                                        } else if (!StringUtils.isEmpty(parsedInfo.userName)) {
                                            name = parsedInfo.userName;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return name;
    }
}
