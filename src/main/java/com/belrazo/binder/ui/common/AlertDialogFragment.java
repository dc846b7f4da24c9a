/*
 * Turns builder settings into a dialog that survives re-creation. Texts, flags and the positive
 * button colour live in the arguments bundle, which the framework restores. The listeners, view
 * delegate and dismiss listener are plain fields set by Builder.create, and they are gone after
 * re-creation. onCreateDialog reads the arguments to build an AlertDialog, and the button
 * callbacks look up their listener through findListener, which falls back to the parent fragment
 * or activity when a listener was set originally. The positive button's enabled state and colour
 * are applied in the show callback, and the enabled state is kept across re-creation in the saved
 * state.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.mepsdk.R;

/**
 * Alert dialog as a DialogFragment. Built through Builder: title, message, up to two buttons and
 * an optional custom view that a ViewDelegate supplies when the dialog is created. The button
 * clicks go to the OnClickListener given with the button; extras are merged into the arguments,
 * so getArguments() reads them back in the callbacks.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * The keys share the arguments bundle with the caller's extras. An extra under one of these
     * keys replaces the builder's value if setExtras is called later, and is replaced if it is
     * called earlier.
     */
    private static final String ARG_TITLE = "@alert_title@";
    private static final String ARG_MESSAGE = "@alert_message@";
    private static final String ARG_POSITIVE = "@alert_positive@";
    private static final String ARG_NEGATIVE = "@alert_negative@";
    private static final String ARG_POSITIVE_COLOR = "@alert_positive_color@";
    private static final String ARG_POSITIVE_ENABLE = "@alert_positive_enable@";
    /**
     * These two flags record only whether a listener was given, since the listener itself cannot
     * be put into the bundle; findListener needs them after re-creation.
     */
    private static final String ARG_POSITIVE_LISTENED = "@alert_positive_listened@";
    private static final String ARG_NEGATIVE_LISTENED = "@alert_negative_listened@";

    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialog);
    }

    /**
     * Set only by Builder.create, so a fragment re-created by the framework has all four as null.
     */
    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;
    private ViewDelegate mViewDelegate;
    private OnDismissListener mOnDismissListener;
    /**
     * Shared by setPositiveEnable, the show callback and the saved state. onCreateDialog resets it
     * from the saved state or, on a first creation, from the arguments, with true when neither
     * holds it.
     */
    private boolean mPositiveEnable = true;

    public AlertDialogFragment() {
    }

    /**
     * Enables or disables the positive button, also before the dialog is shown.
     */
    public void setPositiveEnable(boolean enable) {
        mPositiveEnable = enable;
        // Before the dialog exists getDialog is null and only the field changes; after that the
        // button can still be null until the dialog is shown, which the null check covers.
        if (getDialog() instanceof AlertDialog) {
            Button positive = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setEnabled(enable);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A saved value wins over the arguments, so a button enabled or disabled while showing
        // keeps that state after re-creation.
        if (savedInstanceState != null) {
            mPositiveEnable = savedInstanceState.getBoolean(ARG_POSITIVE_ENABLE, mPositiveEnable);
        } else {
            mPositiveEnable = args.getBoolean(ARG_POSITIVE_ENABLE, true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        // A null text, including one from a resource looked up without a context, leaves the
        // button out altogether.
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is looked up at click time, not when the dialog is built, so a
                    // re-created fragment still finds the parent or activity.
                    OnClickListener l = findListener(mPositiveListener, ARG_POSITIVE_LISTENED);
                    if (l != null) {
                        l.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnClickListener l = findListener(mNegativeListener, ARG_NEGATIVE_LISTENED);
                    if (l != null) {
                        l.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        ViewDelegate delegate = mViewDelegate;
        // Unlike the click listeners, the parent fragment is used as delegate whenever no delegate
        // was given, with no flag in the arguments.
        if (delegate == null && getParentFragment() instanceof ViewDelegate) {
            delegate = (ViewDelegate) getParentFragment();
        }
        if (delegate != null) {
            View view = delegate.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        final AlertDialog dialog = builder.create();
        // 0 marks no colour, so the theme's colour stays; a fully transparent colour cannot be
        // requested this way.
        final int positiveColor = args.getInt(ARG_POSITIVE_COLOR, 0);
        // The buttons exist only once the dialog is shown, so the enabled state and colour are
        // applied here rather than on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(mPositiveEnable);
                    if (positiveColor != 0) {
                        button.setTextColor(positiveColor);
                    }
                }
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current flag, including changes made through setPositiveEnable while the
        // dialog is shown, for onCreateDialog to read back.
        outState.putBoolean(ARG_POSITIVE_ENABLE, mPositiveEnable);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Not called after a re-creation, since the listener is a field that the framework does
        // not restore.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    /**
     * The listener given to the builder; after a re-creation, which drops it, the parent fragment
     * or the activity when it listens. A button built without a listener only closes the dialog.
     */
    private OnClickListener findListener(OnClickListener given, String listenedKey) {
        if (given != null) {
            return given;
        }
        // The flag is checked before the fallbacks, so a parent fragment or activity that
        // implements the interface is ignored for a button that had no listener; the parent
        // fragment is tried before the activity.
        if (getArguments() == null || !getArguments().getBoolean(listenedKey)) {
            return null;
        }
        if (getParentFragment() instanceof OnClickListener) {
            return (OnClickListener) getParentFragment();
        }
        if (getActivity() instanceof OnClickListener) {
            return (OnClickListener) getActivity();
        }
        return null;
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Collects everything that can be restored. create copies it, so later builder calls do
         * not change a fragment already made, and the builder can be reused.
         */
        private final Bundle mArgs = new Bundle();
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;
        private ViewDelegate mViewDelegate;
        private OnDismissListener mOnDismissListener;
        /**
         * Applied through DialogFragment.setCancelable in create, not stored in the arguments.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        private CharSequence text(int resId) {
            // Without a context the text is null, which removes the title, message or button it
            // was meant for.
            return mContext != null ? mContext.getText(resId) : null;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(text(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            mArgs.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(text(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            mArgs.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            return setPositiveButton(text(textRes), null);
        }

        public Builder setPositiveButton(int textRes, OnClickListener listener) {
            return setPositiveButton(text(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mArgs.putCharSequence(ARG_POSITIVE, text);
            // Setting a button again replaces both its text and its listener, and a null listener
            // clears the flag.
            mArgs.putBoolean(ARG_POSITIVE_LISTENED, listener != null);
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, OnClickListener listener, int textColor) {
            return setPositiveButton(text(textRes), listener, textColor);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener, int textColor) {
            // The colour is stored before the text and listener, so a later two-argument call for
            // the positive button keeps it.
            mArgs.putInt(ARG_POSITIVE_COLOR, textColor);
            return setPositiveButton(text, listener);
        }

        public Builder setNegativeButton(int textRes) {
            return setNegativeButton(text(textRes), null);
        }

        public Builder setNegativeButton(CharSequence text) {
            return setNegativeButton(text, null);
        }

        public Builder setNegativeButton(int textRes, OnClickListener listener) {
            return setNegativeButton(text(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mArgs.putCharSequence(ARG_NEGATIVE, text);
            mArgs.putBoolean(ARG_NEGATIVE_LISTENED, listener != null);
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveEnable(boolean enable) {
            // Stored as the argument onCreateDialog reads on a first creation; without this call
            // the button starts enabled.
            mArgs.putBoolean(ARG_POSITIVE_ENABLE, enable);
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            mViewDelegate = delegate;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            if (extras != null) {
                mArgs.putAll(extras);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(new Bundle(mArgs));
            fragment.mPositiveListener = mPositiveListener;
            fragment.mNegativeListener = mNegativeListener;
            fragment.mViewDelegate = mViewDelegate;
            fragment.mOnDismissListener = mOnDismissListener;
            fragment.setCancelable(mCancelable);
            return fragment;
        }

        public AlertDialogFragment show(FragmentManager manager, String tag) {
            AlertDialogFragment fragment = create();
            // The fragment is returned so the caller can keep a reference; the dialog itself is
            // built when the framework calls onCreateDialog.
            fragment.show(manager, tag);
            return fragment;
        }
    }
}
