/*
 * Hosts the scan flow and owns the DocScanViewModel that its fragments fetch through their
 * activity. It registers a listener on the model in onCreate and clears it in onDestroy. The model
 * reports cancellation or a finished file through that listener. Leaving with scanned pages always
 * goes through a confirm dialog, whose "Leave" button finishes the activity.
 */
package com.belrazo.binder.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepsdk.R;

public class DocScanActivity extends MXActivity {
    private static final String TAG = "DocScanActivity";

    public static final String EXTRA_FILE_NAME = "file_name";

    private DocScanViewModel mViewModel;

    /**
     * Set on the model in onCreate and cleared in onDestroy, so the model never calls back into a
     * destroyed activity.
     */
    private final DocScanViewModel.Listener mListener = new DocScanViewModel.Listener() {
        @Override
        public void onCanceled() {
            // With no pages there is nothing to lose, so the activity closes at once; otherwise
            // the user must confirm.
            if (mViewModel.getPages().isEmpty()) {
                DocScanActivity.this.finish();
            } else {
                showCloseDialog();
            }
        }

        @Override
        public void onFileCreated(String fileName) {
            // An empty name finishes without setting RESULT_OK, so the caller gets whatever result
            // was set before, by default cancelled.
            if (!TextUtils.isEmpty(fileName)) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_FILE_NAME, fileName);
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    };

    /**
     * Shown under TAG, so onClickNegative can tell this dialog apart from others. Only the
     * negative "Leave" button is wired to the activity.
     */
    private void showCloseDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(R.string.Leave_scanning)
                .setMessage(R.string.This_will_delete_all_scanned_pages)
                .setPositiveButton(R.string.Stay)
                .setNegativeButton(R.string.Leave, this);

        AlertDialogFragment fragment = builder.create();
        super.showDialog(fragment, TAG);
    }

    @Override
    public void onBackPressed() {
        // Same rule as onCanceled: back only asks for confirmation when pages exist.
        if (mViewModel.getPages().isEmpty()) {
            finish();
        } else {
            showCloseDialog();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {
        super.onClickNegative(fragment);

        // Other dialogs shown by this activity fall through to the base handling only.
        if (TAG.equals(fragment.getTag())) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doc_scan);

        // Get the shared model
        mViewModel = ViewModelProviders.of(this).get(DocScanViewModel.class);
        // Register the listener
        mViewModel.setListener(mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the listener
        mViewModel.setListener(null);
    }
}
