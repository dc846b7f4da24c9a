/*
 * Handles a tap on a quick link. It picks a provider from QuickLinkServiceFactory by the link's
 * identity. "app" links are handed off with no further steps. Every other link shows a progress
 * HUD, and JWT links first get a payload written into the link data. The provider then resolves
 * the link asynchronously: on success QuickLinkBrowser is opened with the chat id, optional token
 * and folder; on failure an alert is shown on the main thread. genJwtPayload is a separate static
 * helper that builds a fuller payload describing both a client user and the current user.
 */
package com.belrazo.mepsdk.quicklink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class QuickLinkCallback implements MEPClientInternal.QuickLinkListener {

    /**
     * Used to build and start the browser intent only when no fragment is passed to
     * onQuickLinkClick.
     */
    private final Context context;

    public QuickLinkCallback(Context context) {
        this.context = context;
    }

    /**
     * Returns a JSON string with org_id, binder_id (only when non-empty), a "client" object, the
     * current user's identifiers at the top level, and app_language. Empty fields are left out, so
     * a client user with only an email gives "client" a single "email" key.
     */
    public static String genJwtPayload(UserObject user, String binderId) {
        // The current user supplies org_id and the top-level ids, while the user argument supplies
        // only the nested "client" ids; the same key names appear at both levels.
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        JSONObject jwt = new JSONObject();
        try {
            jwt.put("org_id", me.getOrgId());
            if (!TextUtils.isEmpty(binderId)) {
                jwt.put("binder_id", binderId);
            }

            JSONObject client = new JSONObject();
            String uniqueId = user.getUniqueId();
            if (!TextUtils.isEmpty(uniqueId)) {
                client.put("unique_id", uniqueId);
            }
            String email = user.getEmail();
            if (!TextUtils.isEmpty(email)) {
                client.put("email", email);
            }
            String id = user.getUserId();
            if (!TextUtils.isEmpty(id)) {
                client.put("id", id);
            }
            String phone = user.getPhoneNum();
            if (!TextUtils.isEmpty(phone)) {
                client.put("phone_number", phone);
            }
            jwt.put("client", client);

            uniqueId = me.getUniqueId();
            if (!TextUtils.isEmpty(uniqueId)) {
                jwt.put("unique_id", uniqueId);
            }
            email = me.getEmail();
            if (!TextUtils.isEmpty(email)) {
                jwt.put("email", email);
            }
            id = me.getUserId();
            if (!TextUtils.isEmpty(id)) {
                jwt.put("id", id);
            }
            phone = me.getPhoneNum();
            if (!TextUtils.isEmpty(phone)) {
                jwt.put("phone_number", phone);
            }
            String language =
                    LocaleManager.getAcceptLang(MEPClientInternal.getApplication());
            jwt.put("app_language", language);
        } catch (Exception e) {
            // Any exception, including one from a null user or current user, ends up here. The
            // returned string then holds only the keys put before the failure.
            e.printStackTrace();
        }
        return jwt.toString();
    }

    @Override
    public void onQuickLinkClick(
            String eid, BinderFolder folder, QuickLinkData data, Fragment fragment) {
        // getService switches on the identity string, so data and its identity must be non-null
        // here.
        IQuickLinkService service = QuickLinkServiceFactory.getService(data);
        if (service != null) {
            // App-scheme links need no progress UI or browser. They get a null callback because
            // AppSchemeServiceProvider never reports back.
            if ("app".equals(data.getIdentity())) {
                service.generateLink(data, null);
            } else {
                // Decides how the result is read: for JWT it is a token sent alongside the
                // unchanged URL, otherwise it is a URL.
                final boolean isJwt = "JWT".equals(data.getIdentity());
                if (isJwt) {
                    // Must run before generateLink, because JwtServiceProvider reads the payload
                    // from data.
                    buildPayload(eid, data);
                }
                // Shown over the top activity and dismissed first thing in both callbacks, so it
                // never outlives the request.
                MXProgressHUD.show(ApplicationDelegate.getTopActivity());
                service.generateLink(
                        data,
                        new ApiCallback<String>() {
                            @Override
                            public void onCompleted(String s) {
                                MXProgressHUD.dismiss();
                                // The result can arrive after the fragment has been detached; in
                                // that case the browser is not opened, although the HUD is already
                                // gone.
                                if (fragment != null && !fragment.isAdded()) {
                                    return;
                                }
                                // For SRL links the result is the URL with its token filled in,
                                // and it replaces the stored one. An empty result keeps the
                                // original URL. JWT results never overwrite the URL.
                                if (!isJwt && !TextUtils.isEmpty(s)) {
                                    data.setUrl(s);
                                }
                                Intent intent =
                                        QuickLinkBrowser.getStartIntent(
                                                fragment != null ? fragment.getContext() : context,
                                                data);
                                intent.putExtra("chatId", eid);
                                if (isJwt) {
                                    intent.putExtra("jwt", s);
                                }
                                if (folder != null) {
                                    BinderFolderVO folderVO = new BinderFolderVO();
                                    // The folder is copied into a BinderFolderVO and wrapped with
                                    // Parceler so it can travel in the intent extras.
                                    folderVO.copyFrom(folder);
                                    intent.putExtra("folder", Parcels.wrap(folderVO));
                                }
                                // With a fragment, the browser is started for a result with
                                // request code 301 and an action extra the fragment can check on
                                // return. Without one, it is started plainly from the stored
                                // context.
                                if (fragment != null) {
                                    intent.putExtra("action", "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                                    fragment.startActivityForResult(intent, 301);
                                } else {
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(
                                        "QuickLinkCallback",
                                        "onQuickLinkClick: errorCode={}, errorMsg={}",
                                        errorCode,
                                        errorMessage);
                                MXProgressHUD.dismiss();
                                // Building the dialog inside a main-looper Handler keeps UI work
                                // on the main thread, whatever thread onError runs on.
                                Handler handler =
                                        new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                // The raw error is mapped to an SDK code first. Only
                                                // the mapped code selects between the no-network
                                                // text and the generic retry text.
                                                int code =
                                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                                BrandingAlertDialog.Builder builder =
                                                        new BrandingAlertDialog.Builder(
                                                                ApplicationDelegate.getTopActivity());
                                                // For no network case, show no network message
                                                if (code == 2) {
                                                    builder.setTitle(
                                                            ApplicationDelegate.getString(
                                                                    R.string.No_Internet_Connection))
                                                            .setMessage(
                                                                    ApplicationDelegate.getString(
                                                                            R.string
                                                                                    .Please_try_again_once_you_have_a_network_connection))
                                                            .setNegativeButton(
                                                                    ApplicationDelegate.getString(
                                                                            R.string.OK),
                                                                    new DialogInterface
                                                                            .OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface
                                                                                        dialog,
                                                                                int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                } else {
                                                    builder.setTitle(
                                                            ApplicationDelegate.getString(
                                                                    R.string.Something_went_wrong))
                                                            .setMessage(
                                                                    ApplicationDelegate.getString(
                                                                            R.string
                                                                                    .We_re_not_sure_what_happened_but_retrying_may_solve_the_issue))
                                                            .setNegativeButton(
                                                                    ApplicationDelegate.getString(
                                                                            R.string.OK),
                                                                    new DialogInterface
                                                                            .OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface
                                                                                        dialog,
                                                                                int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                }
                                                builder.show();
                                            }
                                        };
                                // The message only triggers handleMessage; its what value is never
                                // read.
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        }
    }

    /**
     * Writes the JWT payload into data. It holds binder_id from eid when non-empty, then exactly
     * one current-user identifier by priority email, then unique_id, then phone_number, plus
     * org_id and app_language. For example, a user with no email but a unique id gets only
     * "unique_id". Unlike genJwtPayload, at most one identifier is sent.
     */
    private void buildPayload(String eid, QuickLinkData data) {
        JSONObject payload = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eid)) {
                payload.put("binder_id", eid);
            }
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            if (!TextUtils.isEmpty(me.getEmail())) {
                payload.put("email", me.getEmail());
            } else if (!TextUtils.isEmpty(me.getUniqueId())) {
                payload.put("unique_id", me.getUniqueId());
            } else if (!TextUtils.isEmpty(me.getPhoneNum())) {
                payload.put("phone_number", me.getPhoneNum());
            }
            payload.put("org_id", me.getOrgId());
            payload.put("app_language", LocaleManager.getAcceptLang(MEPClientInternal.getApplication()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Even after a JSONException the partly built payload is stored, so the provider always
        // finds a payload set.
        data.setPayload(payload.toString());
    }
}
