/*
 * Builds alert dialogs whose buttons and message text are recolored once the dialog is on screen.
 * The nested Builder's show() calls the platform show() and then applyBranding. That method paints
 * each present button in the organization's branding color and opts those buttons out of
 * force-dark on API 29 and later. It also sets the message color by reading private AlertDialog
 * fields through reflection.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class BrandingAlertDialog extends AlertDialog {

    protected BrandingAlertDialog(Context context) {
        super(context);
    }

    protected BrandingAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeId) {
            super(context, themeId);
        }

        @Override
        public AlertDialog create() {
            // This only passes through: a dialog taken from create() and shown by the caller is
            // not branded, since only Builder.show() runs applyBranding.
            return super.create();
        }

        /**
         * The color is read once from the OrgBranding singleton. getButton returns null for any
         * button that was never set on the builder, so each button is checked on its own.
         */
        private void applyBranding(Dialog dialog) {
            int color = OrgBranding.getInstance().getBrandingColor();
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (negative != null) {
                    negative.setTextColor(color);
                }
                if (positive != null) {
                    positive.setTextColor(color);
                }
                if (neutral != null) {
                    neutral.setTextColor(color);
                }
                // setForceDarkAllowed exists only from API 29; turning it off keeps the system's
                // forced dark theme from rewriting the color just applied.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (negative != null) {
                        negative.setForceDarkAllowed(false);
                    }
                    if (positive != null) {
                        positive.setForceDarkAllowed(false);
                    }
                    if (neutral != null) {
                        neutral.setForceDarkAllowed(false);
                    }
                }
                // recolor the message view, which is only reachable through reflection
                try {
                    // If a field is missing or access is refused, the exception is logged and the
                    // message keeps its default color while the dialog still works.
                    Field f = AlertDialog.class.getDeclaredField("mAlert"); //NoSuchFieldException
                    f.setAccessible(true);
                    Object al = f.get(dialog); //IllegalAccessException
                    Field mMessageView = al.getClass().getDeclaredField("mMessageView");
                    mMessageView.setAccessible(true);
                    TextView message = (TextView) mMessageView.get(al);
                    message.setTextColor(ApplicationDelegate.getColor(R.color.dialog_msg_color));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public AlertDialog show() {
            // Branding must come after super.show(), because the button views are created when the
            // dialog is first shown; before that, getButton returns null and nothing would be
            // recolored.
            AlertDialog dialog = super.show();
            applyBranding(dialog);
            return dialog;
        }
    }
}
