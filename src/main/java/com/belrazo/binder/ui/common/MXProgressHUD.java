package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * A progress HUD dialog for showing some basic information
 */
public class MXProgressHUD {
    private static final String logTag = MXProgressHUD.class.getSimpleName();

    /**
     * Only one HUD exists per process. hostContext records which context last showed it, so
     * destroy() from any other context leaves it alone.
     */
    private static Context hostContext = null;
    private static ProgressHUD hud = null;

    /**
     * Destroy a progress HUD for a host
     *
     * @param context The context of the host
     */
    public static void destroy(Context context) {
        // This compares references, not equality. Only the exact context that last showed the HUD
        // can tear it down.
        if (hostContext != context) {
            return;
        }

        dismiss();
        hostContext = null;
        hud = null;
    }

    /**
     * Dismiss the HUD
     *
     * @return true if any HUD was dismissed
     */
    public static boolean dismiss() {
        try {
            // A HUD that exists but is not showing is left referenced, and false is returned.
            if (null != hud && hud.isShowing()) {
                hud.dismiss();
                // The reference is cleared so that isShowing() and update() no longer act on the
                // dismissed dialog.
                hud = null;
                return true;
            }
        } catch (Throwable tr) {
            // Any throwable from dismissing is logged and swallowed, so callers only ever see
            // false.
            Log.e(logTag, "dismiss() {}", tr);
        }
        return false;
    }

    /**
     * Check if the HUD is showing or not
     *
     * @return true if the HUD is showing, otherwise false
     */
    public static boolean isShowing() {
        return (null != hud && hud.isShowing());
    }

    /**
     * Show a simple progress HUD that is cancelable
     *
     * @param context The context of the hosting window
     */
    public static void show(Context context) {
        MXProgressHUD.show(context, null);
    }

    /**
     * Show a simple progress HUD without text message
     *
     * @param context    The context of the hosting window
     * @param cancelable Cancelable if true
     */
    public static void show(Context context, boolean cancelable) {
        MXProgressHUD.show(context, null, cancelable, null);
    }

    /**
     * Show a simple progress HUD with text message
     *
     * @param context The context of the hosting window
     * @param message The message to be shown
     */
    public static void show(Context context, CharSequence message) {
        MXProgressHUD.show(context, message, true, null);
    }

    /**
     * Show a simple progress HUD with sub text message
     *
     * @param context    The context of the hosting window
     * @param message    The message to be shown
     * @param submessage The sub message to be shown
     */
    public static void show(Context context, CharSequence message, CharSequence submessage) {
        MXProgressHUD.show(context, message, submessage, true, null);
    }

    /**
     * Show a simple progress HUD with a text message
     *
     * @param context    The context of the hosting window
     * @param message    The message to be shown
     * @param cancelable Cancelable if true
     */
    public static void show(Context context, CharSequence message, boolean cancelable) {
        MXProgressHUD.show(context, message, cancelable, null);
    }

    /**
     * Show a simple progress HUD with a text message
     *
     * @param context    The context of the hosting window
     * @param cancelable Cancelable if true
     * @param listener   A cancel listener
     */
    public static void show(Context context, boolean cancelable, OnCancelListener listener) {
        MXProgressHUD.show(context, null, cancelable, listener);
    }

    /**
     * Show a simple progress HUD with a text message
     *
     * @param context    The context of the hosting window
     * @param message    The message to be shown
     * @param cancelable Cancelable if true
     * @param listener   A cancel listener
     */
    public static void show(Context context, CharSequence message, boolean cancelable,
            OnCancelListener listener) {
        MXProgressHUD.show(context, message, null, cancelable, listener);
    }

    /**
     * Show a simple progress HUD with a text message and sub text message
     *
     * @param context    The context of the hosting window
     * @param message    The message to be shown
     * @param submessage The sub message to be shown
     * @param cancelable Cancelable if true
     * @param listener   A cancel listener
     */
    public static void show(final Context context, CharSequence message, CharSequence submessage,
            boolean cancelable, OnCancelListener listener) {

        // A null context shows nothing and leaves any current HUD untouched, because dismiss() has
        // not run yet.
        if (context == null) {
            return;
        }

        // Dismiss any using dialog
        dismiss();

        // Check the context first
        if (context instanceof Activity) {
            // A finishing activity gets no HUD. The previous one was already dismissed above, so
            // none remains, and the host is forgotten.
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                hostContext = null;
                Log.w(logTag, "{} destroyed", activity);
                return;
            }
        }

