/*
 * Recognizes, builds and handles group-join links whose query carries an action of invite,
 * rm_invite or qr_invite plus a token, and it also helps connect the current user to a group
 * member. handleLink shows progress and asks the group manager for the group named by the link's
 * host. It then hands off to GroupObjectCallback, which fetches the member for the token and
 * passes it to GroupMemberCallback; that class hides progress and picks the final Callback action.
 * The static connect method runs its own chain of lookups and creations that ends in one
 * ConnectCallback outcome. The remaining static methods show dialogs or delayed snackbars and
 * format invitation links for the server domain.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.applink.AppLinkHandler;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An AppLinkHandler for one link: the link itself lives in the inherited uri field, and the
 * callback given to the constructor receives every outcome of handleLink.
 */
public final class GroupJoinLinkHandler extends AppLinkHandler {

    /**
     * Error codes passed to ConnectCallback.onError. connect maps a failure code of 3000 to
     * ERROR_NETWORK_DISCONNECT, and maps any other failure, or a missing member, to ERROR_GENERAL.
     */
    public static final int ERROR_GENERAL = 100;
    public static final int ERROR_NETWORK_DISCONNECT = 200;
    public static final int ERROR_INVALID_URI = 300;

    public static final String PATH_GROUP_JOIN = "/groupjoin";

    /**
     * Package-visible so that GroupMemberCallback logs under the same tag.
     */
    static final String TAG = "GroupJoinLinkHandler";

    /**
     * GroupObjectCallback and GroupMemberCallback read this directly through their handler field.
     * handleLink calls it without a null check, so it must not be null.
     */
    final Callback callback;

    /**
     * The link, for the callbacks of this package (the inherited field is protected).
     */
    Uri linkUri() {
        return uri;
    }

    /**
     * Forwards a scanned link to the app link listener registered with MEPClientInternal; when no
     * listener is registered, nothing happens to the link.
     */
    public static void handleScanResult(Context context, Uri uri) {
        MEPClientInternal.AppLinkListener listener =
                MEPClientInternal.getAppLinkListener();
        if (listener != null) {
            listener.handleAppLink(uri);
        }
    }

    /**
     * Connects the current user with the member whose id is userId, ending in exactly one
     * ConnectCallback outcome after showProgress. The outcome is onCompleted if the member is the
     * current user, openConversation with a found or newly created conversation, or onError.
     * Internal users get a private conversation; others go through a relation and its
     * conversation, creating each missing step. When connectCallback is null, every callback call
     * is skipped while the lookups still run.
     */
    public static void connect(final String userId, final ConnectCallback connectCallback) {
        final BizGroupInteractor interactor = new BizGroupInteractorImpl();
        if (connectCallback != null) {
            connectCallback.showProgress();
        }
        // The member is looked up by userId with no group id given.
        interactor.retrieveGroupMember(null, userId, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember groupMember) {
                Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                // A missing member is reported as ERROR_GENERAL, since there is no error code to
                // map.
                if (groupMember == null) {
                    if (connectCallback != null) {
                        connectCallback.hideProgress();
                        connectCallback.onError(ERROR_GENERAL);
                    }
                } else if (groupMember.isMyself()) {
                    if (connectCallback != null) {
                        connectCallback.hideProgress();
                        connectCallback.onCompleted();
                    }
                } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                    openPrivateConversation(groupMember, me);
                } else {
                    resolveRelation(groupMember);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (connectCallback != null) {
                    connectCallback.hideProgress();
                    // Error code 3000 becomes ERROR_NETWORK_DISCONNECT and every other code
                    // becomes ERROR_GENERAL; each nested onError below repeats the same mapping.
                    connectCallback.onError(errorCode == 3000 ?
                            ERROR_NETWORK_DISCONNECT : ERROR_GENERAL);
                }
            }

            // Reuses the private conversation with the member when the conversation manager
            // already has one. Otherwise it starts a new conversation whose invitees are the
            // member and the current user, and opens it once created.
            private void openPrivateConversation(BizGroupMember groupMember, UserObject me) {
                ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
                UserBinder binder = conversationManager.findPrivateConversation(groupMember.getUserId());
                if (binder != null) {
                    if (connectCallback != null) {
                        connectCallback.hideProgress();
                        connectCallback.openConversation(binder.getBinderId());
                    }
                } else {
                    InviteesVO invitee = new InviteesVO();
                    // Arrays.asList gives a fixed-size list holding exactly these two ids.
                    List<String> ids = Arrays.asList(new String[]{
                            groupMember.getUserId(), me.getUserId()});
                    invitee.setUserIds(ids);

                    UserBindersInteractorImpl interactor = new UserBindersInteractorImpl();
                    interactor.startConversation(invitee, false, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            if (connectCallback != null) {
                                connectCallback.hideProgress();
                                connectCallback.openConversation(userBinder.getBinderId());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (connectCallback != null) {
                                connectCallback.hideProgress();
                                connectCallback.onError(errorCode == 3000 ?
                                        ERROR_NETWORK_DISCONNECT : ERROR_GENERAL);
                            }
                        }
                    });
                }
            }

