/*
 * Detects meeting links, whether passed in by callers or pasted from the clipboard, remembers the
 * latest one and drives joining it. A clipboard check is queued as a delayed handler message
 * tagged MSG_CHECK_CLIPBOARD, which runs ClipboardCheckTask, then ClipboardReadTask, and ends in
 * processUri. processUri classifies the link, stores its host and session code, and either asks
 * the user through a dialog or hands the link straight to the listener. processJoinMeetUri then
 * routes to a name page, a video preview or a direct join. The single instance shares the detected
 * link and pending flags across callers, and moving to the background resets the processed flag.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MEPSchemeHelper {

    /**
     * Log tag shared with the clipboard tasks in this package.
     */
    static final String TAG = MEPSchemeHelper.class.getSimpleName();

    /**
     * Marks a queued clipboard check, so postCheckUriFromClipboard can see whether one is already
     * waiting.
     */
    public static final int MSG_CHECK_CLIPBOARD = 256;

    public static boolean mEnableSiteName;

    /**
     * Result of classifying a link: JOIN_MEET and VIEW_MEET both need an https link with a
     * non-empty sessioncode; anything else is NONE.
     */
    public enum URIAction {
        NONE,
        JOIN_MEET,
        VIEW_MEET
    }

    /**
     * Last link accepted by processUri, stored together with its host and session code; each later
     * accepted link overwrites all three, and nothing here clears them.
     */
    private Uri detectedMeetingUri;

    private String detectedMeetingDomain;

    private String detectedMeetingSessionCode;

    /**
     * Set on every processUri call with a non-null Uri, and reset when the app goes to the
     * background.
     */
    private boolean processedJoinMeet = false;

    /**
     * True from the moment a link is accepted until the user answers or dismisses the dialog, or
     * until a non-null listener is handed the link in the non-immediate path.
     */
    private boolean pendingMeetingLink = false;

    /**
     * Bound to the looper of the thread that first calls getInstance; the clipboard check, the
     * clipboard read and the progress HUD all run through it.
     */
    Handler handler = new Handler();

    public static MEPSchemeHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static URIAction getUriAction(Uri uri) {
        if (!isValidUri(uri)) {
            return URIAction.NONE;
        }

        String scheme = uri.getScheme();
        String action = uri.getQueryParameter("action");

        if ("https".equals(scheme)) {
            if ("join".equalsIgnoreCase(action)) {
                String sessionCode = uri.getQueryParameter("sessioncode");
                if (!TextUtils.isEmpty(sessionCode)) {
                    return URIAction.JOIN_MEET;
                }
            } else if ("view".equalsIgnoreCase(action)) {
                String sessionCode = uri.getQueryParameter("sessioncode");
                if (!TextUtils.isEmpty(sessionCode)) {
                    return URIAction.VIEW_MEET;
                }
            }
        }

        return URIAction.NONE;
    }

    public Uri getDetectedMeetingUri() {
        return detectedMeetingUri;
    }

    public String getDetectedMeetingDomain() {
        return detectedMeetingDomain;
    }

    public String getDetectedMeetingSessionCode() {
        return detectedMeetingSessionCode;
    }

    public boolean hasPendingMeetingLink() {
        return pendingMeetingLink;
    }

    public boolean hasProcessedJoinMeet() {
        return processedJoinMeet;
    }

    /**
     * Holder idiom: the instance is created lazily on the first getInstance call, under the JVM's
     * class-initialization guarantees.
     */
    private static class SingletonHolder {
        public static final MEPSchemeHelper INSTANCE = new MEPSchemeHelper();
    }

    /**
     * Registers for foreground changes once for the instance's whole lifetime; only the background
     * transition changes any state.
     */
    private MEPSchemeHelper() {
        Foreground.get().addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.d(TAG, "onBecameForeground: ");
            }

            @Override
            public void onBecameBackground() {
                Log.d(TAG, "onBecameBackground: ");
                processedJoinMeet = false;
            }
        });
    }

    public void postCheckUriFromClipboard(Context context, OnActionListener listener) {
        postCheckUriFromClipboard(context, true, listener);
    }

    /**
     * Only one check can be queued at a time: a second call while one is waiting returns at once,
     * and its context, immediate flag and listener are dropped.
     */
    public void postCheckUriFromClipboard(Context context, boolean immediate, OnActionListener listener) {
        Log.d(TAG, "postCheckUriFromClipboard()");

        if (handler.hasMessages(MSG_CHECK_CLIPBOARD)) {
            Log.i(TAG, "CheckClipboard has been posted.");
            return;
        }

        // The task is the message's callback, so the handler runs ClipboardCheckTask instead of
        // handleMessage; the what code is set only so hasMessages can find the message.
        Message msg = Message.obtain(handler, new ClipboardCheckTask(this, context, immediate, listener));
        msg.what = MSG_CHECK_CLIPBOARD;
        // After the 100 ms delay, the check task posts the read as a plain runnable that no longer
        // carries MSG_CHECK_CLIPBOARD, so a new check can be queued while that read is waiting.
        handler.sendMessageDelayed(msg, 100); //sent delay msg
    }

    /**
     * Returns true for a join or view link that has a session code, and that true value also tells
     * ClipboardReadTask to clear the clipboard. Any other non-null link returns false but still
     * sets processedJoinMeet.
     */
    public boolean processUri(final Context context, final Uri uri, final boolean immediate, OnActionListener listener) {
        final OnActionListener listener_ = listener;

        if (uri == null) {
            Log.w(TAG, "process(), uri is empty");
            return false;
        }

        processedJoinMeet = true;

        URIAction action = getUriAction(uri);
        switch (action) {
            case VIEW_MEET:
            case JOIN_MEET: {
                final String sessionCode = uri.getQueryParameter("sessioncode");
                final String domain = uri.getHost();

                // getUriAction already requires a non-empty session code, so this is only a second
                // guard.
                if (TextUtils.isEmpty(sessionCode)) {
                    return false;
                }

                detectedMeetingUri = uri;
                detectedMeetingDomain = domain;
                detectedMeetingSessionCode = sessionCode;
                pendingMeetingLink = true;

                // With immediate set, the user is asked through a dialog first; otherwise the
                // listener gets the link at once.
                if (immediate) {
                    // While a biometric prompt is showing, the dialog is opened from the prompt's
                    // cancel callback instead of right away.
                    if (BiometricStatusManager.getInstance().isPromptShowing()) {
                        BiometricStatusManager.getInstance().setOnBiometricPromptListener(new BiometricStatusManager.OnPromptCanceledListener() {
                            @Override
                            public void onCanceled() {
                                showJoinMeetDialog(context, uri, domain, sessionCode, listener_);
                            }
                        });
                    } else {
                        showJoinMeetDialog(context, uri, domain, sessionCode, listener_);
                    }
                } else {
                    // Without a listener, the link stays pending and can still be read through the
                    // getters.
                    if (listener_ != null) {
                        listener_.onStartHandleJoinMeetingPage(context, uri, domain, sessionCode);

                        pendingMeetingLink = false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Second step, once the caller has a binder for the meeting. An unlinked client, or a
     * password-protected meeting when SignedOut is false, goes to the name page. Otherwise RSVP is
     * marked accepted, and either a video preview is shown, which counts as success, or the join
     * runs behind a progress HUD. Returns false only when the link has no session code. uri must
     * not be null, and binder is dereferenced whenever the client is linked.
     */
    public boolean processJoinMeetUri(final Context context, final Uri uri, final UserBinder binder, boolean SignedOut, final OnActionListener listener) {
        final String sessionCode = uri.getQueryParameter("sessioncode");
        final String domain = uri.getHost();

        if (TextUtils.isEmpty(sessionCode)) {
            return false;
        }

        if (!MEPClient.isLinked() || (binder.isMeetPasswordProtected() && !SignedOut)) {
            if (listener != null) {
                listener.onStartEnterNamePage(context, domain, binder);
            }
        } else {
            MEPMeetUtil.updateRSVPAccepted(binder);

            if (VideoPreviewUtil.showVideoPreview(binder, context)) {
                if(listener != null) {
                    listener.onJoinMeetSuccess();
                }
                return true;
            }

            // Posted to the helper's handler, so the HUD is shown on that handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MXProgressHUD.show(context, ApplicationDelegate.getString(R.string.Joining));
                }
            });
            joinMeetSession(context, sessionCode, listener);
        }

        return true;
    }

    /**
     * Drops every queued callback and message on the handler, including a waiting clipboard check,
     * a pending read and a queued HUD.
     */
    public void removeAllPosts() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every call site in this class checks for a null listener, so passing null just skips these
     * callbacks.
     */
    public interface OnActionListener {
        void onJoinMeetSuccess();

        void onJoinMeetFailed();

        void onStartHandleJoinMeetingPage(Context context, Uri uri, String domain, String sessionCode);

        void onStartEnterNamePage(Context context, String domain, UserBinder binder);
    }

    /**
     * Joins through MEPClient and reports the outcome through the listener; success and failure
     * both dismiss the progress HUD shown by processJoinMeetUri.
     */
    private void joinMeetSession(final Context context, final String sessionKey, final OnActionListener listener) {
        final OnActionListener listener_ = listener;
        Log.i(TAG, "joinMeet(), session_key = {}", sessionKey);

        MEPClient.joinMeet(sessionKey, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                LiveMeetManager.getInst().setMeetFlags(true, false);

                MXProgressHUD.dismiss();

                if (listener_ != null) {
                    listener_.onJoinMeetSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "joinMeetAnonymously errorCode={}, errorMsg={}", errorCode, errorMsg);
                MXProgressHUD.dismiss();

                // Error codes 106 and 4 each get their own alert text; every other code shows the
                // generic join-failure alert.
                if (errorCode == 106) {
                    MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Meet_ended), R.string.OK, null);
                } else if (errorCode == 4) {
                    MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
                } else {
                    MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                }

                if (listener_ != null) {
                    listener_.onJoinMeetFailed();
                }
            }
        });
    }

    /**
     * Join hands the link to the listener. The dismiss listener clears the pending flag whenever
     * the dialog closes, whether through Join, Dismiss or otherwise.
     */
    private void showJoinMeetDialog(final Context context, final Uri uri, final String domain, final String sessionCode, final OnActionListener listener) {
        final OnActionListener listener_ = listener;
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setTitle(R.string.Meeting_Link_Detected)
                .setMessage(R.string.Do_you_want_to_use_this_link_to_join_the_meeting)
                .setPositiveButton(R.string.Join, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener_ != null) {
                            listener_.onStartHandleJoinMeetingPage(context, uri,
                                    domain, sessionCode);
                        }

                        pendingMeetingLink = false;
                    }
                })
                .setNegativeButton(R.string.Dismiss, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        pendingMeetingLink = false;
                    }
                });
        builder.show();
    }

    /**
     * Rejects null and opaque Uris such as mailto:x, so that later query lookups cannot throw.
     */
    public static boolean isValidUri(Uri uri) {
        return (uri != null && uri.isHierarchical());
    }
}
