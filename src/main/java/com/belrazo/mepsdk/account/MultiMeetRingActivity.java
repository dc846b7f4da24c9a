/*
 * Ringer screen for an incoming meet or call that belongs to the account given by the intent's
 * "account_id" extra. The meet comes from a parcelled MeetBinderObjectVO extra and, together with
 * the account id, feeds a fresh MultiMeetRingPresenterImpl on each create or new intent. Accepting
 * joins directly when the account is the current user. Otherwise it first switches accounts
 * through AccountManager with an AccountSwitchCallback, which later reaches startOrJoinCall
 * through JoinCallRunnable. Declining dismisses through the presenter, or switches to the next
 * account when the client is no longer linked. switchingSnackbar is shared with
 * AccountSwitchCallback and cleared in onDestroy.
 */
package com.belrazo.mepsdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.AbsRingerActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingPresenter;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.VideoPreviewUtil;
import com.belrazo.binder.ui.vo.MeetBinderObjectVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Ringer for Multi-Accounts
 *
 */
public class MultiMeetRingActivity extends AbsRingerActivity {
    private final static String TAG = "MultiMeetRingActivity";
    private MeetBinderObject meetBinderObject;
    /**
     * Package-visible so AccountSwitchCallback can dismiss it; it is assigned only in
     * switchToAccount and stays null until then.
     */
    Snackbar switchingSnackbar;

    private void readMeetFromIntent() {
        if (getIntent() != null) {
            MeetBinderObjectVO meetBinderObjectVO = Parcels.unwrap(getIntent().getParcelableExtra("MeetBinderObjectVO"));
            meetBinderObject = meetBinderObjectVO.toMeetBinderObject();
        } else {
            Log.e(TAG, "createMeetObj: invalid intent!");
        }
        // This runs even without an intent, so the last ring call is then set to whatever
        // meetBinderObject already holds, which is null on a first create.
        RingManager.getInstance().setLastRingCall(meetBinderObject);
    }

    /**
     * Builds a new presenter on each call and replaces any previous one, so it must follow
     * readMeetFromIntent to get the current meet.
     */
    private void initPresenter() {
        String accountId = getAccountIdFromIntent();
        mPresenter = new MultiMeetRingPresenterImpl(accountId, meetBinderObject);
        mPresenter.initialize(null);
    }