            // Uses the relation the contact manager already holds for the member. If there is
            // none, it creates one and continues with the relation the server returns, so both
            // branches end in openRelationConversation.
            private void resolveRelation(BizGroupMember groupMember) {
                final UserRelation relation = MEPCoreManager.getInstance().getMEPContactManager()
                        .findRelation(groupMember.getUserId());
                if (relation != null) {
                    openRelationConversation(relation);
                } else {
                    final UserRelationInteractor relationInteractor = new UserRelationInteractorImpl();
                    // The interactor is initialised with the binder SDK before use;
                    // openRelationConversation keeps the same order.
                    relationInteractor.init(SdkFactory.getBinderSdk(), null);
                    // The relation is created for the userId passed to connect, which is the id
                    // the member was looked up by.
                    relationInteractor.createRelation(userId, new Interactor.Callback<Map.Entry<UserRelation, String>>() {
                        @Override
                        public void onCompleted(Map.Entry<UserRelation, String> entry) {
                            openRelationConversation(entry.getKey());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (connectCallback != null) {
                                connectCallback.hideProgress();
                                connectCallback.onError(errorCode == 3000 ?
                                        ERROR_NETWORK_DISCONNECT : ERROR_GENERAL);
                            }
                        }
                    });
                }
            }

            // Looks for an existing conversation in two places: first the relation conversation,
            // then the private conversation with the relation's user. Only when both are missing
            // does it create a channel seeded with the app's welcome message. The binder id of
            // whichever is found or created is opened.
            private void openRelationConversation(UserRelation relation) {
                ConversationManager conversationManager = MEPCoreManager.getInstance().getConversationManager();
                UserBinder binder = conversationManager.findMyRelationConversation(relation.getUserId());
                if (binder == null)
                    binder = conversationManager.findPrivateConversation(relation.getUserId());

                if (binder != null) {
                    if (connectCallback != null) {
                        connectCallback.hideProgress();
                        connectCallback.openConversation(binder.getBinderId());
                    }
                } else {
                    UserRelationInteractor relationInteractor = new UserRelationInteractorImpl();
                    relationInteractor.init(SdkFactory.getBinderSdk(), null);
                    relationInteractor.createBelrazoChannel(relation, MepAppUtil.getWelcomeMessage(), false,
                            new Interactor.Callback<String>() {
                                @Override
                                public void onCompleted(final String binderId) {
                                    if (connectCallback != null) {
                                        connectCallback.hideProgress();
                                        connectCallback.openConversation(binderId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (connectCallback != null) {
                                        connectCallback.hideProgress();
                                        connectCallback.onError(errorCode == 3000 ?
                                                ERROR_NETWORK_DISCONNECT : ERROR_GENERAL);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows a one-button alert. isQrToken picks the QR code title and message, otherwise the link
     * ones, and dialogListener receives the dialog's events.
     */
    public static void showInvalidTokenDialog(final Context context, boolean isQrToken, MXAlertDialog.OnAlertDialogListener dialogListener) {
        String title = context.getResources().getString(
                isQrToken ? R.string.Invalid_QR_Code : R.string.Invalid_Link);
        String msg = context.getResources().getString(
                isQrToken ? R.string.We_were_unable_to_read_or_recognize_this_QR_code : R.string.We_could_not_recognize_this_link);

        MXAlertDialog.showAlert(
                context,
                title,
                msg,
                R.string.Dismiss,
                dialogListener);
    }

    /**
     * Branded form of the invalid QR code alert, with Dismiss as the button handled by
     * positiveListener.
     */
    public static void showInvalidQrCodeBrandingDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        AndroidUtils.showBrandingDialog(
                context,
                R.string.Invalid_QR_Code,
                R.string.We_were_unable_to_read_or_recognize_this_QR_code,
                R.string.Dismiss,
                positiveListener,
                0,
                null, false);
    }

    /**
     * Tells the user that a scanned QR code does not belong to this app. The message names the
     * group's brand, except in the M0 app or when the brand name is empty, where the generic "must
     * be from this app" text is used.
     */
    public static void showNotRecognizedBrandingDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        String brandName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandName();
        String message;
        if (AppLinkUtils.isM0App() || TextUtils.isEmpty(brandName)) {
            message = context.getResources().getString(R.string.QR_code_must_be_from_this_app);
        } else {
            message = context.getResources().getString(R.string.QR_code_must_be_from_x, brandName);
        }
        String title = context.getResources().getString(R.string.Not_Recognized);

        AndroidUtils.showBrandingDialog(
                context,
                title,
                message,
                R.string.Dismiss,
                positiveListener,
                0,
                null);
    }

    /**
     * Shows a snackbar confirming the connection after a 500 ms delay. The Handler binds to the
     * calling thread's looper, so the caller's thread must have one, normally the main thread. The
     * top activity is looked up when the delay ends, not at call time, and the message is dropped
     * if there is no activity or no content view.
     */
    public static void showSuccessConnected(UserRelation relation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationDelegate.getTopActivity();
                if (activity == null)
                    return;

                String relationName = UserNameUtil.getActorFullName(relation);
                String toastMsg = activity.getResources().getString(R.string.Successfully_connected_with, relationName);
                View view = activity.findViewById(android.R.id.content);
                if (view == null)
                    return;

                SnackbarUtil.show(view, toastMsg, 0);
            }
        }, 500);
    }

    /**
     * Works like showSuccessConnected, with the already-connected text.
     */
    public static void showAlreadyConnected(final UserRelation relation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationDelegate.getTopActivity();
                if (activity == null)
                    return;

                String relationName = UserNameUtil.getActorFullName(relation);
                String toastMsg = activity.getResources().getString(R.string.Already_connected_with_x, relationName);
                View view = activity.findViewById(android.R.id.content);
                if (view == null)
                    return;

                SnackbarUtil.show(view, toastMsg, 0);
            }
        }, 500);
    }

