/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this activity,
 * which hosts a DialogFragment built from the Intent extras. Listeners and Views cannot be put in
 * an Intent, so the static show methods keep them in static collections and pass only their
 * hashCode; the fragment looks them up again by that number when a button is pressed. A new
 * request to a running instance arrives through onNewIntent, which recreates the activity, and
 * onCreate then drops the fragments and listeners of older dialogs. A button press calls the
 * listener and then closeDialog, which finishes the activity and releases the static entries.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MXProxyAuthorizationDialog extends MXActivity {
    private static final String logTag = "MXProxyAuthorizationDialog";
    /**
     * Set in onCreate and cleared in onDestroy or dismissAlertByListener; static callers reach the
     * running instance only through this field, and it is null while no dialog activity exists.
     */
    private static MXProxyAuthorizationDialog currentActivity;

    /**
     * Listeners waiting for a dialog result, looked up by hashCode because only that number
     * travels in the Intent; onCreate trims it to the current dialog's listener, and closeDialog
     * and dismissAlertByListener remove entries.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector<>();
    /**
     * Views cannot travel in an Intent either. They are keyed by hashCode and removed again in
     * closeDialog, dismissAlertByListener, or onNewIntent when a newer request replaces their
     * dialog.
     */
    private static HashMap<Integer, View> customViews = new HashMap<>();

    /**
     * Style given to every AlertDialog the fragment builds.
     */
    private static int dialogTheme = R.style.MXAlertDialog;

    /**
     * Alert dialogs report their only button through onCancelled, and the Cancel button of every
     * other dialog type also calls it.
     */
    public interface OnAlertDialogListener {
        void onCancelled();
    }

    /**
     * Receives the string resource id of the chosen item, not its position in the list.
     */
    public interface OnMenuDialogListener extends OnAlertDialogListener {
        void onItemClicked(int menuId);
    }

    /**
     * Called by the positive button of confirm and customized dialogs, which cast the stored
     * listener to this type.
     */
    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        void onConfirmed();
    }

    /**
     * Adds no methods; it only types the listener of showCustomizedDialog, whose positive button
     * calls onConfirmed.
     */
    public interface OnCustomizedDialogListener extends OnConfirmDialogListener {
    }

    /**
     * Dialog kinds stored under ALERT_DIALOG_TYPE and switched on in onCreateDialog.
     */
    private static final int TYPE_ALERT_DIALOG = 0;
    private static final int TYPE_CONFIRM_DIALOG = 1;
    private static final int TYPE_MENU_DIALOG = 2;
    private static final int TYPE_CUSTOMIZED_DIALOG = 3;

    /**
     * Keys of the Intent extras; the same Bundle later becomes the fragment's arguments.
     */
    private static final String ALERT_DIALOG_TYPE = "@alert_dialog_type@";
    private static final String ALERT_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String ALERT_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String ALERT_DIALOG_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";
    private static final String ALERT_DIALOG_PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";
    private static final String ALERT_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";
    /**
     * Holds the listener's hashCode, or 0 when no listener was given, in which case the fragment
     * is tagged "0".
     */
    private static final String MXALERTACTIVITY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    /**
     * Holds the hashCode of a view kept in customViews; reads as 0 when the request has no view.
     */
    private static final String MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    /**
     * Set by onNewIntent so onCreate builds a new dialog even though recreate hands it a saved
     * state.
     */
    private static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    /**
     * Used by both showAlert overloads; title and message are put only when non-null, while
     * positiveResId is always put, and 0 there later selects the platform OK label.
     */
    private static void showDialog2(Context context, int type, String title, String message, int positiveResId, OnAlertDialogListener listener) {
        Log.d(logTag, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        // The context may not be an Activity, and starting an activity from another Context needs
        // the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(ALERT_DIALOG_TYPE, type);
        if (title != null) {
            args.putString(ALERT_DIALOG_PARAM_TITLE, title);
        }
        if (message != null) {
            args.putString(ALERT_DIALOG_PARAM_MESSAGE, message);
        }
        args.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, positiveResId);
        intent.putExtras(args);
        // The listener stays in the static list until a button press, dismissAlertByListener, or a
        // newer dialog that has its own listener removes it.
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Show alert dialog
     *
     * @param message    The message to display
     * @param listener   dialog listener
     */
    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        // Passes 0 as the button resource, so the button shows the platform OK text.
        showDialog2(context, TYPE_ALERT_DIALOG, null, message, 0, listener);
    }

    /**
     * Show alert dialog
     *
     * @param message     The message to display
     * @param positiveMsg The positive button text
     * @param context     Context
     */
    public static void showAlert(Context context, String message, int positiveMsg, OnAlertDialogListener listener) {
        showDialog2(context, TYPE_ALERT_DIALOG, null, message, positiveMsg, listener);
    }

    /**
     * Show confirm Dialog
     *
     * @param title       The dialog title
     * @param message     The dialog message
     * @param positiveMsg The resource id of positive button
     * @param context     The context
     * @param listener    The listener
     */
    public static void showConfirmDialog(Context context, String title, String message, int positiveMsg, OnConfirmDialogListener listener) {
        // -1 stores no negative text, so the dialog falls back to the Cancel string.
        showConfirmDialog(context, title, message, positiveMsg, -1, listener);
    }

    /**
     * Show confirm Dialog
     *
     * @param title       The dialog title
     * @param message     The dialog message
     * @param positiveMsg The resource id of positive button
     * @param negativeMsg The resource id of negative button
     * @param context     The context
     * @param listener    The listener
     */
    public static void showConfirmDialog(Context context, String title, String message, int positiveMsg, int negativeMsg, OnConfirmDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(ALERT_DIALOG_TYPE, TYPE_CONFIRM_DIALOG);
        // Title and message are put even when null; a null or empty title is skipped when the
        // dialog is built.
        args.putString(ALERT_DIALOG_PARAM_TITLE, title);
        args.putString(ALERT_DIALOG_PARAM_MESSAGE, message);
        args.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, positiveMsg);
        // createConfirmDialog reads this key with -1 as its default, so leaving it out maps back
        // to the Cancel label.
        if (negativeMsg != -1) {
            args.putInt(ALERT_DIALOG_PARAM_NEGATIVE_MSG, negativeMsg);
        }
        intent.putExtras(args);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Show customized view dialog
     *
     * @param title          The dialog title
     * @param customizedView The dialog view
     * @param positiveMg     The resource id of positive button
     * @param listener       The listener
     */
    public static void showCustomizedDialog(Context context, String title, View customizedView, int positiveMg, OnCustomizedDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(ALERT_DIALOG_TYPE, TYPE_CUSTOMIZED_DIALOG);
        if (title != null) {
            args.putString(ALERT_DIALOG_PARAM_TITLE, title);
        }

        args.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, positiveMg);
        // customizedView must be non-null, since its hashCode is taken here; the view is attached
        // to the dialog later, after being taken out of any parent.
        customViews.put(customizedView.hashCode(), customizedView);
        args.putInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, customizedView.hashCode());
        intent.putExtras(args);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Show menu dialog
     *
     * @param title       Title
     * @param items       Items
     * @param context     Current Context
     * @param listener    the dialog listener
     */
    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(ALERT_DIALOG_TYPE, TYPE_MENU_DIALOG);
        // This title is shown only when no custom title view is found for the request.
        args.putString(ALERT_DIALOG_PARAM_TITLE, title);
        args.putIntegerArrayList(ALERT_DIALOG_PARAM_ITEMS, items);
        intent.putExtras(args);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Show menu dialog
     *
     * @param customView menu customView
     * @param items      Items
     * @param context    Current Context
     * @param listener   the dialog listener
     */
    public static void showMenuDialog(Context context, View customView, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(ALERT_DIALOG_TYPE, TYPE_MENU_DIALOG);
        args.putIntegerArrayList(ALERT_DIALOG_PARAM_ITEMS, items);
        // customView must be non-null; it becomes the dialog's custom title in place of a text
        // title.
        customViews.put(customView.hashCode(), customView);
        args.putInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, customView.hashCode());
        intent.putExtras(args);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * try to find listener by hash code
     *
     * @param hashCode the hash code of an Listener
     */
    private static OnAlertDialogListener findListenerByHashCode(int hashCode) {
        // Linear scan returning the first listener whose hashCode matches, or null; with two
        // listeners of equal hash the earlier one wins.
        OnAlertDialogListener retListener = null;
        for (OnAlertDialogListener listener : listeners) {
            if (listener.hashCode() == hashCode) {
                retListener = listener;
                break;
            }
        }
        return retListener;
    }

    /**
     * Finishes whichever dialog is showing, whether or not it belongs to this listener, with its
     * view, and then drops the listener.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        if (currentActivity != null) {
            // The view key comes from the running activity's Intent and defaults to 0 when that
            // request had no view.
            removeCustomView(currentActivity.getIntent().getIntExtra(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, 0));
            currentActivity.finish();
            currentActivity = null;
        }

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * try to remove listener by hash code
     *
     * @param hashCode the hash code of an Listener
     */
    private static void removeListenerByHashCode(int hashCode) {
        // Finds the listener by hash and removes that same object; nothing happens when no
        // listener matches.
        if (findListenerByHashCode(hashCode) != null)
            listeners.remove(findListenerByHashCode(hashCode));
    }

    /**
     * try to remove custom view by hash code
     *
     * @param hashCode the hash code of a view
     */
    private static void removeCustomView(int hashCode) {
        if (customViews != null)
            customViews.remove(hashCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first so dismissAlertByListener can finish this instance.
        currentActivity = this;
        Log.d(logTag, "onCreate");

        Intent intent = super.getIntent();
        // A dialog is built on first launch and after onNewIntent's recreate; on any other restore
        // with saved state, the FragmentManager brings back the existing dialog fragment instead.
        if (intent != null && (intent.getBooleanExtra(EXTRA_NEW_DIALOG, false) || savedInstanceState == null)) {
            // Removed so that a later restore with this same Intent does not build a second
            // dialog.
            intent.removeExtra(EXTRA_NEW_DIALOG);

            // only keep the listener of current dialog
            // remove the fragment of the dismissed dialogs
            OnAlertDialogListener currentDlgListener = null;
            int currentDlgHashcode = intent.getIntExtra(MXALERTACTIVITY_CALLBACK_HASHID, 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each fragment is tagged with its listener's hashCode, so fragments of older requests
            // are removed by their listeners' hashes while the listener of this request is kept.
            for (OnAlertDialogListener listener : listeners) {
                if (listener.hashCode() != currentDlgHashcode) {
                    FragmentUtil.removeFragmentByTag(fragmentManager, String.valueOf(listener.hashCode()));
                } else {
                    currentDlgListener = listener;
                }
            }
            // A dialog shown without a listener is tagged "0", which no listener's hash above removes.
            FragmentUtil.removeFragmentByTag(fragmentManager, "0");
            // When this request has no matching listener, the list is left unchanged and older
            // listeners stay registered.
            if (currentDlgListener != null) {
                listeners.clear();
                listeners.add(currentDlgListener);
            }
            // Example: request A with listener hash 11 is showing and request B with hash 22
            // arrives; after recreate, the fragment tagged "11" is removed, the list becomes [B],
            // and a fragment tagged "22" is shown.
            showFragmentDialog(currentDlgHashcode, intent.getExtras());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so dismissAlertByListener does not act on a destroyed instance.
        currentActivity = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The dialog of the current request is replaced, so its view is let go unless the new
            // request shows the same view.
            int shownViewHashcode = getIntent().getIntExtra(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, 0);
            if (shownViewHashcode != intent.getIntExtra(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, 0)) {
                removeCustomView(shownViewHashcode);
            }
            // recreate destroys and rebuilds the activity, and this flag makes onCreate build the
            // new request's dialog despite the saved state.
            intent.putExtra(EXTRA_NEW_DIALOG, true);
            setIntent(intent);
            recreate();
        }
    }

    @Override
    protected boolean isAutoRotate() {
        // Lets the activity follow device rotation; menu dialogs call lockScreenRotation(true)
        // while they are shown.
        return true;
    }

    /**
     * The callback hash is both the fragment's tag and its key into the listener list, which is
     * what lets onCreate remove old dialogs by tag.
     */
    private void showFragmentDialog(int callbackHashcode, Bundle args) {
        Log.d(logTag, "showNormalDialog args=" + args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        MXProxyAuthorizationDialogFragment dialogFragment = new MXProxyAuthorizationDialogFragment();
        dialogFragment.setCallbackHashcode(callbackHashcode);
        dialogFragment.setArguments(args);
        dialogFragment.show(fragmentManager, String.valueOf(callbackHashcode));
    }

    /**
     * Builds the AlertDialog for the requested type from its arguments and routes button presses
     * to the listener found by callbackHashcode.
     */
    public static class MXProxyAuthorizationDialogFragment extends DialogFragment {
        /**
         * Set by the activity before show and restored in onCreate after recreation; 0 means no
         * listener was given.
         */
        private int callbackHashcode = 0;
        private View customizedView;
        private View menuCustomView;

        /**
         * Assigned by the alert, customized and menu builders and cleaned in onDestroy;
         * createConfirmDialog uses a local variable instead, leaving this field as it was.
         */
        private AlertDialog dialog;

        /**
         * The FragmentManager recreates fragments through this no-argument constructor, so state
         * travels in arguments and saved state, not constructor parameters.
         */
        public MXProxyAuthorizationDialogFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(logTag, "showNormalDialog savedInstance=" + savedInstanceState);

            // A recreated fragment has lost the value given by setCallbackHashcode, so it is read
            // back from the saved state.
            if (savedInstanceState != null) {
                callbackHashcode = savedInstanceState.getInt(MXALERTACTIVITY_CALLBACK_HASHID);
            }
            // Without arguments no dialog can be built, so the host activity is closed.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(MXALERTACTIVITY_CALLBACK_HASHID, callbackHashcode);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A missing type key reads as 0, which selects the alert dialog.
            int type = getArguments().getInt(ALERT_DIALOG_TYPE);
            Dialog dialog = null;
            Log.d(logTag, "onCreateDialog args=" + getArguments());
            switch (type) {
                case TYPE_ALERT_DIALOG:
                    dialog = createAlertDialog(getArguments());
                    break;
                case TYPE_CONFIRM_DIALOG:
                    dialog = createConfirmDialog(getArguments());
                    break;
                case TYPE_MENU_DIALOG:
                    dialog = createMenuDialog(getArguments());
                    break;
                case TYPE_CUSTOMIZED_DIALOG:
                    dialog = createCustomizedDialog(getArguments());
                    break;
                // An unknown type leaves dialog null and skips the settings below.
                default:
                    break;
            }
            if (dialog != null) {
                // consume the KEYCODE_BACK
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Only a completed, uncancelled back release is consumed; other key
                            // events return false.
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                // don't dismiss the dialog when touched outside of the dialog window
                dialog.setCanceledOnTouchOutside(false);
                // don't close dialog when press back button
                dialog.setCancelable(false);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {
            if (dialog != null) {
                // Clears the custom view and custom title held by the dialog; the same views may
                // also be held in the static customViews map.
                dialog.setView(null);
                dialog.setCustomTitle(null);
            }
            super.onDestroy();
        }


        public void setCallbackHashcode(int callbackHashcode) {
            this.callbackHashcode = callbackHashcode;
        }

        private Dialog createAlertDialog(Bundle arguments) {
            Log.d(logTag, "createAlertDialog args=" + arguments);

            String message = arguments.getString(ALERT_DIALOG_PARAM_MESSAGE);
            // 0 means the caller gave no text resource, so the platform OK label is used.
            int positiveMsg = arguments.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);
            if (positiveMsg == 0) {
                positiveMsg = android.R.string.ok;
            }
            dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The alert's only button reports through onCancelled; the lookup
                            // finds nothing once the listener was removed, for example by
                            // dismissAlertByListener.
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                findListenerByHashCode(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            return dialog;
        }

        private Dialog createConfirmDialog(Bundle arguments) {
            String title = arguments.getString(ALERT_DIALOG_PARAM_TITLE);
            String message = arguments.getString(ALERT_DIALOG_PARAM_MESSAGE);
            int positiveMsg = arguments.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);
            // -1 when showConfirmDialog stored no negative text, which selects the Cancel string
            // below.
            int negativeMsg = arguments.getInt(ALERT_DIALOG_PARAM_NEGATIVE_MSG, -1);
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cast to OnConfirmDialogListener, the listener type that
                            // showConfirmDialog takes.
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) findListenerByHashCode(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(negativeMsg == -1 ? R.string.Cancel : negativeMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                findListenerByHashCode(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    })
                    .create();
            // A title is set only for non-empty text, so a null title adds no title bar.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            return dialog;
        }

        private Dialog createCustomizedDialog(Bundle arguments) {
            String title = arguments.getString(ALERT_DIALOG_PARAM_TITLE);
            int viewHashId = getArguments().getInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID);
            // Null when the view is no longer in customViews, for example after onNewIntent
            // removed it; the dialog is then built without a view.
            customizedView = customViews.get(viewHashId);
            int positiveMsg = arguments.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);
            dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) findListenerByHashCode(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                findListenerByHashCode(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    })
                    .create();

            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (customizedView != null) {
                // A View can have only one parent, so it is first taken out of any earlier
                // container; removeAllViews empties that whole container, not only this view.
                ViewParent parent = customizedView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dialog.setView(customizedView);
            }
            return dialog;
        }

        private Dialog createMenuDialog(Bundle arguments) {
            // Each entry is a string resource id, and the same ids are passed back to
            // onItemClicked.
            final ArrayList<Integer> items = arguments.getIntegerArrayList(ALERT_DIALOG_PARAM_ITEMS);
            String title = arguments.getString(ALERT_DIALOG_PARAM_TITLE);
            int hashViewId = getArguments().getInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID);
            menuCustomView = customViews.get(hashViewId);
            // Example: for items with ids X and Y, the list shows the two resolved texts, and
            // tapping the second calls onItemClicked(Y).
            CharSequence[] itemStrings = new CharSequence[items.size()];

            for (int i = 0; i < items.size(); i++) {
                itemStrings[i] = (CharSequence) getString(items.get(i));
            }

            dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setItems(itemStrings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rotation, locked when this dialog was built, is released before the
                            // callback runs.
                            AndroidUtils.lockScreenRotation(false, getActivity());
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                ((OnMenuDialogListener) findListenerByHashCode(callbackHashcode)).onItemClicked(items.get(which));
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidUtils.lockScreenRotation(false, getActivity());
                            if (findListenerByHashCode(callbackHashcode) != null) {
                                findListenerByHashCode(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    })
                    .create();

            // A custom view replaces the text title; otherwise the title, possibly null, is set.
            if (menuCustomView != null) {
                ViewParent parent = menuCustomView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dialog.setCustomTitle(menuCustomView);
            } else {
                dialog.setTitle(title);
            }
            // Rotation stays locked until the item or Cancel handler above unlocks it.
            AndroidUtils.lockScreenRotation(true, getActivity());
            return dialog;
        }

        public void closeDialog() {
            // Closes this dialog together with its host activity.
            getActivity().finish();
            //hide the transition animation after dialog close
            getActivity().overridePendingTransition(0, 0);
            // The static listener and view entries are released here on a button press.
            removeListenerByHashCode(callbackHashcode);
            // Both view fields are checked because each builder fills only its own field.
            if (menuCustomView != null) {
                removeCustomView(menuCustomView.hashCode());
            }
            if (customizedView != null) {
                removeCustomView(customizedView.hashCode());
            }
        }
    }
}
