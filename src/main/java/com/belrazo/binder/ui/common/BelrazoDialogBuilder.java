/*
 * Builds a Dialog from a layout resource and fills that layout in place: the constructors inflate
 * the content and set the window width, each setter finds a view by id and changes its text or
 * visibility, and create() hands back the same Dialog. Every setter relies on its view id being
 * present in the chosen layout. Button setters wrap the caller's DialogInterface listener in
 * ClickListenerImpl, which calls the listener, hides the soft keyboard and then dismisses the
 * dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public final class BelrazoDialogBuilder {
    private Dialog dialog;

    public BelrazoDialogBuilder(Context context, int contentResId, int styleResId) {
        dialog = new Dialog(context, styleResId);
        // The content layout is set here, and all later lookups search this layout, so a custom
        // contentResId must contain every id used by the setters the caller invokes; otherwise
        // findViewById returns null and the call fails.
        dialog.setContentView(contentResId);
        setDialogWidth(context);
    }

    public BelrazoDialogBuilder(Context context, int resId) {
        this(context, resId, R.style.MXDialog);
    }

    public BelrazoDialogBuilder(Context context) {
        this(context, R.layout.alert_dialog, R.style.MXDialog);
        // The default alert layout also holds a list container, hidden here so only the title,
        // message, custom view and buttons remain.
        dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
    }


    /**
     * Sets the dialog width from the alter_dialog_width dimension.
     * @param context
     */
    public void setDialogWidth(Context context) {
        // Copies the current window attributes, changes only the width in pixels, and writes them
        // back so the other attributes stay as they were.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);
        dialog.getWindow().setAttributes(lp);
    }

    public Dialog create() {
        // Returns the one Dialog built in the constructor rather than a new one, so setters called
        // after create() still change the dialog that was returned.
        return dialog;
    }

    public void enableButton(int buttonId, boolean enabled) {
        View button = dialog.findViewById(buttonId);
        button.setEnabled(enabled);
    }

    public BelrazoDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BelrazoDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public BelrazoDialogBuilder hideNegativeButton() {
        View view = dialog.findViewById(R.id.btn_negative);
        view.setVisibility(View.GONE);
        return this;
    }

    public BelrazoDialogBuilder setCustomView(View customView) {
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.customViewHolder);
        container.addView(customView);
        container.setVisibility(View.VISIBLE);
        return this;
    }

    public BelrazoDialogBuilder setTitle(int titleId) {
        View title = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        // A resource id of 0 means no title, so the whole header bar is hidden rather than leaving
        // an empty title row.
        if (titleId == 0) {
            header.setVisibility(View.GONE);
            return this;
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) title).setText(titleId);
            title.setVisibility(View.VISIBLE);
            return this;
        }
    }

    public BelrazoDialogBuilder setTitle(CharSequence titleId) {
        View title = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        // Null and zero-length text both hide the header, matching the 0 case of the resource-id
        // overload.
        if (titleId == null || titleId.length() == 0) {
            header.setVisibility(View.GONE);
            return this;
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) title).setText(titleId);
            title.setVisibility(View.VISIBLE);
            return this;
        }
    }

    public BelrazoDialogBuilder setMessage(int messageId) {
        View message = dialog.findViewById(R.id.message);
        // Message 0 collapses the message view with GONE, so it takes no space in the layout.
        if (messageId != 0) {
            ((TextView) message).setText(messageId);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setMessage(CharSequence messageId) {
        View message = dialog.findViewById(R.id.message);
        // TextUtils.isEmpty treats null the same as empty, so both hide the message.
        if (!TextUtils.isEmpty(messageId)) {
            ((TextView) message).setText(messageId);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
        return this;
    }

    public BelrazoDialogBuilder setPositiveButton(int textId, OnClickListener handler) {
        setButton(textId, handler, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public BelrazoDialogBuilder setPositiveButtonEnabled(int textId, OnClickListener handler) {
        setButton(textId, handler, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public BelrazoDialogBuilder setNegativeButton(int textId, OnClickListener handler) {
        setButton(textId, handler, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }


    public BelrazoDialogBuilder setNeutralButton(int textId, OnClickListener handler) {
        setButton(textId, handler, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    /**
     * Each call sets the text, replaces any earlier click listener on that button and makes it
     * visible, so calling it twice for one button keeps only the last handler.
     */
    private void setButton(int textId, OnClickListener handler, int buttonId, int whichButton) {
        View button = dialog.findViewById(buttonId);
        ((Button) button).setText(textId);
        button.setOnClickListener(new ClickListenerImpl(handler, whichButton));
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class rather than static so it can reach the builder's dialog, which it passes to the
     * listener and dismisses.
     */
    public class ClickListenerImpl implements android.view.View.OnClickListener {
        private OnClickListener listener;
        private int whichButton;

        public ClickListenerImpl(OnClickListener listener, int whichButton) {
            this.listener = listener;
            this.whichButton = whichButton;

        }

        @Override
        public void onClick(View btnView) {
            if (listener != null) {
                // A null listener is skipped, but the dialog is still dismissed below, so a button
                // with no handler just closes the dialog.
                listener.onClick(dialog, whichButton);
            }
            AndroidUtils.hideSoftKeyboard(btnView.getContext(), btnView);
            // Dismissal always follows the listener, so a handler reached through this path cannot
            // keep the dialog open.
            dialog.dismiss();
        }
    }

}