    /**
     * Builds an invite link on the current server domain. With isUniversal the path gains a
     * "/universal" prefix and the query a universal=true flag. Either form passes isGroupJoin and,
     * for a non-empty token, isValidLink. The token is inserted as given.
     */
    public static String createInvitationLink(String token, boolean isUniversal) {
        return String.format(Locale.getDefault(), isUniversal ? "%s/universal/groupjoin?action=invite&token=%s&universal=true"
                        : "%s/groupjoin?action=invite&token=%s",
                ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getDomainUrl(),
                token);
    }

    /**
     * Works like createInvitationLink with action rm_invite, which GroupMemberCallback treats
     * differently when no member matches the token.
     */
    public static String createRmInvitationLink(String token, boolean isUniversal) {
        return String.format(Locale.getDefault(), isUniversal ? "%s/universal/groupjoin?action=rm_invite&token=%s&universal=true"
                        : "%s/groupjoin?action=rm_invite&token=%s",
                ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getDomainUrl(),
                token);
    }

    /**
     * Works like createInvitationLink with action qr_invite, which isQrInvitation recognises.
     */
    public static String createQrInvitationLink(String token, boolean isUniversal) {
        return String.format(Locale.getDefault(), isUniversal ? "%s/universal/groupjoin?action=qr_invite&token=%s&universal=true"
                        : "%s/groupjoin?action=qr_invite&token=%s",
                ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getDomainUrl(),
                token);
    }

