/*
 * Title-less upgrade prompt with an update button and a later button. newInstance puts an upgrade
 * type and a string into the arguments, onCreateView reads the type back, and each click dismisses
 * the dialog before reporting to the host. The host gets callbacks only if the context it attaches
 * to implements OnForceUpgradingListener, and that reference is dropped on detach.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belrazo.mepsdk.R;

public class ForceUpgradingDialog extends DialogFragment implements View.OnClickListener {
    public static final String UPGRADE_TYPE = "upgrade_type";
    public static final String APK_NAME = "apk_name";

    public static final int FORCE_UPGRADE_TYPE = 1;
    public static final int NORMAL_UPGRADE_TYPE = 2;

    /**
     * Overwritten from the arguments in onCreateView; a missing type reads as 0, which matches
     * neither constant.
     */
    private int upgradeType = NORMAL_UPGRADE_TYPE;

    @Override
    public void onAttach(Context context) {
        if (context instanceof OnForceUpgradingListener) {
            mListener = (OnForceUpgradingListener) context;
        }

        super.onAttach(context);
    }

    public interface OnForceUpgradingListener {
        void onVersionUpgradeNow();

        void onVersionUpgradeLater();

        void onNormalVersionUpgradeNow(String url);
    }

    private OnForceUpgradingListener mListener;

    /**
     * The int becomes the upgrade type, so it needs to be FORCE_UPGRADE_TYPE or
     * NORMAL_UPGRADE_TYPE for the update button to notify the host; the string is what
     * onNormalVersionUpgradeNow later receives.
     */
    public static ForceUpgradingDialog newInstance(int isForceUpgrading, String constraints) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle args = new Bundle();
        args.putInt(ForceUpgradingDialog.UPGRADE_TYPE, isForceUpgrading);
        args.putString(ForceUpgradingDialog.APK_NAME, constraints);
        dialog.setArguments(args);

        return dialog;
    }

    public void onClick(View v) {
        int id = v.getId();
        // On update, type 1 calls onVersionUpgradeNow, type 2 passes the APK_NAME argument to
        // onNormalVersionUpgradeNow, and any other type only dismisses. Later calls
        // onVersionUpgradeLater whatever the type.
        if (id == R.id.btn_update) {
            super.dismiss();
            if (mListener != null) {
                if (upgradeType == FORCE_UPGRADE_TYPE) {
                    mListener.onVersionUpgradeNow();
                } else if (upgradeType == NORMAL_UPGRADE_TYPE) {
                    mListener.onNormalVersionUpgradeNow(getArguments().getString(APK_NAME));
                }
            }
        } else if (id == R.id.btn_later) {
            super.dismiss();
            if (mListener != null) {
                mListener.onVersionUpgradeLater();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upgradeType = getArguments().getInt(UPGRADE_TYPE);
        View view = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btn_update = view.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        Button btn_later = view.findViewById(R.id.btn_later);
        btn_later.setOnClickListener(this);

        return view;
    }

    /**
     * Clearing the listener stops the detached host from being held or called back.
     */
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
}
