/*
 * Stand-in for a fork of ActionSheet (com.baoyz.actionsheet, jcenter only; used under its shrunk names, and taking
 * QuickAction's ActionItem): a dialog listing the items' titles and a cancel button. The builder d is made with
 * a(context, fragmentManager) and shown with b(); the listener b hears the id of the item tapped, then the
 * dismissal (true when cancelled); m() dismisses the sheet.
 */
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.londatiga.android.ActionItem;

import java.util.List;

public class ActionSheet extends DialogFragment {

    private static final String ARG_IDS = "ids";
    private static final String ARG_TITLES = "titles";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_CANCEL_OUTSIDE = "cancel_outside";

    private b listener;
    private boolean cancelled = true;

    public static d a(Context context, FragmentManager fragmentManager) {
        return new d(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int[] ids = args.getIntArray(ARG_IDS);
        int[] titles = args.getIntArray(ARG_TITLES);
        CharSequence[] items = new CharSequence[titles.length];
        for (int i = 0; i < titles.length; i++) {
            items[i] = getString(titles[i]);
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setItems(items, (d, which) -> {
                    cancelled = false;
                    if (listener != null) {
                        listener.a(this, ids[which]);
                    }
                })
                .setNegativeButton(args.getString(ARG_CANCEL), null)
                .create();
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCEL_OUTSIDE));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.a(this, cancelled);
        }
    }

    /** Dismisses the sheet. */
    public void m() {
        dismissAllowingStateLoss();
    }

    public interface b {
        /** The item with this action id was tapped. */
        void a(ActionSheet actionSheet, int actionId);

        /** The sheet was dismissed; isCancel is true unless an item was tapped. */
        void a(ActionSheet actionSheet, boolean isCancel);
    }

    /** Builder. */
    public static class d {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private b listener;
        private String tag = "actionSheet";

        d(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** The cancel button's title. */
        public d a(String cancelTitle) {
            args.putString(ARG_CANCEL, cancelTitle);
            return this;
        }

        /** Whether a touch outside cancels the sheet. */
        public d a(boolean cancelableOnTouchOutside) {
            args.putBoolean(ARG_CANCEL_OUTSIDE, cancelableOnTouchOutside);
            return this;
        }

        public d a(b listener) {
            this.listener = listener;
            return this;
        }

        /** The items, in order. */
        public d a(List<ActionItem> items) {
            int[] ids = new int[items.size()];
            int[] titles = new int[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.get(i).a();
                titles[i] = items.get(i).b();
            }
            args.putIntArray(ARG_IDS, ids);
            args.putIntArray(ARG_TITLES, titles);
            return this;
        }

        /** The fragment tag. */
        public d b(String tag) {
            this.tag = tag;
            return this;
        }

        /** Shows the sheet. */
        public ActionSheet b() {
            ActionSheet sheet = new ActionSheet();
            if (!args.containsKey(ARG_IDS)) {
                args.putIntArray(ARG_IDS, new int[0]);
                args.putIntArray(ARG_TITLES, new int[0]);
            }
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
