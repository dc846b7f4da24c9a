/*
 * Receives the result of switching to the ringing call's account, and holds the call details
 * needed afterwards. On success it queues a JoinCallRunnable, shows the MEP window, clears the
 * switching snackbar and finishes the ringer. On failure it clears the snackbar and shows a
 * dialog.
 */
package com.belrazo.mepsdk.account;

import android.os.Build;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.util.Log;

class AccountSwitchCallback implements Interactor.Callback<Void> {

    private static final String TAG = "MultiMeetRingActivity";

    final MultiMeetRingActivity activity;

    final boolean isCall;

    final String meetId;

    final Account account;

    AccountSwitchCallback(MultiMeetRingActivity activity, boolean isCall, String meetId, Account account) {
        this.activity = activity;
        this.isCall = isCall;
        this.meetId = meetId;
        this.account = account;
    }

    @Override
    public void onCompleted(Void result) {
        Log.d(TAG, "switchAccount: success");
        // the account is switched fine
        MXEventManager.getInstance().addEvent(new JoinCallRunnable(this));
        // The call is the same on every SDK level except the second argument, which is false on
        // Android P and later and true below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MEPClientInternal.showMEPWindow(activity, false, false);
        } else {
            MEPClientInternal.showMEPWindow(activity, true, false);
        }
        if (activity.switchingSnackbar != null && activity.switchingSnackbar.isShown()) {
            activity.switchingSnackbar.dismiss();
        }
        activity.finish();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (activity.switchingSnackbar != null && activity.switchingSnackbar.isShown()) {
            activity.switchingSnackbar.dismiss();
        }
        // Code 408 opens the session-expired dialog for the switched-to account's user and leaves
        // the ringer open. Any other code shows the branded error dialog, whose button finishes
        // it.
        if (errorCode == 408) {
            activity.showSessionExpiredDialog(activity, account.getUserId());
        } else {
            AndroidUtils.showSomethingWrongBrandingDialog(activity, (dialog, id) -> activity.finish());
        }
    }
}
