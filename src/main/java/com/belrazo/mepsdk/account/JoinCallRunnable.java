/*
 * A deferred join queued after an account switch; it runs the ringer's startOrJoinCall with the
 * stored flag and meet id on the Activity it is handed.
 */
package com.belrazo.mepsdk.account;

import android.app.Activity;

import com.belrazo.binder.ui.util.MXEventRunnable;

class JoinCallRunnable extends MXEventRunnable {

    final AccountSwitchCallback callback;

    JoinCallRunnable(AccountSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run(Activity activity) {
        callback.activity.startOrJoinCall(activity, callback.isCall, callback.meetId);
    }
}
