/*
 * Binds the shared permission flow to an AppCompatActivity host. Requests and rationale checks go
 * through ActivityCompat on the activity. A permanently denied permission is explained with a
 * RetionalDialogFragment shown on the activity's support fragment manager.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

class ActivityPermissionHelper extends PermissionHelper<AppCompatActivity> {

    public ActivityPermissionHelper(AppCompatActivity host) {
        super(host);
    }

    @Override
    public void doRequestPermissions(int requestCode, String... permissions) {
        // Results arrive in the activity's onRequestPermissionsResult, so a waiting listener only
        // fires if that callback passes them on to this helper.
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    void showRationaleDialog(String message) {
        DialogFragment dialogFragment = RetionalDialogFragment.newInstance(message);
        dialogFragment.show(getFragmentManager(), "RetionalDialogFragment");
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost();
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

}
