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
 * A second process-wide single-dialog holder built like MXProgressHUD, with its own hostContext
 * and hud fields.
 */
public class MXUserUpgradDialog {
    private static final String logTag = MXUserUpgradDialog.class.getSimpleName() ;

    /**
     * Records which context last showed the dialog, so destory() from any other context is
     * ignored.
     */
    private static Context hostContext = null;
    private static ProgressHUD hud = null;

    /**
     * Destory a progress HUD for a host
     *
     * @param context
     *            The context of the host
     */
    public static void destory(Context context) {
        // This compares references. Only the context that last showed the dialog can tear it down.
        if (hostContext != context) {
            return;
        }

        dismiss() ;
        // The hud reference is kept here. dismiss() only clears it when the dialog was showing.
        hostContext = null ;
    }

    /**
     * Dismiss the HUD
     *
     * @return true if any HUD was dismissed
     */
    public static boolean dismiss() {
        try {
            // A dialog that exists but is not showing stays referenced, and false is returned.
            if (null != hud && hud.isShowing()) {
                hud.dismiss() ;
                // Cleared so that isShowing() and update() stop acting on the dismissed dialog.
                hud = null ;
                return true ;
            }
        } catch (Throwable tr) {
            // Any throwable from dismissing is logged and swallowed, and callers see false.
            Log.e(logTag, "dismiss() {}", tr) ;
        }
        return false ;
    }

    /**
     * Check if the HUD is showing or not
     *
     * @return true if the HUD is showing, otherwise false
     */
    public static boolean isShowing() {
        return (null != hud && hud.isShowing()) ;
    }

    /**
     * Show a simple progress HUD that is cancelable
     *
     * @param context
     *            The context of the hosting window
     */
    public static void show(Context context) {
        MXUserUpgradDialog.show(context, null) ;
    }

    /**
     * Show a simple progress HUD without message text
     *
     * @param context
     *            The context of the hosting window
     * @param cancelable
     *            Cancelable if true
     */
    public static void show(Context context, boolean cancelable) {
        MXUserUpgradDialog.show(context, null, cancelable, null) ;
    }

    /**
     * Show a simple progress HUD with message text
     *
     * @param context
     *            The context of the hosting window
     * @param message
     *            The message to be shown
     */
    public static void show(Context context, CharSequence message) {
        MXUserUpgradDialog.show(context, message, true, null) ;
    }

    /**
     * Show a simple progress HUD with message text and subMessage
     *
     * @param context
     *            The context of the hosting window
     * @param message
     *            The message to be shown
     * @param subMessage
     *            The message to be shown
     */
    public static void show(Context context, CharSequence message, CharSequence subMessage) {
        MXUserUpgradDialog.show(context, message, subMessage, true, null) ;
    }

    /**
     * Show a simple progress HUD with message text
     *
     * @param context
     *            The context of the hosting window
     * @param message
     *            The message to be shown
     * @param cancelable
     *            Cancelable if true
     */
    public static void show(Context context, CharSequence message, boolean cancelable) {
        MXUserUpgradDialog.show(context, message, cancelable, null) ;
    }

    /**
     * Show a simple progress HUD with message text
     *
     * @param context
     *            The context of the hosting window
     * @param cancelable
     *            Cancelable if true
     * @param listener
     *            A cancel listener
     */
    public static void show(Context context, boolean cancelable, OnCancelListener listener) {
        MXUserUpgradDialog.show(context, null, cancelable, listener) ;
    }

    /**
     * Show a simple progress HUD with message text
     *
     * @param context
     *            The context of the hosting window
     * @param message
     *            The message to be shown
     * @param cancelable
     *            Cancelable if true
     * @param listener
     *            A cancel listener
     */
    public static void show(Context context, CharSequence message, boolean cancelable,
                            OnCancelListener listener) {
        MXUserUpgradDialog.show(context, message, null, cancelable, listener) ;
    }

    /**
     * Show a simple progress HUD with message text
     *
     * @param context
     *            The context of the hosting window
     * @param message
     *            The message to be shown
     * @param subMessage
     *            The message to be shown
     * @param cancelable
     *            Cancelable if true
     * @param listener
     *            A cancel listener
     */
    public static void show(final Context context, CharSequence message, CharSequence subMessage, boolean cancelable,
                            OnCancelListener listener) {

        // A null context shows nothing and leaves any current dialog untouched, because dismiss()
        // has not run yet.
        if (context == null) {
            return;
        }

        // Dismiss any using dialog
        dismiss() ;

        // Check the context first
        if (context instanceof Activity) {
            // A finishing activity gets nothing. The previous dialog was already dismissed above,
            // and the host is forgotten.
            Activity activity = (Activity) context ;
            if (activity.isFinishing()) {
                hostContext = null ;
                Log.w(logTag, "{} destroyed", activity) ;
                return;
            }
        }

        if (context != hostContext) {
            hostContext = context ;
        }

        hud = ProgressHUD.createHud(context, message, false, cancelable, listener) ;
        hud.setMessage(message) ;
        if(TextUtils.isEmpty(subMessage)){
            hud.setSubMessage(subMessage);
        }
        // The sub-message view is set and made visible on every show, even when the text is null
        // or empty.
        hud.setSubMessage(subMessage);
        hud.show() ;
    }

