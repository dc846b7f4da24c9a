/*
 * Hosts the web note editor and asks for confirmation before discarding unsaved edits on back
 * press. Screen rotation is locked when back is pressed. It is unlocked once no dialog is needed,
 * or once the dialog is answered.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class WebNoteActivity extends MXStackActivity {

    private static final String TAG = "WebNoteActivity";

    @Override
    public void onBackPressed() {
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment fragment = (WEditorFragment) findFragmentByTag("fragment_tag_primary");
        if (fragment != null) {
            // The model is synced first so that isDirty reflects the latest editor content.
            fragment.updateModelSync();
            if (fragment.isDirty) {
                Log.d(TAG, "The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setMessage(ApplicationDelegate.getString(R.string.discard_changes_confirm));
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.Cancel, this);
                super.showDialog(builder.create(), "discard_changes_confirm");
                // Returning here leaves rotation locked until a dialog button is pressed; both
                // button handlers find this dialog by its "discard_changes_confirm" tag.
                return;
            } else {
                // When nothing has changed, the edits are discarded at once without a prompt.
                fragment.discardChanges();
            }
        }
        // Also reached when no editor fragment is found.
        AndroidUtils.lockScreenRotation(false, this);
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {
        if ("discard_changes_confirm".equals(dialogFragment.getTag())) {
            AndroidUtils.lockScreenRotation(false, this);
        }
    }

    /**
     * Yes unlocks rotation and discards the edits, while Cancel only unlocks rotation and keeps
     * the editor as it is.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        if ("discard_changes_confirm".equals(dialogFragment.getTag())) {
            AndroidUtils.lockScreenRotation(false, this);
            WEditorFragment fragment = (WEditorFragment) findFragmentByTag("fragment_tag_primary");
            if (fragment != null) {
                fragment.discardChanges();
            }
        }
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

}
