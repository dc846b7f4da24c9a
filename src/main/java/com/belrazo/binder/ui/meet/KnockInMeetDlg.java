/*
 * Bottom-anchored dialog telling the user that others are waiting to join their meeting. The
 * Builder fills an argument bundle with message, message2, count and showApprove, and build
 * attaches click and cancel listeners to a new instance. onViewCreated reads that bundle to pick
 * one of three setMsg overloads: the approve/deny button row when showApprove is true, otherwise
 * the bottom layout with either a count or a second name. The deny button, approve button and
 * bottom layout share one click listener, so it has to tell them apart by the clicked view.
 * showDialog adds the dialog through a transaction committed with state loss allowed.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class KnockInMeetDlg extends DialogFragment {
    private TextView msgView;
    private Button denyButton;
    private Button approveButton;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;
    /**
     * Only stored by setOnClickListener; it is attached to the views in onViewCreated, so it must
     * be set before the view is created to take effect.
     */
    private View.OnClickListener clickListener;
    /**
     * Called only when the dialog is canceled, not when a button is clicked.
     */
    private OnCancelListener cancelListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != cancelListener) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be set here, before the dialog is created, to have any effect.
        super.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knock_in_meet_dlg, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the window to the bottom edge at full width and a height of 144 dp converted to
        // pixels.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                UIDevice.dip2px(getContext(),144));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        msgView = view.findViewById(R.id.tv_msg);
        denyButton = view.findViewById(R.id.btn_deny);
        approveButton = view.findViewById(R.id.btn_approve);
        bottomLayout = view.findViewById(R.id.bottom);
        buttonLayout = view.findViewById(R.id.btn_layout);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as false, so arguments without showApprove take the count or
            // message2 path; a missing count reads as 0.
            Boolean showApprove = args.getBoolean("showApprove");
            if (showApprove) {
                setMsg(args.getString("message"));
            } else {
                String message2 = args.getString("message2");
                // With message "Ann", no message2 and count 2, the count overload is used with
                // "Ann" and 2.
                if (TextUtils.isEmpty(message2)) {
                    setMsg(args.getString("message"), args.getInt("count"));
                } else {
                    setMsg(args.getString("message"), args.getString("message2"));
                }
            }
        }
        denyButton.setOnClickListener(clickListener);
        approveButton.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);
    }

    public static DialogFragment newInstance() {
        return new KnockInMeetDlg();
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * The setMsg overloads change nothing until the view exists, because msgView is null before
     * onViewCreated.
     */
    public void setMsg(String msg) {
        if (msgView != null) {
            msgView.setText(getString(R.string.Msg_waiting_join_your_meet, msg));
            buttonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public void setMsg(String msg, int other) {
        if (msgView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            msgView.setText(ApplicationDelegate.getString(R.string.Msg_waiting_join, msg, other));
        }
    }

    public void setMsg(String msg, String message2) {
        if (msgView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            msgView.setText(ApplicationDelegate.getString(R.string.x_and_x_want_to_join_your_meet, msg, message2));
        }
    }

    /**
     * This is the builder class to build <code>KnockInMeetDlg</code>.
     */
    public static class Builder {
        private Bundle args;

        public Builder() {
            args = new Bundle();
        }

        /**
         * The builder's bundle becomes the fragment's arguments, and both listeners are stored
         * before any view is created.
         */
        public KnockInMeetDlg build(View.OnClickListener listener, OnCancelListener cancelListener) {
            KnockInMeetDlg fragment = new KnockInMeetDlg();
            fragment.setOnClickListener(listener);
            fragment.setOnCancelListener(cancelListener);
            fragment.setArguments(this.args);
            return fragment;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            return this;
        }

        public Builder message(String message) {
            this.args.putString("message", message);
            return this;
        }

        public Builder message2(String message2) {
            this.args.putString("message2", message2);
            return this;
        }

        public Builder count(int count) {
            this.args.putInt("count", count);
            return this;
        }


        public Builder showApprove(Boolean show) {
            this.args.putBoolean("showApprove", show);
            return this;
        }
    }

    /**
     * Callback with no arguments, run from onCancel.
     */
    public interface OnCancelListener {
        public void onCancel();
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host's state is saved; any
     * exception from the transaction is printed and the dialog is not shown.
     */
    public void showDialog(FragmentManager fm, String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
