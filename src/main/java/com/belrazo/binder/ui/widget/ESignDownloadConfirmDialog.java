/*
 * Builds and shows a new AlertDialog on each showDialog call, with the two choices as list items
 * in a fixed order that the click handler relies on. The listener field is read when an item is
 * tapped, so it may be set after showDialog.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.mepsdk.R;

/**
 * Asks whether a finished e-sign file is taken with its certificate of completion or as the
 * document alone, and reports the choice to the listener.
 */
public class ESignDownloadConfirmDialog {

    private final Activity mActivity;
    private OnItemSelectedListener mListener;

    public ESignDownloadConfirmDialog(Activity activity) {
        mActivity = activity;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        CharSequence[] items = new CharSequence[]{
                mActivity.getString(R.string.Document_with_Certificate_of_Completion),
                mActivity.getString(R.string.Document_Only)
        };
        // Tapping an item or Cancel dismisses the dialog; Cancel reports nothing to the listener.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.Download)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, a tap only closes the dialog.
                        if (mListener == null) {
                            return;
                        }
                        // Index 0 is the first item, the certificate option; any other index is
                        // taken as the document-only one.
                        if (which == 0) {
                            mListener.onCocSelected();
                        } else {
                            mListener.onDocumentOnlySelected();
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public interface OnItemSelectedListener {
        void onCocSelected();

        void onDocumentOnlySelected();
    }
}
