/*
 * Runs the same permission flow for a plain Fragment host. Requests go through the fragment's own
 * API, and the rationale dialog is added to its child fragment manager. The host activity is
 * whatever the fragment is attached to.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

class FragmentPermissionHelper extends PermissionHelper<Fragment> {

    public FragmentPermissionHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    void doRequestPermissions(int requestCode, String[] permissions) {
        // Calling the fragment's requestPermissions sends the result to the fragment rather than
        // to its activity.
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    public FragmentManager getFragmentManager() {
        return getHost().getChildFragmentManager();
    }

    @Override
    void showRationaleDialog(String message) {
        DialogFragment dialogFragment = RetionalDialogFragment.newInstance(message);
        dialogFragment.show(getFragmentManager(), "RetionalDialogFragment");
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost().getActivity();
    }
}
