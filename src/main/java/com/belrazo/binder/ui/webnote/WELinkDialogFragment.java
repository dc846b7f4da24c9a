/*
 * Dialog that collects a link URL and an optional title and, on Insert, hands them to the editor
 * fragment set as its target. The Insert button stays disabled until the URL field holds non-blank
 * text. Both buttons are routed to onClick, which dismisses the dialog either way.
 */
package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belrazo.mepsdk.R;

public class WELinkDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText urlEditText;
    private EditText titleEditText;

    /**
     * newInstance is the way to create this dialog, because onClick casts the target fragment to
     * WEditorFragment.
     */
    public static WELinkDialogFragment newInstance(WEditorFragment editorFragment) {
        WELinkDialogFragment fragment = new WELinkDialogFragment();
        // The fragment manager keeps the target across recreation, unlike a plain field.
        fragment.setTargetFragment(editorFragment, 0);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        String url = urlEditText.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http"))
            url = "http://" + url.trim();

        if (v.getId() == R.id.cw_btn_insert) {
            // The title is HTML-escaped before insertion, so "a<b" is passed as "a&lt;b".
            String title = TextUtils.htmlEncode(titleEditText.getText().toString());
            ((WEditorFragment) getTargetFragment()).insertLink(url, title);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.insert_link));
        View view = inflater.inflate(R.layout.fragment_we_link_dialog, container);
        urlEditText = (EditText) view.findViewById(R.id.cw_et_link_url);

        urlEditText.setHint(getString(R.string.URL) + "(" + getString(R.string.Required) + ")");
        titleEditText = (EditText) view.findViewById(R.id.cw_et_link_title);
        Button cancelButton = (Button) view.findViewById(R.id.cw_btn_cancel);
        final Button insertButton = (Button) view.findViewById(R.id.cw_btn_insert);
        // Insert starts disabled because the URL field is empty when the view is created.
        insertButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
        insertButton.setOnClickListener(this);
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input such as "   " keeps Insert disabled.
                if (!TextUtils.isEmpty(s) && s.toString().trim().length() > 0)
                    insertButton.setEnabled(true);
                else
                    insertButton.setEnabled(false);
            }
        });
        return view;
    }
}