    private String getAccountIdFromIntent() {
        if (getIntent() == null)
            return null;
        return getIntent().getStringExtra("account_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The meet and presenter are set up before super.onCreate, so getMeetId, getMeetTopic and
        // mPresenter already have values if the base setup reads them.
        readMeetFromIntent();
        initPresenter();
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ringer ui for multi-accounts");
        mPresenter.onViewCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored first because readMeetFromIntent and getAccountIdFromIntent
        // read getIntent(), not the parameter.
        super.setIntent(intent);
        readMeetFromIntent();
        initPresenter();
        super.onNewIntent(intent);
        mPresenter.onViewCreate(this);
    }

    /**
     * Static so that callbacks can pass whatever Activity they hold; any activity that is not a
     * MultiMeetRingActivity is left alone.
     */
    private static void dismissActivity(Activity activity) {
        if (activity instanceof MultiMeetRingActivity) {
            MultiMeetRingActivity ringerActivity = (MultiMeetRingActivity) activity;
            ringerActivity.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // The field is reset to null only when the bar was still showing.
        if (switchingSnackbar != null && switchingSnackbar.isShown()) {
            switchingSnackbar.dismiss();
            switchingSnackbar = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getMeetId() {
        return meetBinderObject != null ? meetBinderObject.getSessionKey() : null;
    }

    @Override
    protected boolean isNormalMeet() {
        // True for any non-UC meet, or for a UC meet with more than two members. For example, a UC
        // meet with 2 members gives false and one with 3 gives true; a missing meet gives false.
        return meetBinderObject != null &&
                (!meetBinderObject.isUCMeet() || meetBinderObject.getMemberCount() > 2);
    }

    @Override
    protected String getMeetTopic() {
        return meetBinderObject != null ? meetBinderObject.getMeetTopic() : null;
    }

    @Override
    protected BinderMember getOwner() {
        return meetBinderObject != null ? meetBinderObject.getOwner() : null;
    }

    @Override
    protected void onAccept(View view) {
        if (meetBinderObject == null) {
            Log.w(TAG, "onAccept: invalid meet object!");
            return;
        }
        AccountListInteractorImpl interactor = new AccountListInteractorImpl();
        // The account is null when the id is missing or unknown; onContinue below logs that case
        // and does nothing.
        Account account = interactor.getAccountById(getAccountIdFromIntent());

        MEPClientInternal.checkSwitchConditions(MultiMeetRingActivity.this, account, new MEPClientInternal.OnAccountSwitchConditionListener() {
            @Override
            public void onContinue(Account account) {
                final boolean isCall = meetBinderObject.isUCMeet();
                final String meetId = meetBinderObject.getSessionKey();
                // The ringing account is already the active one, so its session timeout is checked
                // first; an expired session shows the dialog instead of joining.
                if (account != null && account.isMyself()) {
                    Log.d(TAG, "onContinue: current user");
                    if (AccountManager.isSessionTimedOut(account.getDomain())) {
                        Log.d(TAG, "onContinue: session timeout");
                        showSessionExpiredDialog(MultiMeetRingActivity.this, account.getUserId());
                        return;
                    }
                    startOrJoinCall(MultiMeetRingActivity.this, isCall, meetId);
                } else if (account != null) {
                    Log.d(TAG, "onContinue: switching to another account...");
                    switchToAccount(account);
                } else {
                    Log.w(TAG, "onContinue: invalid account!");
                }
            }

            // Cancelling leaves the ringer open with nothing changed.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The null checks repeat because meetBinderObject is read again here. The snackbar is kept in
     * the field so AccountSwitchCallback and onDestroy can dismiss it.
     */
    private void switchToAccount(Account account) {
        if (meetBinderObject == null) {
            Log.w(TAG, "switchAccount: invalid meet object!");
            return;
        }
        if (account == null) {
            Log.w(TAG, "switchAccount: invalid account object!");
            return;
        }
        final boolean isCall = meetBinderObject.isUCMeet();
        final String meetId = meetBinderObject.getSessionKey();
        Log.d(TAG, "switchAccount: isCall={}, meetId={}", isCall, meetId);
        switchingSnackbar = MEPClientInternal.createSwitchingBar(MultiMeetRingActivity.this);
        switchingSnackbar.show();
        AccountManager.getInstance().switchAccount(account, false, new AccountSwitchCallback(this, isCall, meetId, account));
    }

    /**
     * Views, dialogs and the dismissActivity target all come from the activity argument rather
     * than this. After an account switch this ringer has already been finished, and the call
     * arrives with the Activity handed to JoinCallRunnable.
     */
    final void startOrJoinCall(Activity activity, boolean isCall, String meetId) {
        View snackbarHolder = activity.findViewById(R.id.snackbar_holder);
        // Uses the snackbar_holder view when the layout has one, else the window content.
        View parentView = snackbarHolder != null ? snackbarHolder : activity.findViewById(android.R.id.content);
        Snackbar tempSnackbar = SnackbarUtil.make(activity, parentView, activity.getString(R.string.Joining), Snackbar.LENGTH_LONG, true /*loading*/);
        if (isCall) {
            // A busy phone line blocks a UC call before the Joining bar appears; the user gets a
            // microphone alert and the ringer stays open.
            if (AndroidUtils.isPhoneInUse(activity)) {
                Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), null);
                return;
            }
            tempSnackbar.show();
            LiveMeetManager.getInst().retrieveMeetBinder(meetId, true, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    Log.d(TAG, "retrieveMeetBinder: success");
                    MEPMeetUtil.updateRSVPAccepted(binder);
                    // When a video preview is shown the flow stops here, and this path does not
                    // dismiss the ringer.
                    if (VideoPreviewUtil.showVideoPreview(binder, activity)) {
                        return;
                    }
                    // Both success and failure close the ringer; only failure adds a toast.
                    LiveMeetManager.acceptToJoinCall(activity, binder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid /*not used*/) {
                            dismissActivity(activity);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            dismissActivity(activity);
                            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMessage);
                    dismissActivity(activity);
                    UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                }
            });
        } else {
            tempSnackbar.show();

            // Non-UC meets join with broadcast on and with auto-start video taken from the feature
            // config; these flags are set before the join request.
            boolean broadcast = true;
            boolean autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
            LiveMeetManager.getInst().setMeetFlags(broadcast, autoStartVideo);
            // The account id is read from this activity's intent, not from the activity argument.
            MultiMeetRingPresenterImpl.joinMeetByKey(getAccountIdFromIntent(), meetId, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    // The app navigates into the meet before the ringer is dismissed.
                    navigateToMeet(activity);
                    dismissActivity(activity);
                }

                @Override
                public void onError(int i, String s) {
                    dismissActivity(activity);
                    UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                }
            });
        }
    }

    /**
     * User declines or hangs up the incoming call
     *
     * @param view - the clicked view
     */
    @Override
    protected void onDecline(View view) {
        // Check if the account is released
        if (!MEPClient.isLinked()) {
            Log.d(TAG, "onDecline: current user is logged out");
            if (mPresenter != null) {
                // Here the presenter is dismissed with false, unlike the true used in the last
                // branch.
                mPresenter.dismiss(false);
            }
            // Exit this Activity and show MEP
            switchToNextAccount();
        } else if (isLoggedOut()) {
            Log.d(TAG, "onDecline: user logged out");
            // The ringing account is logged out, so the ringer closes directly without going
            // through the presenter.
            dismiss();
        } else if (mPresenter != null) {
            mPresenter.dismiss(true);
        }
    }

    private void switchToNextAccount() {
        Log.d(TAG, "switchToNextAccount: ");
        // The account to switch away from is looked up by the client's base domain.
        final String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        Log.d(TAG, "switchToNextAccount: baseDomain={}", baseDomain);
        Account fromAccount = AccountManager.getInstance().queryAccount(baseDomain);
        if (fromAccount != null) {
            final Snackbar bar = MEPClientInternal.createSwitchingBar(MultiMeetRingActivity.this);
            bar.show();
            // Every outcome except onDeleted hides the bar and closes the ringer; only onSwitched
            // also shows the MEP window.
            AccountManager.getInstance().switchToNextAccount(fromAccount, new AccountManager.AccountListener() {
                @Override
                public void onSwitched(Account fromAccount, Account toAccount) {
                    Log.d(TAG, "onSwitched: show MEP window");
                    if (bar != null && bar.isShown()) bar.dismiss();
                    dismiss();
                    // the account is switched fine
                    MEPClientInternal.showMEPWindow(MultiMeetRingActivity.this);
                }

                @Override
                public void onDeleted(Account account) {
                }

                @Override
                public void onError(int error, String errorMsg) {
                    if (bar != null && bar.isShown()) bar.dismiss();
                    dismiss();
                }

                @Override
                public void onLoggedOut(Account account) {
                    Log.d(TAG, "onLoggedOut: ");
                    if (bar != null && bar.isShown()) bar.dismiss();
                    dismiss();
                }
            });
        } else {
            // no account to switch from, just close the ringer
            Log.d(TAG, "onDecline: invalid account");
            dismiss();
        }
    }

    @Override
    protected boolean isLoggedOut() {
        // A new interactor is built on each call; an unknown or missing account counts as not
        // logged out.
        AccountListInteractorImpl interactor = new AccountListInteractorImpl();
        Account account = interactor.getAccountById(getAccountIdFromIntent());
        return (account != null && account.getState() == Account.State.LOGGED_OUT);
    }

    /**
     * Opens the inherited dialog to AccountSwitchCallback, which sits in this package.
     */
    @Override
    protected void showSessionExpiredDialog(Activity context, String userId) {
        super.showSessionExpiredDialog(context, userId);
    }
}