    /**
     * Update the message text on the HUD if possible
     *
     * @param message
     *            The message to be shown on the HUD
     */
    public static void update(CharSequence message) {
        // After dismiss() the reference is null, so updates sent then are dropped.
        if (null == hud)
            return;
        hud.setMessage(message) ;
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
        private boolean animationEnabled ;

        public ProgressHUD(Context context, int theme) {
            super(context, theme) ;
            init() ;
        }

        public ProgressHUD(Context context) {
            super(context) ;
            init() ;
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
            return animationEnabled ;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Runs on every focus change and restarts the spinner each time. The background must
            // be an AnimationDrawable or the cast throws.
            super.onWindowFocusChanged(hasFocus) ;
            ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView) ;
            if (!isAnimationEnabled()) {
                imageView.setVisibility(View.GONE) ;
                return;
            }
            imageView.setVisibility(View.VISIBLE) ;
            AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground() ;
            spinner.start() ;
        }

        public void setAnimationEnabled(boolean enabled) {
            animationEnabled = enabled ;
        }

        /**
         * @param message
         *            The message text
         */
        public void setMessage(CharSequence message) {
            TextView txt = (TextView) findViewById(R.id.message) ;
            // Before setContentView the view is not found, and the call returns quietly.
            if (null == txt)
                return;

            // The gap between spinner and text follows the spinner's visibility, so no gap remains
            // when the spinner is hidden.
            int visibility = findViewById(R.id.spinnerImageView).getVisibility() ;
            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(visibility) ;
                txt.setVisibility(View.VISIBLE) ;
                txt.setText(message) ;
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE) ;
                txt.setVisibility(View.GONE) ;
            }
        }

        /**
         * @param submessage
         *            The submessage text
         */
        public void setSubMessage(CharSequence submessage) {
            // There is no null check here, so the content view must already be set.
            TextView txt = (TextView) findViewById(R.id.submessage) ;

            txt.setText(submessage) ;
            txt.setVisibility(View.VISIBLE) ;
        }

        private void init() {
            // createHud later calls setOnCancelListener with the caller's listener, which replaces
            // this one.
            super.setOnDismissListener(this) ;
            super.setOnShowListener(this) ;
            super.setOnCancelListener(this) ;
            setAnimationEnabled(true) ;
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                                             boolean cancelable, OnCancelListener listener) {
            // Defaults: the spinner is enabled, and a font size of 0 keeps the layout's text size.
            return createHud(context, message, animation, cancelable, listener, true, 0.0f) ;
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                                             boolean cancelable, OnCancelListener listener, boolean animationEnabled,
                                             float messageFontSize) {
            // A width and height of 0 keep the window's own size.
            return createHud(context, message, animation, cancelable, listener, animationEnabled, messageFontSize, 0, 0) ;
        }

        private static ProgressHUD createHud(Context context, CharSequence message, boolean animation,
                                             boolean cancelable, OnCancelListener listener, boolean animationEnabled,
                                             float messageFontSize, int width, int height) {
            ProgressHUD hud = new ProgressHUD(context, R.style.ProgressHUD) ;
            hud.setAnimationEnabled(animationEnabled) ;

            hud.setTitle("") ;
            hud.setContentView(R.layout.progress_hud) ;

            TextView txt = (TextView) hud.findViewById(R.id.message) ;
            // Applied in sp only when positive. For example, 14.0f gives 14sp text, while 0 or
            // less keeps the layout size.
            if (messageFontSize > 0.0f) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageFontSize) ;
            }
            hud.setMessage(message) ;

            hud.setCancelable(cancelable) ;
            hud.setOnCancelListener(listener) ;
            // The attributes object is changed in place and then written back below, so the window
            // picks up gravity and size.
            hud.getWindow().getAttributes().gravity = Gravity.CENTER ;
            WindowManager.LayoutParams lp = hud.getWindow().getAttributes() ;
            // Only positive values override, in pixels. For example, 480 makes the window 480 px
            // wide.
            if (width > 0) {
                lp.width = width ;
            }
            if (height > 0) {
                lp.height = height ;
            }
            hud.getWindow().setAttributes(lp) ;
            return hud ;
        }
    }
}
