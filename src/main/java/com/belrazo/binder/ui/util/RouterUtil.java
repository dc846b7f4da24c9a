/*
 * Opens the system document picker from a fragment so that the chosen files come back to that
 * fragment under the given request code.
 */
package com.belrazo.binder.ui.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Starts system screens whose result comes back to the fragment's onActivityResult.
 */
public class RouterUtil {

    /**
     * The system document picker for files of any type.
     */
    public static void startFileBrowser(Fragment fragment, int requestCode, boolean isMultiSelection) {
        if (fragment == null) {
            return;
        }
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists only documents that can be opened as a
        // stream. With multiple selection, the chosen items come back as clip data rather than as
        // a single data Uri.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelection);
        fragment.startActivityForResult(intent, requestCode);
    }
}
