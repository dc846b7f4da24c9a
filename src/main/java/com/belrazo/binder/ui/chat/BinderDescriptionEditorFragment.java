/*
 * Dialog for editing a binder description. newInstance stores the starting text in the fragment
 * arguments, and onCreateDialog shows it in a six-line EditText. Done passes the edited text to
 * the presenter given by setChatPresenter; without one, the edit is dropped. Both buttons hide the
 * soft keyboard.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class BinderDescriptionEditorFragment extends DialogFragment {
    public static final String ARG_DESCRIPTION = "description";
    private ChatPresenter presenter;

    public static BinderDescriptionEditorFragment newInstance(String description) {
        BinderDescriptionEditorFragment fragment = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        builder.setTitle(R.string.Edit);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.editText);
        editText.setMinLines(6);
        // A missing argument gives an empty field; otherwise the cursor is placed after the last
        // character.
        String description = super.getArguments().getString(ARG_DESCRIPTION, "");
        editText.setText(description);
        if (!TextUtils.isEmpty(description))
            editText.setSelection(description.length());
        builder.setView(contentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (BinderDescriptionEditorFragment.this.presenter != null)
                    BinderDescriptionEditorFragment.this.presenter.updateDescription(editText.getText().toString());
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });
        return builder.create();
    }

    /**
     * The presenter is kept only in a field, not in the arguments, so a fragment recreated by the
     * system has none until this is called again.
     */
    public void setChatPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }
}
