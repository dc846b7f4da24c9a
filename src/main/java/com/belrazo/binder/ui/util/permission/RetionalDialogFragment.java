/*
 * Dialog fragment that shows a permission rationale message with two buttons: Settings opens this
 * app's system details screen, and Dismiss just closes the dialog.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.mepsdk.R;

public class RetionalDialogFragment extends DialogFragment {

    public static RetionalDialogFragment newInstance(String rational){
        RetionalDialogFragment fragment = new RetionalDialogFragment();
        Bundle bundle = new Bundle();
        // The message is kept in the arguments rather than in a field so that it survives the
        // fragment being recreated, since onCreateDialog reads it back from there.
        bundle.putString("rational", rational);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle bundle = getArguments();
        if ((activity != null) && (bundle != null)) {
            AlertDialog.Builder builder = new BrandingAlertDialog.Builder(activity);
            builder.setMessage(bundle.getString("rational")).setPositiveButton(R.string.Settings,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is fetched again at click time because the fragment may
                            // have been detached after the dialog was built.
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    }).setNegativeButton(R.string.Dismiss, null);
            return builder.create();
        }
        // With no activity or no arguments, this falls back to the base DialogFragment dialog
        // instead of the message dialog.
        return super.onCreateDialog(savedInstanceState);
    }
}
