/*
 * Runs the permission flow for an MXListFragment host, in the same way as the MXFragment helper.
 * The list fragment issues the request and the rationale checks itself, and it receives the
 * Settings click from the AlertDialogFragment it shows.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepsdk.R;

/**
 * The Permission Helper for the Permission Request
 */
class MXListFragmentPermissionHelper extends PermissionHelper<MXListFragment> {

    MXListFragmentPermissionHelper(MXListFragment host) {
        super(host);
    }

    @Override
    void doRequestPermissions(int requestCode, String[] permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    void showRationaleDialog(String message) {
        FragmentActivity activity = getHost().getActivity();
        // Without an attached activity there is no context for the builder, so no dialog appears
        // and the denial goes unexplained.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(R.string.Settings, getHost())
                .setNegativeButton(R.string.Dismiss);
        // All rationale dialogs from this helper share the fixed DIALOG_TAG.
        getHost().showDialog(builder.create(), DIALOG_TAG);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost().getActivity();
    }
}
