/*
 * Shows a screen that blocks the back button while the profile's data upgrade status is UPGRADING.
 * A main-looper handler checks the status with message 100, first one second after onCreate and
 * then every second. It finishes the activity once the status is anything else. getStartIntent
 * builds the launch intent.
 */
package com.belrazo.mepsdk.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class DataUpgradingActivity extends MXActivity {
    private static final String TAG = "DataUpgradingActivity";

    public static Intent getStartIntent(Context context) {
        Intent startIntent = new Intent(context, DataUpgradingActivity.class);
        // An Application context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_data_upgrading);
        // The first check is delayed by one second, so the screen shows for at least that long
        // even if the upgrade has already finished.
        upgradeHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back is disabled while upgrading.
    }

    // Polls the upgrade status every second and closes the screen once it is done.
    private Handler upgradeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            // Other message codes are ignored.
            if (message.what == 100) {
                if (MyProfileInteractorImpl.getInstance().getDataUpgradeStatus() ==
                        MyProfileInteractor.DataUpgradeStatus.UPGRADING) {
                    // Inside the anonymous Handler, super refers to the handler itself, so this
                    // posts the next check on the same looper.
                    super.sendEmptyMessageDelayed(100,1000);
                } else {
                    Log.i(TAG, "handleMessage: upgrading done");
                    finish();
                }
            }
        }
    };
}
