/*
 * Extends the library date picker with an optional branded "Remove" button in its done area. The
 * "showCustomButton" argument, read when the view is built, decides whether the button appears.
 * Clicks on the custom id dismiss the dialog and notify the registered listener with the dialog's
 * tag, while other clicks keep the library behaviour.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class TodoDatePickerDialog extends DatePickerDialog {

    public interface OnCustomButtonListener {
        /**
         * Receives the dialog's fragment tag, so one listener can tell several pickers apart.
         */
        void onCustomButtonClick(String tag, View view);
    }

    private OnCustomButtonListener customButtonListener;

    private void dismissWithCustomButton(View callback) {
        // Dismisses before calling the listener; with no listener set, the press just closes the
        // dialog.
        super.dismiss();
        if (customButtonListener != null) {
            customButtonListener.onCustomButtonClick(getTag(), callback);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.custom) {
            dismissWithCustomButton(view);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup doneGroup = (ViewGroup) mainView.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_done_background);
        if (doneGroup != null && hasCustomButton()) {
            // Inflated without a parent, so the addView call below is what attaches it.
            Button b = (Button) inflater.inflate(R.layout.datepicker_custom_button, null, false);
            b.setOnClickListener(this);
            b.setTextColor(OrgBranding.getInstance().getBrandingColor());
            b.setText(R.string.Remove);
            // Index 1 places the button after the group's first child.
            doneGroup.addView(b, 1);
        }
        return mainView;
    }

    public void setOnCustomButtonListener(OnCustomButtonListener customButtonListener) {
        this.customButtonListener = customButtonListener;
    }

    private boolean hasCustomButton() {
        Bundle args = getArguments();
        // Missing arguments mean no button.
        if (args == null) {
            return false;
        }
        return getArguments().getBoolean("showCustomButton", false);
    }

}
