/*
 * Checks and requests runtime permissions for an activity or fragment host, and reports back once
 * everything asked for is granted. A caller passes a request code and a listener to
 * checkAndRequestPermissions. If the permissions are already held, the listener is called at once.
 * Otherwise the listener is parked under that code and a subclass issues the platform request. The
 * host must later hand the platform result to onRequestPermissionsResult, which calls the listener
 * only when all were granted and otherwise shows a rationale dialog for each permission the user
 * can no longer be prompted for.
 */
package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Map;

/**
 * The Permission Helper for the Permission Request
 */
public abstract class PermissionHelper<T> {
    private static final String logTag = PermissionHelper.class.getSimpleName();

    /**
     * Tag used by the MX helpers when showing the rationale dialog; the MXActivity helper appends
     * a hash code to it.
     */
    public static final String DIALOG_TAG = "permission_rationale_dialog";
    /**
     * Request codes are keys in both permissionsByRequestCode and pendingListeners. A new code
     * needs its own value and, to work with the code-only overload, an entry in the static block.
     */
    public static final int REQUEST_CODE_READ_CONTACTS = 20130;
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 20220;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 20150;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 20160;
    public static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 20180;
    public static final int REQUEST_CODE_RECORD_AUDIO = 20190;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 20200;
    public static final int REQUEST_CODE_CAMERA = 20210;
    public static final int REQUEST_CODE_CALL_PHONE = 20230;
    public static final int REQUEST_CODE_READ_CALENDAR = 20240;
    public static final int REQUEST_CODE_WRITE_CALENDAR = 20250;
    public static final int REQUEST_CODE_CALENDAR      = 20260;
    public static final int REQUEST_CODE_MAIN_ALL        = 20270;
    public static final int REQUEST_CODE_GET_ACCOUNTS   = 20280;
    public static final int REQUEST_CODE_SCAN_DOC       = 20290;

    /**
     * These codes name a task rather than a permission, and several map to the same permission;
     * for example, PICK_PHOTO and PICK_VIDEO both ask only for READ_EXTERNAL_STORAGE.
     */
    public static final int  REQUEST_CODE_PICK_PHOTO      = 20151;
    public static final int  REQUEST_CODE_PICK_VIDEO      = 20152;
    public static final int  REQUEST_CODE_CLIP            = 20140;
    public static final int  REQUEST_CODE_TAKE_PHOTO      = 20170;
    public static final int  REQUEST_CODE_TAKE_VIDEO      = 20171;

    /**
     * Filled once in the static block and only read afterwards; every helper instance shares it.
     */
    private static final SparseArray<String[]> permissionsByRequestCode = new SparseArray<>();
    /**
     * Maps a permission to its platform group constant. It is populated only on API 23 and above,
     * so it stays empty on older devices.
     */
    private static final Map<String, String> permissionGroups = new ArrayMap<>();

