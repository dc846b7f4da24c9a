/*
 * Runs the permission flow for an MXFragment host. Requests and rationale checks use the
 * fragment's own API. The rationale is an AlertDialogFragment built with the attached activity,
 * and the fragment handles its Settings button.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepsdk.R;

/**
 * The Permission Helper for the Permission Request
 */
class MXFragmentPermissionHelper extends PermissionHelper<MXFragment> {

    MXFragmentPermissionHelper(MXFragment host) {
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
        // A detached fragment has no activity to build the dialog with, so the rationale is
        // skipped and nothing is shown.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(R.string.Settings, getHost())
                .setNegativeButton(R.string.Dismiss);
        // Every dialog here uses the same DIALOG_TAG, unlike the MXActivity variant, which makes
        // each tag unique.
        getHost().showDialog(builder.create(), DIALOG_TAG);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost().getActivity();
    }
}
