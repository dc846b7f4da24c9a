/*
 * Runs the permission flow for an MXActivity host. The rationale is an AlertDialogFragment rather
 * than a RetionalDialogFragment, its Settings button is handled by the host activity, and it is
 * shown through the host's showDialog.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepsdk.R;

/**
 * The Permission Helper for the Permission Request
 */
class MXActivityPermissionHelper extends PermissionHelper<MXActivity> {

    MXActivityPermissionHelper(MXActivity host) {
        super(host);
    }

    @Override
    void doRequestPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    void showRationaleDialog(String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getHost());
        builder.setMessage(message)
                .setPositiveButton(R.string.Settings, getHost())
                .setNegativeButton(R.string.Dismiss);
        // Appending the builder's hash code gives each dialog its own tag, such as
        // "permission_rationale_dialog_1234", so several dialogs raised by one result get distinct
        // tags.
        getHost().showDialog(builder.create(), String.format("%s_%s", DIALOG_TAG, builder.hashCode()), true);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost();
    }
}
