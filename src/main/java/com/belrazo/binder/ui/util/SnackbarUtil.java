/*
 * Creates Material snackbars. The two show overloads build and display one at once; the resource
 * overload first resolves the text through the view's resources. make only builds the snackbar and
 * leaves showing it to the caller. With loading set, make inserts an indeterminate progress
 * spinner into the snackbar's view.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows short messages at the bottom of the screen. The duration is a Snackbar length
 * (Snackbar.LENGTH_SHORT -1, LENGTH_LONG 0, LENGTH_INDEFINITE -2).
 */
public class SnackbarUtil {

    public static Snackbar show(View view, int textRes, int duration) {
        return show(view, view.getResources().getText(textRes), duration);
    }

    public static Snackbar show(View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.show();
        return snackbar;
    }

    /**
     * Builds (without showing) a snackbar; with loading it carries a spinning progress indicator
     * beside the text.
     */
    public static Snackbar make(Context context, View view, CharSequence text, int duration, boolean loading) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        if (loading) {
            ViewGroup layout = (ViewGroup) snackbar.getView();
            View content = layout.getChildAt(0);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            // 24 dp converted to pixels; at density 2.0 the spinner is 48 by 48.
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            // When the snackbar's first child is a group, the spinner goes in at index 0 of that
            // child. Otherwise it goes first in the snackbar's own layout.
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).addView(progressBar, 0, new ViewGroup.LayoutParams(size, size));
            } else {
                layout.addView(progressBar, 0, new ViewGroup.LayoutParams(size, size));
            }
        }
        return snackbar;
    }
}