    static {
        permissionsByRequestCode.put(REQUEST_CODE_READ_CONTACTS, new String[] { Manifest.permission.READ_CONTACTS });
        permissionsByRequestCode.put(REQUEST_CODE_READ_EXTERNAL_STORAGE, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        permissionsByRequestCode.put(REQUEST_CODE_WRITE_EXTERNAL_STORAGE, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
        permissionsByRequestCode.put(REQUEST_CODE_ACCESS_FINE_LOCATION, new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
        permissionsByRequestCode.put(REQUEST_CODE_RECORD_AUDIO, new String[] { Manifest.permission.RECORD_AUDIO });
        permissionsByRequestCode.put(REQUEST_CODE_READ_PHONE_STATE, new String[] { Manifest.permission.READ_PHONE_STATE });
        permissionsByRequestCode.put(REQUEST_CODE_CAMERA, new String[] { Manifest.permission.CAMERA });
        permissionsByRequestCode.put(REQUEST_CODE_CALL_PHONE, new String[] { Manifest.permission.CALL_PHONE });
        permissionsByRequestCode.put(REQUEST_CODE_READ_CALENDAR, new String[] { Manifest.permission.READ_CALENDAR });
        permissionsByRequestCode.put(REQUEST_CODE_WRITE_CALENDAR, new String[] { Manifest.permission.WRITE_CALENDAR });
        // Combined codes request several permissions at once; the result handler then checks each
        // refused one for permanent denial separately.
        permissionsByRequestCode.put(REQUEST_CODE_CALENDAR, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR });
        permissionsByRequestCode.put(REQUEST_CODE_GET_ACCOUNTS, new String[] { Manifest.permission.GET_ACCOUNTS });

        permissionsByRequestCode.put(REQUEST_CODE_PICK_PHOTO, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        permissionsByRequestCode.put(REQUEST_CODE_PICK_VIDEO, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        permissionsByRequestCode.put(REQUEST_CODE_CLIP, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA });
        permissionsByRequestCode.put(REQUEST_CODE_TAKE_PHOTO, new String[] { Manifest.permission.CAMERA });
        permissionsByRequestCode.put(REQUEST_CODE_TAKE_VIDEO, new String[] { Manifest.permission.CAMERA });


        permissionsByRequestCode.put(REQUEST_CODE_EXTERNAL_STORAGE, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
        permissionsByRequestCode.put(REQUEST_CODE_MAIN_ALL, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA });

        permissionsByRequestCode.put(REQUEST_CODE_SCAN_DOC, new String[] { Manifest.permission.CAMERA });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGroups.put(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission_group.LOCATION);
            permissionGroups.put(Manifest.permission.CALL_PHONE, Manifest.permission_group.PHONE);
            permissionGroups.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
            permissionGroups.put(Manifest.permission.GET_ACCOUNTS, Manifest.permission_group.CONTACTS);
            permissionGroups.put(Manifest.permission.READ_CONTACTS, Manifest.permission_group.CONTACTS);
            permissionGroups.put(Manifest.permission.READ_CALENDAR, Manifest.permission_group.CALENDAR);
            permissionGroups.put(Manifest.permission.WRITE_CALENDAR, Manifest.permission_group.CALENDAR);
            permissionGroups.put(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);
            permissionGroups.put(Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE);
        }
    }

    private final T host;
    /**
     * Holds one listener per request code. Putting a second listener under a code that is still
     * pending replaces the first, which is then never called.
     */
    private final SparseArray<ResultListener> pendingListeners;

    public PermissionHelper(T host) {
        this.host = host;
        this.pendingListeners = new SparseArray<>();
    }

    T getHost() {
        return host;
    }

    /**
     * Looks up the permissions registered for the code; for example, REQUEST_CODE_CLIP checks
     * RECORD_AUDIO and CAMERA. An unregistered code does nothing at all, not even a listener call.
     */
    public void checkAndRequestPermissions(Context context, int requestCode, ResultListener listener) {
        String[] perms = permissionsByRequestCode.get(requestCode);
        if(perms != null){
            checkAndRequestPermissions(context, perms, requestCode, listener);
        }
    }

    /**
     * Check for permissions and request if not granted
     *
     * @param context     the current context
     * @param listener    the ResultListener to be called on permission result
     * @param permissions the app permissions to be checked
     */
    public void checkAndRequestPermissions(Context context, String[] permissions, int requestCode, ResultListener listener) {
        // Below API 23 hasPermissions returns true, so the listener fires here without any
        // request. A null listener is allowed and is simply skipped.
        if (hasPermissions(context, permissions)) {
            if (listener != null) {
                listener.onAllPermissionsGranted(requestCode);
            }
        } else {
            requestWithListener(permissions, requestCode, listener);
        }
    }

    /**
     * Hooks implemented per host type: issue the platform request, report whether a rationale may
     * still be shown, display the rationale dialog, and return the activity (null when a fragment
     * is detached).
     */
    abstract void doRequestPermissions(int requestCode, String[] permissions);
    abstract boolean shouldShowRationale(String permission);
    abstract void showRationaleDialog(String message);
    abstract FragmentActivity getHostActivity();

    /**
     * Settings button handler for the MX dialogs. It opens this app's details page in system
     * settings and does nothing when there is no attached activity.
     */
    public void onPositiveButtonClicked() {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The result comes back to the host activity under request code 2012; nothing in this
        // class reads it.
        activity.startActivityForResult(intent, 2012);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //request code not present in the array.
        int listenerIndex = pendingListeners.indexOfKey(requestCode);
        // Results for codes this helper never requested are ignored, so other code can share the
        // same host result callback.
        if(pendingListeners.indexOfKey(requestCode) < 0){
            return;
        }

        // Returning before the removal leaves the listener stored, so a later result with the same
        // code can still deliver to it.
        if(grantResults != null && grantResults.length == 0) {
            //empty results mean the request was cancelled
            return;
        }

        ResultListener pendingListener = pendingListeners.valueAt(listenerIndex);
        // The request is finished from here on, so the listener is removed whether or not it ends
        // up being called.
        pendingListeners.removeAt(listenerIndex);

        String permission = null;
        // Only acts as a flag: it finds the first permission that was not granted.
        for(int i = 0; i < grantResults.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                permission = permissions[i];
                break;
            }
        }

        if (!TextUtils.isEmpty(permission)) {
            //order doesn't matter because we only check for permanent denial.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Example: REQUEST_CODE_CLIP with results [GRANTED, DENIED] skips RECORD_AUDIO
                    // and checks only CAMERA. A refused permission for which shouldShowRationale
                    // returns false gets its own dialog; any other refusal shows nothing, and the
                    // listener is not called.
                    if (isPermanentlyDenied(permissions[i])) {
                        showRationaleDialog(getRationaleMessage(permissions[i]));
                    }
                }
            }
        } else if(pendingListener != null) {
            // Only a fully granted result reaches the listener; a partial grant reports nothing to
            // the caller.
            pendingListener.onAllPermissionsGranted(requestCode);
        }

    }

    public static PermissionHelper<MXFragment> newInstance(MXFragment fragment) {
        return new MXFragmentPermissionHelper(fragment);
    }

    public static PermissionHelper<MXActivity> newInstance(MXActivity activity) {
        return new MXActivityPermissionHelper(activity);
    }

    public static PermissionHelper<MXListFragment> newInstance(MXListFragment fragment) {
        return new MXListFragmentPermissionHelper(fragment);
    }

    /**
     * Builds the rationale text from the app name and the permission's group label. On API 29 and
     * above, a permission in the static map uses that group; every other case uses the group the
     * package manager reports. If the activity is gone or a lookup fails, the label stays null and
     * is passed to the format as it is.
     */
    private String getRationaleMessage(String permission) {
        FragmentActivity activity = getHostActivity();
        String permissionGroupLabel = null;
        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                String permissionGroup;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionGroups.containsKey(permission)) {
                    permissionGroup = permissionGroups.get(permission);
                } else {
                    permissionGroup = permissionInfo.group;
                }
                PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionGroup, 0);
                permissionGroupLabel = permissionGroupInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup failure is logged rather than rethrown, so the dialog can still be
                // shown.
                Log.w(logTag, e.getMessage(), e);
            }
        }
        return ApplicationDelegate.getString(R.string.You_may_have_denied_x_to_access_to_your_y, ApplicationDelegate.getApplicationName(),
                permissionGroupLabel);
    }

    private boolean isPermanentlyDenied(String permission) {
        // A refused permission with no rationale left to offer counts as permanently denied, and
        // that is the case in which the settings dialog appears.
        return !shouldShowRationale(permission);
    }

    private void requestWithListener(String[] permissions, int requestCode, ResultListener listener) {
        // Below API 23 permissions are granted at install time, so a non-null listener is told at
        // once and no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && listener != null) {
            listener.onAllPermissionsGranted(requestCode);
            return;
        }
        //keep the listener by request code so the result reaches the matching request
        pendingListeners.put(requestCode, listener);
        // The listener is stored before the request so that it is already in place when the result
        // arrives.
        doRequestPermissions(requestCode, permissions);
    }

    /**
     * Check for permissions
     *
     * @param context the current context
     * @param perms   the app permissions to be checked
     * @return true for success and false otherwise
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(logTag, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        // The null check runs after the version check, so a null context is accepted below API 23.
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // Every permission must be granted; an empty array falls through and returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Factories for plain AppCompat hosts, whose rationale uses RetionalDialogFragment instead of
     * AlertDialogFragment.
     */
    public static PermissionHelper<AppCompatActivity> fromActivity(AppCompatActivity activity) {
        return new ActivityPermissionHelper(activity);
    }

    public static PermissionHelper<Fragment> fromFragment(Fragment fragment) {
        return new FragmentPermissionHelper(fragment);
    }

    /**
     * Called only when every requested permission is granted, or immediately below API 23; it is
     * never called on denial or cancellation.
     */
    public interface ResultListener {
        void onAllPermissionsGranted(int requestCode);
    }
}