        if (context != hostContext) {
            hostContext = context;
        }

        hud = ProgressHUD.createHud(context, message, false, cancelable, listener);
        hud.setMessage(message);
        // The sub-message view is only made visible for non-empty text. Otherwise it keeps the
        // visibility given by the layout.
        if (!TextUtils.isEmpty(submessage)) {
            hud.setSubMessage(submessage);
        }
        hud.show();
    }

    /**
     * Update the message text on the HUD if possible
     *
     * @param message The message to be shown on the HUD
     */
    public static void update(CharSequence message) {
        // After dismiss() the reference is null, so updates sent then are silently dropped.
        if (null == hud)
            return;
        hud.setMessage(message);
    }

    /**
     * A custom HUD dialog with message
     */
    protected static class ProgressHUD extends Dialog
            implements OnDismissListener, OnShowListener, OnCancelListener {

        /**
         * Read on every focus change to decide whether the spinner is shown. init() sets it to
         * true.
         */
        private boolean animationEnabled;

        public ProgressHUD(Context context, int theme) {
            super(context, theme);
            init();
        }

        public ProgressHUD(Context context) {
            super(context);
            init();
        }

        @Override
        public void onCancel(DialogInterface dlg) {
        }

        @Override
        public void onDismiss(DialogInterface dlg) {
        }

        @Override
        public void onShow(DialogInterface dlg) {
        }

        public boolean isAnimationEnabled() {
            return animationEnabled;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // This runs on every focus change, so the spinner is restarted each time. The image
            // background must be an AnimationDrawable or the cast throws.
            super.onWindowFocusChanged(hasFocus);
            ImageView imageView = findViewById(R.id.spinnerImageView);
            if (!isAnimationEnabled()) {
                imageView.setVisibility(View.GONE);
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
            spinner.start();
        }

        public void setAnimationEnabled(boolean enabled) {
            animationEnabled = enabled;
        }

        /*
         * @param message The message text
         */
        public void setMessage(CharSequence message) {
            TextView txt = findViewById(R.id.message);
            // Before setContentView the view is not found, and the call returns quietly.
            if (null == txt)
                return;

            // The gap between spinner and text follows the spinner's visibility, so no empty gap
            // is left when the spinner is gone.
            int visibility = findViewById(R.id.spinnerImageView).getVisibility();
            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(visibility);
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }

        /**
         * @param submessage The submessage text
         */
        public void setSubMessage(CharSequence submessage) {
            // Unlike setMessage, there is no null check here, so the content view must already be
            // set.
            TextView txt = findViewById(R.id.submessage);

            txt.setText(submessage);
            txt.setVisibility(View.VISIBLE);
        }

        private void init() {
            // createHud later passes the caller's listener to setOnCancelListener, which replaces
            // this one.
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setAnimationEnabled(true);
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                boolean cancelable, OnCancelListener listener) {
            // Defaults: the spinner is enabled, and a font size of 0 keeps the layout's text size.
            return createHud(context, message, animation, cancelable, listener, true, 0.0f);
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                boolean cancelable, OnCancelListener listener, boolean animationEnabled,
                float messageFontSize) {
            // A width and height of 0 keep the window's own size.
            return createHud(context, message, animation, cancelable, listener, animationEnabled, messageFontSize, 0, 0);
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                boolean cancelable, OnCancelListener listener, boolean animationEnabled,
                float messageFontSize, int width, int height) {
            ProgressHUD hud = new ProgressHUD(context, R.style.ProgressHUD);
            hud.setAnimationEnabled(animationEnabled);

            hud.setTitle("");
            hud.setContentView(R.layout.progress_hud);

            TextView txt = hud.findViewById(R.id.message);
            // The size is applied in sp and only when positive. For example, 16.0f gives 16sp
            // text, while 0 or less keeps the layout size.
            if (messageFontSize > 0.0f) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageFontSize);
            }
            hud.setMessage(message);

            hud.setCancelable(cancelable);
            hud.setOnCancelListener(listener);
            // The attributes object is changed in place and then written back below, so the window
            // picks up the gravity and size.
            hud.getWindow().getAttributes().gravity = Gravity.CENTER;
            final WindowManager.LayoutParams attributes = hud.getWindow().getAttributes();
            // Only positive values override, in pixels. For example, 600 makes the window 600 px
            // wide.
            if(width > 0) {
                attributes.width = width;
            }
            if(height > 0) {
                attributes.height = height;
            }
            hud.getWindow().setAttributes(attributes);
            return hud;
        }
    }
}
