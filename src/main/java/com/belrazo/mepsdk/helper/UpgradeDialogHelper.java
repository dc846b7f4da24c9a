/*
 * Shows, or hands off, a forced-upgrade prompt whenever the application reports it is force
 * upgrading. registerUpgradeBroadcast listens for a local check-update broadcast and registers the
 * single instance for activity lifecycle callbacks. A matching broadcast, or checkShowUpgrade,
 * leads to requestUpgrade, which defers to the client's upgrade listener if one is set and
 * otherwise builds a dialog on the given activity. The single upgradeDialog field is shared: it
 * blocks a second dialog while one is showing, and it is dismissed and cleared when its owner
 * activity is destroyed.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.util.Log;

public class UpgradeDialogHelper implements Application.ActivityLifecycleCallbacks {

    private UpgradeReceiver upgradeReceiver;
    /**
     * Owned by the activity set through setOwnerActivity, which onActivityDestroyed compares
     * against to release the dialog together with its window.
     */
    private AlertDialog upgradeDialog;

    public static UpgradeDialogHelper getInstance() {
        return InstanceHolder.instance;
    }

    private void showUpgradeDialog(final Activity context) {
        if (context == null) {
            Log.e("UpgradeDialogHelper", "showUpgradeDialog: invalid context!");
            return;
        }

        Log.d("UpgradeDialogHelper", "showUpgradeDialog: activity={}, dialog={}, showing={}", context, upgradeDialog,
                upgradeDialog != null && upgradeDialog.isShowing());
        // Nothing is shown while a dialog is already showing or when the branding has no download
        // link, so repeated broadcasts do not stack dialogs.
        if ((upgradeDialog == null || !upgradeDialog.isShowing()) && !TextUtils.isEmpty(Branding.getInstance().getDownloadLink())) {
            BrandingAlertDialog.Builder localBuilder = new BrandingAlertDialog.Builder(context);
            // Off Wi-Fi with the dismiss flag enabled, the user may postpone the update; in every
            // other case the dialog cannot be cancelled.
            if (!AndroidUtils.isWifiConnected() && Flaggr.getInstance().isEnabled(R.bool.enable_dismiss_for_force_upgrade)) {
                localBuilder.setTitle(ApplicationDelegate.getString(R.string.Required_update_available)).
                        setMessage(ApplicationDelegate.getString(R.string.An_update_is_available_for_this_application_You_ll_need_to_update_once_you_are_connected_to_Wifi)).
                        setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                                paramAnonymousDialogInterface.dismiss();
                            }
                        }).setPositiveButton(ApplicationDelegate.getString(R.string.update_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        openDownloadLink(Branding.getInstance().getDownloadLink(), "");
                    }
                });
                // show returns the created dialog, which is kept so later calls and activity
                // destruction can find it.
                upgradeDialog = localBuilder.show();
                upgradeDialog.setOwnerActivity(context);

            } else {
                localBuilder.setTitle(ApplicationDelegate.getString(R.string.An_update_is_required)).
                        setMessage(ApplicationDelegate.getString(R.string.Youll_need_to_update_this_application_before_continuing)).
                        setNegativeButton(ApplicationDelegate.getString(R.string.update_app), null).
                        setCancelable(false);

                upgradeDialog = localBuilder.show();
                upgradeDialog.setOwnerActivity(context);
                // The button exists only after show. Replacing its click listener here keeps the
                // non-cancellable dialog open after a tap, since a listener passed to the builder
                // would dismiss it.
                Button localButton = upgradeDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (null != localButton) {
                    localButton.setText(ApplicationDelegate.getString(R.string.update_app));
                    localButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            openDownloadLink(Branding.getInstance().getDownloadLink(), "");
                        }
                    });
                }
            }
        }
    }

    /**
     * Entry point for a caller that holds an activity; it does nothing unless the application
     * reports a forced upgrade.
     */
    public void checkShowUpgrade(Activity activity) {
        if (ApplicationDelegate.getInstance().isForceUpgrading()) {
            requestUpgrade(activity);
        }
    }


    /**
     * Of the lifecycle callbacks, only onActivityDestroyed does any work.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the destruction of the owning activity dismisses the dialog; other activities being
        // destroyed leave it showing.
        if (upgradeDialog != null && upgradeDialog.getOwnerActivity() == activity) {
            Log.d("UpgradeDialogHelper", "onActivityDestroyed: dismiss force upgrading dialog");
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    public void registerUpgradeBroadcast() {
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter checkFilter = new IntentFilter("com.belrazo.action.ACTION_CHECK_UPDATE");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(upgradeReceiver, checkFilter);
        ApplicationDelegate.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Removes the receiver only; the lifecycle callbacks registered alongside it stay in place.
     */
    public void unregisterUpgradeBroadcast() {
        if (upgradeReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(upgradeReceiver);
        }
    }

    private void openDownloadLink(String link, String packageName) {
        try {
            String locationUri = link;
            // An empty link falls back to a market URI for this app's own package. Both callers
            // pass an empty packageName, so no package is set on the intent.
            if (TextUtils.isEmpty(link)) {
                locationUri = "market://details?id=" + ApplicationDelegate.getContext().getPackageName();
            }
            Uri LocalUri = Uri.parse(locationUri);
            Intent LocalIntent = new Intent("android.intent.action.VIEW", LocalUri);
            if (!TextUtils.isEmpty(packageName)) {
                LocalIntent.setPackage(packageName);
            }
            // The activity is started from the application context rather than an activity, which
            // needs FLAG_ACTIVITY_NEW_TASK. Any failure, such as no app handling the URI, is
            // printed and ignored.
            LocalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationDelegate.getContext().startActivity(LocalIntent);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void requestUpgrade(Activity activity) {
        // The cast requires MEPClient's delegate to be a MEPClientDelegateImpl. When that delegate
        // carries an upgrade listener, the activity is ignored and no dialog is shown.
        if (((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getUpgradeRequestListener() != null) {
            Log.i("UpgradeDialogHelper", "third part handle upgrade");
            ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getUpgradeRequestListener().onUpgradeRequested();

        } else {
            showUpgradeDialog(activity);
        }
    }

    class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.belrazo.action.ACTION_CHECK_UPDATE")
                    && ApplicationDelegate.getInstance().isForceUpgrading()) {
                // The top activity may be null, in which case the dialog path logs an error and
                // shows nothing.
                Activity activity = ApplicationDelegate.getTopActivity();
                requestUpgrade(activity);
            }
        }
    }

    /**
     * Holder class whose static field is created when getInstance first loads it, giving one
     * lazily built instance.
     */
    private static class InstanceHolder {
        public static final UpgradeDialogHelper instance = new UpgradeDialogHelper();
    }
}