    /**
     * The link is kept in the inherited uri field, which handleLink and linkUri read.
     */
    public GroupJoinLinkHandler(Uri uri, Callback callback) {
        super(uri);

        this.callback = callback;
    }

    @Override
    public void handleLink() {
        // Null when the link has no token query; isValidLink is what requires the token to be
        // present and non-empty.
        final String token = uri.getQueryParameter("token");

        callback.showProgress();

        // retrieve the group identified by the link's host
        final String groupId = uri.getHost();
        // The callback keeps this handler, the host as group id, and the token, so that the next
        // step can look up the member and report through callback.
        MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(groupId, new GroupObjectCallback(
                this,
                groupId,
                token));
    }

    @Override
    public boolean isValidLink() {
        return isValidLink(uri);
    }

    /**
     * True only when action is invite, rm_invite or qr_invite, compared ignoring case, and the
     * token is non-empty. The path is not checked here; isGroupJoin does that.
     */
    public static boolean isValidLink(Uri uri) {
        // action={String}&token={String}
        String action = uri.getQueryParameter("action");
        if ("qr_invite".equalsIgnoreCase(action) || "invite".equalsIgnoreCase(action) || "rm_invite".equalsIgnoreCase(action)) {
            final String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the path equals "/groupjoin" ignoring case, after any leading "/universal" is
     * removed. For example, "/universal/groupjoin" loses its first ten characters and becomes
     * "/groupjoin", and "/Groupjoin" also matches. An empty or missing path returns false.
     */
    public static boolean isGroupJoin(Uri uri) {
        // path == '/groupjoin'
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // For universal link
        if (path.startsWith("/universal"))
            path = path.substring(10);
        if (!PATH_GROUP_JOIN.equalsIgnoreCase(path)) {
            Log.d(TAG, "This is not group join link, path[{}] not matched!", path);
            return false;
        }

        return true;
    }

    /**
     * A missing action yields false, because equalsIgnoreCase returns false for null;
     * isRMInvitation behaves the same way.
     */
    public static boolean isQrInvitation(Uri uri) {
        return "qr_invite".equalsIgnoreCase(uri.getQueryParameter("action"));
    }

    public static boolean isRMInvitation(Uri uri) {
        return "rm_invite".equalsIgnoreCase(uri.getQueryParameter("action"));
    }

    /**
     * Receives the outcome of connect: showProgress once at the start, then hideProgress followed
     * by exactly one of openConversation, onError or onCompleted.
     */
    public interface ConnectCallback {

        /**
         * Called to show progress bar.
         */
        void showProgress();

        /**
         * Called to hide progress bar.
         */
        void hideProgress();

        /**
         * Open a conversation.
         *
         * @param topic   The conversation Id.
         */
        void openConversation(String topic);

        /**
         * Report an error to user.
         */
        void onError(int errorCode);

        /**
         * Called only when the looked-up member is the current user.
         */
        void onCompleted();
    }

    /**
     * Receives the outcome of handleLink: showProgress at the start, then hideProgress and one
     * final action chosen by GroupObjectCallback or GroupMemberCallback.
     */
    public interface Callback {

        /**
         * Called to show progress bar.
         */
        void showProgress();

        /**
         * Called to hide progress bar.
         */
        void hideProgress();

        /**
         * Open business card.
         */
        void openBusinessCard(String orgId, String token, BizGroupMember member);

        /**
         * Alert generic server error to user.
         */
        void showGenericError();

        /**
         * Alert network error to user.
         */
        void showNetworkError();

        /**
         * Alert invalid QR token to user.
         */
        void showInvalidQrToken();

        /**
         * Alert invalid link to user.
         */
        void showInvalidLink();

        /**
         * Alert internal user error to user.
         */
        void showInternalUserError();

        /**
         * Navigate to signup page
         */
        void navigateSignUp(String orgId, String token);

        void onCompleted();
    }
}
